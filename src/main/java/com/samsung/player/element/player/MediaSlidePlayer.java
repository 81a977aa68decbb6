/*
 * Plays a list of media files one after another, as a slideshow inside one element. Image slides
 * last a configured number of seconds; video slides last as long as the file's own recorded
 * duration. It extends SequentialPlayer, which supplies the shared fields read and rescheduled
 * here: contentList, contentIndex, elementPlayer, previousElementPlayer, playerHandler and
 * elementAddRunnable. setNextContentDelay posts elementAddRunnable to advance to the next item,
 * and posts mediaSlideContentRemoveRunnable 1500 ms later to tear down the outgoing player, so old
 * and new items overlap briefly. updatePlayer swaps in a new file list at runtime, and
 * getExistingState and restoreSavedState carry the file list across a saved state by wrapping the
 * superclass state.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.samsung.player.element.ElementListener;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.ImageElementProperties;
import com.samsung.player.element.prop.VideoElementProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media.LFDElement;
import app.media.PreviewLog;

public class MediaSlidePlayer extends SequentialPlayer {

    /**
     * Length of one image slide in milliseconds. It defaults to 30 s, is replaced in
     * prepareContentList by the configured seconds times 1000, and is what getMediaTime reports.
     */
    protected long mediaSlideTime = 30*1000;
    /**
     * Added only to the removal delay for image slides; nothing in this class changes it from 0.
     */
    protected long effectTime = 0;
    /**
     * The files behind the slides. They are set through setFileList, viewed as contentList, and
     * saved into state wrappers.
     */
    protected File [] listOfFiles = null;
    private boolean isDebugEnabled = true;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
    /**
     * Attached only to video players, so that their completion and error callbacks reach this
     * class; it is built once, in the constructor.
     */
    private ElementListener mediaPlayerListener = null;
    /**
     * Holds the player handed to mediaSlideCurrentContentRemoveRunnable, so elementPlayer can move
     * on before that removal runs.
     */
    private ElementPlayer currentPlayer = null;
    /**
     * Gap between posting the next item and removing the old one, so both are on screen while the
     * new item appears; also the delay used by removeCurrentContentWithDelay.
     */
    private static final int DELAY_1500 = 1500;
    /**
     * Subtracted from a video's duration so that the next item is posted slightly before the video
     * ends.
     */
    private static final int VIDEO_RENDER_DELAY_300 = 300;
    private static final int DELAY_ZERO = 0;
    private static final int VIDEO_RENDER_DELAY_ZERO = 0;
    protected MediaSlideStateObject mediaSlideStateObject;
    static {
        // Runs when the class is initialized and maps MEDIASLIDE to this class, so PlayerFactory
        // can reach constructPlayer by reflection.
        PlayerFactory.registerPlayer(PlayerType.MEDIASLIDE, MediaSlidePlayer.class);
    }
    
    protected MediaSlidePlayer(ElementProperties elementProperties, Context context, String level) {
        super(elementProperties, context, level);
        initElementListener();
    }

    /**
     * PlayerFactory.getElementPlayer looks this method up by name and by the exact parameter types
     * (ElementProperties, Context, String), so renaming it or changing its signature makes the
     * factory return null.
     */
    static MediaSlidePlayer constructPlayer(ElementProperties elementProperties, Context context, String level) {
        return new MediaSlidePlayer(elementProperties, context, level);
    }
    
    private void initElementListener() {
        mediaPlayerListener = new ElementListener() {

            @Override
            public void onElementPrePrepare(ElementPlayer player) {

            }

            @Override
            public void onElementClicked(String elementID) {
                logger.logPreview("MediaSlidePlayer.initElementListener().new ElementListener() {...}.onElementClicked() :: called");
            }

            @Override
            public void onElementMediaCompleted(View child, String elementID) {
                // Clears the playback state when a video finishes; the next item comes from the
                // runnable already posted in SetNextRunnableDelayForVideo, not from this callback.
                playerState = null;
                logger.logPreview("MediaSlidePlayer.initElementListener().onElementMediaCompleted elementID :" 
                        + elementID + " previousElementPlayer = " + previousElementPlayer + " elementPlayer = " + elementPlayer);

            }

            @Override
            public void onElementRemoved(String elementID) {
                logger.logPreview("MediaSlidePlayer.initElementListener().onElementRemoved() :: called");
            }

            @Override
            public void onElementPlayerAdded(ElementPlayer elementPlayer) {
                logger.logPreview("MediaSlidePlayer.initElementListener().onElementPlayerAdded() :: "
                        + "elementPlayer = " + elementPlayer);
            }

            @Override
            public void onElementErrorOccured(View child, String elementID) {
                logger.logPreview("MediaSlidePlayer.initElementListener().onElementErrorOccured elementID :" + elementID);
                // On a playback error, removes both the outgoing and the current player at once
                // and replaces any pending advance with an immediate one, so the failing file is
                // skipped instead of waiting out its duration. Removing the callback before
                // posting keeps only one advance queued.
                playerState = null;
                removePreviousContentImmediately();
                removeCurrentContentImmediately();
                playerHandler.removeCallbacks(elementAddRunnable);
                playerHandler.post(elementAddRunnable);
            }
        };
    }

    @Override
    protected void setNextContentDelay() throws IOException {
        // With a single item, an image is not rescheduled and stays on screen, while a single
        // video is still scheduled again after its duration.
        if(contentList.size() > 1) {
            // No player was created for the current file, so the slideshow advances at once
            // without scheduling a removal delay.
            if(elementPlayer == null) {
                logger.logPreviewText("MediaSlidePlayer.setNextContentDelay() :: elementPlayer is null for unsupported file type");
                // Remove the intermediate content from layout.
                removePreviousContentImmediately();
                playerHandler.post(elementAddRunnable);
            } else if (elementPlayer instanceof VideoPlayer) {
                // assign the new elementListener to the current player
                elementPlayer.setElementListener(mediaPlayerListener);
                logger.logPreview("MediaSlidePlayer.setNextContentDelay():: set the listener for media completion");
                SetNextRunnableDelayForVideo();
            }  else {
                // Images need no completion callbacks, so their timing rests only on the two
                // posted runnables.
                elementPlayer.setElementListener(null);
                // contentElapsedTime is subtracted so a slide resumed partway through shows only
                // its remaining time. For example, a 30000 ms slide with 10000 ms elapsed advances
                // after 20000 ms, and the old player is removed after 21500 ms.
                playerHandler.postDelayed(elementAddRunnable, (mediaSlideTime - contentElapsedTime));
                playerHandler.postDelayed(mediaSlideContentRemoveRunnable, 
                                          (mediaSlideTime+effectTime - contentElapsedTime + DELAY_1500));
                logger.logPreview("MediaSlidePlayer.setNextContentDelay():: mediaSlideTime = " + mediaSlideTime
                                   + " contentElapsedTime = " + contentElapsedTime 
                                   + " contentIndex = " + contentIndex
                                   + " effectTime = " + effectTime);
            }
           
        } else if (elementPlayer != null && elementPlayer instanceof VideoPlayer) {
            // assign the new elementListener to the current player
            elementPlayer.setElementListener(mediaPlayerListener);
            logger.logPreview("MediaSlidePlayer.setNextContentDelay():: set the listener for media completion, content list size is 1");
            SetNextRunnableDelayForVideo();
        }

    }

    /**
     * Reads the video's duration from its file metadata to schedule the next item. When no
     * duration is found, nothing is posted. The retriever is released in finally even if
     * setDataSource throws.
     */
    private void SetNextRunnableDelayForVideo() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
        retriever.setDataSource(((VideoElementProperties) elementPlayer.elementProperties).getFile()
                                                                                          .getAbsolutePath());
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if(duration != null) {
            int videoDuration = Integer.parseInt(duration);
            // For example, a 12000 ms video with 2000 ms already elapsed gives 12000 - 2000 - 300
            // = 9700 ms before the next item, and removal at 11200 ms. When the elapsed time
            // exceeds the duration, the delay is clamped to 0.
            long elementAddDelay = (videoDuration - contentElapsedTime) - VIDEO_RENDER_DELAY_300;
            if(elementAddDelay < 0) {
                elementAddDelay = 0;
            }
            playerHandler.postDelayed(elementAddRunnable, elementAddDelay);
            long elementRemoveDelay = elementAddDelay + DELAY_1500;
            playerHandler.postDelayed(mediaSlideContentRemoveRunnable, elementRemoveDelay);
            logger.logPreview("MediaSlidePlayer.SetNextRunnableDelayForVideo():: contentIndex = " + contentIndex  
                               + " videoDuration = " + videoDuration 
                               + " contentElapsedTime = " + contentElapsedTime 
                               + " elementAddDelay = " + elementAddDelay
                               + " elementRemoveDelay = " + elementRemoveDelay);
        }
        } finally {
            retriever.release();
        }
    }

    @Override
    protected File getFileLocation() {
        // Returns null once contentIndex runs past the end, including on an empty list; the cast
        // relies on contentList holding File objects.
        return (contentIndex < contentList.size()) ? (File) contentList.get(contentIndex) : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object getPlayerContent(File fileLocation) {
        // Ignores fileLocation and takes the child at contentIndex, so the element's children must
        // be in the same order as contentList.
        return ((LFDElement) elementContent).children.get(contentIndex);
    }

    @Override
    protected void prepareContentList() {
        logger.logPreview("MediaSlidePlayer.prepareContentList() :: called");
        // Without element content, the previous contentList and the 30 s default stay in place.
        if(elementContent == null) {
            return;
        }
        LFDElement mediaSlideProp = (LFDElement) elementContent;
        if(listOfFiles != null) {
            // Arrays.asList gives a fixed-size view backed by listOfFiles, not a copy.
            contentList = Arrays.asList(listOfFiles);
        }
        // The configured value is in seconds, so "10" becomes 10000 ms; a non-numeric value makes
        // parseLong throw.
        mediaSlideTime = Long.parseLong(mediaSlideProp.slideCount.value.text) * 1000;
        logger.logPreview("MediaSlidePlayer.prepareContentList() :: mediaSlideTime = " + mediaSlideTime + " effectTime = " + effectTime);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void restoreSavedState() {
        if(currentState != null) {
            // Expects the wrapper built by getExistingState. The file list is restored from it
            // first, then currentState is replaced with the inner object, so
            // super.restoreSavedState sees only the superclass's own state.
            MediaSlideStateObject mediaStateObject = (MediaSlidePlayer.MediaSlideStateObject) currentState;
            List<File> listOfFiles = mediaStateObject.getListOfFiles();
            logger.logPreview("MediaSlidePlayer.restoreSavedState():: called");
            if(listOfFiles!= null) {
                File [] files = listOfFiles.toArray(new File [listOfFiles.size()]);
                for(int iIndex = 0; iIndex < files.length; iIndex++) {
                    logger.logPreview("MediaSlidePlayer.restoreSavedState():: file name = " + files[iIndex].getName());
                }
                setFileList(files);
                contentList = Arrays.asList(files);
            } else {
                logger.logPreviewText("MediaSlidePlayer.restoreSavedState():: list of files is null");
            }
            currentState = mediaStateObject.getStateobj();
            super.restoreSavedState();
        }
        
    }

    @Override
    public Object getExistingState() {
        Object existingState = super.getExistingState();
        // A new wrapper is built on each call, pairing the superclass state with a copy of the
        // current file list so that restoreSavedState can rebuild contentList.
        mediaSlideStateObject = new MediaSlideStateObject();
        mediaSlideStateObject.setStateobj(existingState);
        mediaSlideStateObject.setListOfFiles(listOfFiles);
        logger.logPreview("MediaSlidePlayer.getExistingState():: called");
        return mediaSlideStateObject;
    }

    /**
     * Non-static so that setListOfFiles can use the enclosing logger; the private constructor
     * means only MediaSlidePlayer creates it.
     */
    class MediaSlideStateObject {
        private Object stateobj = null;
        private List<File> fileList = null;

        private MediaSlideStateObject() {
            
        }
        public Object getStateobj() {
            return stateobj;
        }

        public void setStateobj(Object stateobj) {
            this.stateobj = stateobj;
        }

        public List<File> getListOfFiles() {
            return fileList;
        }

        /**
         * Appends to any existing list rather than replacing it; a null array leaves the list
         * unchanged, or null if it was never set. Copying into an ArrayList means later changes to
         * the array do not alter the saved list.
         */
        public void setListOfFiles(File[] files) {
            if (files != null) {
                if (fileList == null)
                    fileList = new ArrayList<File>();
                fileList.addAll(Arrays.asList(files));
                
                for(int iIndex = 0; iIndex < fileList.size(); iIndex++) {
                    logger.logPreview("MediaSlidePlayer.setListOfFiles() :: file name = " + fileList.get(iIndex).getName());
                }
            }
        }
    }
   
    @Override
    protected void removeElement() {
        logger.logPreview("MediaSlidePlayer.removeElement():: removeElement called");
        // Cancels both pending removal runnables before the base removal, so neither fires after
        // this player has been removed.
        if(mediaSlideContentRemoveRunnable != null) {
            playerHandler.removeCallbacks(mediaSlideContentRemoveRunnable);
        }
        if( mediaSlideCurrentContentRemoveRunnable != null) {
            playerHandler.removeCallbacks( mediaSlideCurrentContentRemoveRunnable);
        }
        super.removeElement();
    }

    public void setFileList(File[] files) {
        if(files != null && files.length > 0) {
            for(File file : files) {
                logger.logPreview("MediaSlidePlayer.setFileList():: file name = " + file.getName());
            }
        } else {
            logger.logPreview("MediaSlidePlayer.setFileList():: list of files is null");
        }
        // Stores the array reference itself; null or empty arrays are accepted.
        listOfFiles = files;
    }
    
    @Override
    public long getMediaTime() {
        // Reports the per-image slide time, never a video's length.
        return mediaSlideTime;
    }

    @Override
    protected void updatePlayer(final Object value) {
        STATUS playerStatus = getPlayerStatus();
        logger.logPreview("MediaSlidePlayer.updatePlayer():: value = " + value + " playerStatus = " + playerStatus);
        // Ignores null values, removed players and a missing handler. The work is posted with zero
        // delay, so it runs on the handler's thread after the callbacks already queued there.
        if (value != null && !playerStatus.equals(STATUS.REMOVED) && playerHandler != null) {
            playerHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    STATUS playerStatus = getPlayerStatus();
                    logger.logPreview("MediaSlidePlayer.updatePlayer.run() :: playerStatus = " + playerStatus);
                    // Checked again because the player may be removed between posting and running.
                    if (playerStatus.equals(STATUS.REMOVED)) {
                        return;
                    }
                    if(elementPlayer != null && value != null) {
                        logger.logPreview("MediaSlidePlayer.updatePlayer().run():: current elementPlayer = " + elementPlayer);
                        logger.logPreview("MediaSlidePlayer.updatePlayer().run():: previous elementPlayer = " + previousElementPlayer);
                        // The update value must be a File[]; any other type makes this cast throw.
                        File [] listOfFiles = (File[]) value;
                        logger.logPreview("MediaSlidePlayer.updatePlayer().run():: current contentIndex = " + contentIndex);
                        // Compares the currently shown file with the first file of the new list.
                        // When the paths match, only the list is swapped and contentIndex reset to
                        // 0, so the playing item is left alone; any difference restarts from the
                        // new list.
                        if(MediaSlidePlayer.this.listOfFiles != null && contentIndex >= 0 && contentIndex < MediaSlidePlayer.this.listOfFiles.length) {
                            String existingContentpath = null;
                            if( MediaSlidePlayer.this.listOfFiles[contentIndex] != null) {
                                existingContentpath = MediaSlidePlayer.this.listOfFiles[contentIndex].getAbsolutePath();
                            }
                            String newContentPath = null;
                            if(listOfFiles.length > 0 && listOfFiles[0] != null) {
                                newContentPath = listOfFiles[0].getAbsolutePath();
                            }
                            
                            // A missing path on either side is treated as a change of content.
                            if(existingContentpath != null && newContentPath != null) {
                                if(!existingContentpath.equals(newContentPath)) {
                                    logger.logPreview("MediaSlidePlayer.updatePlayer().run():: diffrent content "
                                            + ", existingContentpath = " + existingContentpath 
                                            + " newContentPath = " + newContentPath);
                                    removePreviousContentImmediately();
                                    removeCurrentContentWithDelay();
                                    handleMediaSlideUpdate(listOfFiles);
                                } else {
                                    // same media content getting played
                                    logger.logPreview("MediaSlidePlayer.updatePlayer().run()::" +
                                    		   "same content getting played , contentPath = " + newContentPath);
                                    setFileList(listOfFiles);
                                    // Set the new content list
                                    contentList = Arrays.asList(listOfFiles);
                                    contentIndex = 0; // set the content index as zero
                                }
                            }  else {
                                logger.logPreviewText("MediaSlidePlayer.updatePlayer().run():: unexpected case");
                                removePreviousContentImmediately();
                                removeCurrentContentWithDelay();
                                handleMediaSlideUpdate(listOfFiles);
                            }
                            
                        } else {
                            // No old list, or an index outside it, means there is nothing to
                            // compare, so playback restarts from the new list.
                            logger.logPreviewText("MediaSlidePlayer.updatePlayer():: unexpected contentIndex = " + contentIndex);
                            // Remove the existing content and set the newcontent and start rendering the new content.
                            removePreviousContentImmediately();
                            removeCurrentContentWithDelay();
                            handleMediaSlideUpdate(listOfFiles);
                        }
                    } else {
                        // With no current player there is nothing to keep, so the new list starts
                        // straight away.
                        if(value != null) {
                            File [] listOfFiles = (File[]) value;
                            logger.logPreview("MediaSlidePlayer.updatePlayer().run() :: listOfFiles size = " + listOfFiles.length);
                            // Remove the existing content and set the newcontent and start rendering the new content.
                            removePreviousContentImmediately();
                            removeCurrentContentWithDelay();
                            handleMediaSlideUpdate(listOfFiles);
                        }
                    }
                }
            }, DELAY_ZERO);
            
        }
    }
    
    /**
     * Stops and removes previousElementPlayer, detaches its views and takes its container out of
     * the main layout, then clears the reference so that a second run does nothing.
     */
    private Runnable mediaSlideContentRemoveRunnable = new Runnable() {

        @Override
        public void run() {
            if(mainParentLayout != null && previousElementPlayer != null && previousElementPlayer.parentLayout != null) {
                if (previousElementPlayer instanceof ImagePlayer) {
                    ImageElementProperties imageElemProperties = (ImageElementProperties) previousElementPlayer
                            .getElementProperties();
                    logger.logPreview("MediaSlidePlayer mediaSlideContentRemoveRunnable removed image name is "
                            + imageElemProperties.getFile().getName());
                }
                logger.logPreview("MediaSlidePlayer.enclosing_method() :: "
                    + "mediaSlideContentRemoveRunnable previousElementPlayer = " + previousElementPlayer);
                previousElementPlayer.stopPlayContent();
                previousElementPlayer.removeElement();
                previousElementPlayer.removeViewFromParent();
                mainParentLayout.removeView(previousElementPlayer.parentLayout);
                previousElementPlayer = null;
            }
        }
    };
    
    /**
     * Same teardown as the previous-player removal, but for currentPlayer, which
     * removeCurrentContentWithDelay or removeCurrentContentImmediately filled in.
     */
    private Runnable mediaSlideCurrentContentRemoveRunnable = new Runnable() {

        @Override
        public void run() {
            if(mainParentLayout != null && currentPlayer != null ) {
                if (currentPlayer instanceof ImagePlayer) {
                    ImageElementProperties imageElemProperties = (ImageElementProperties) currentPlayer
                            .getElementProperties();
                    logger.logPreview("MediaSlidePlayer mediaSlideCurrentContentRemoveRunnable removed image name is "
                            + imageElemProperties.getFile().getName());
                }
                logger.logPreview("MediaSlidePlayer mediaSlideCurrentContentRemoveRunnable "
                        + "currentPlayer = " + currentPlayer +
                        " elementPlayer = " + elementPlayer + " previousPlayer = " + previousElementPlayer);
                currentPlayer.stopPlayContent();
                currentPlayer.removeElement();
                currentPlayer.removeViewFromParent();
                mainParentLayout.removeView(currentPlayer.parentLayout);
                currentPlayer = null;
            }
        }
    };

    /**
     * Replaces any scheduled removal with one queued now, so the previous player is removed
     * without the 1500 ms wait and never twice; with no previous player it only cancels a pending
     * removal.
     */
    private void removePreviousContentImmediately() {

        if (previousElementPlayer != null) {
            playerHandler.removeCallbacks(mediaSlideContentRemoveRunnable);
            boolean posted = playerHandler.post(mediaSlideContentRemoveRunnable);
            logger.logPreview("MediaSlidePlayer.removePreviousContentImmediately():: post = " + posted);
        } else {
            playerHandler.removeCallbacks(mediaSlideContentRemoveRunnable);
        }
    }
    
    /**
     * Hands the current player to currentPlayer and removes it after 1500 ms, giving the new
     * list's first item time to appear; elementPlayer itself is left unchanged.
     */
    private void removeCurrentContentWithDelay() {
       
        if(elementPlayer != null) {
            currentPlayer = elementPlayer;
            boolean posted = playerHandler.postDelayed(mediaSlideCurrentContentRemoveRunnable, DELAY_1500);
            logger.logPreview("MediaSlidePlayer.removeCurrentContentWithDelay():: posted = " + posted);
        }
    }
    
    /**
     * Unlike the delayed version, this clears elementPlayer, so the next renderElement does not
     * carry the failed player into previousElementPlayer.
     */
    private void removeCurrentContentImmediately() {
       
        if(elementPlayer != null) {
            currentPlayer = elementPlayer;
            boolean posted = playerHandler.post(mediaSlideCurrentContentRemoveRunnable);
            elementPlayer = null;
            logger.logPreview("MediaSlidePlayer.removeCurrentContentImmediately():: posted = " + posted);
        }
    }
    
    private void handleMediaSlideUpdate(File[] listOfFiles) {
        setFileList(listOfFiles);
        if (listOfFiles != null) {
            contentList = Arrays.asList(listOfFiles);
        }
        // Resets the position to before the first entry of the new list.
        contentIndex = -1;
        // Remove the existing addrunnable from the handler  
        playerHandler.removeCallbacks(elementAddRunnable);
        // Posting straight away starts the new list without waiting for the old slide's delay to
        // run out.
        boolean posted = playerHandler.post(elementAddRunnable);
        logger.logPreview("MediaSlidePlayer.handleMediaSlideUpdate():: posted = " + posted);
    }

    @Override
    protected void renderElement() {
        logger.logPreview("MediaSlidePlayer.renderElement() :: called");
        // The outgoing player becomes previousElementPlayer, which is what
        // mediaSlideContentRemoveRunnable later tears down.
        previousElementPlayer = elementPlayer;
        // When stateObject is set, it is cleared once and playerState and contentElapsedTime are
        // kept, so setNextContentDelay subtracts the time already shown; otherwise the item starts
        // from zero.
        if(stateObject != null) {
          stateObject = null;
        } else {
            playerState = null;
            contentElapsedTime = 0;
        }
        showNextContent();
    }

}
