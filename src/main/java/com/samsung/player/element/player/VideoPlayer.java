/*
 * Plays one video element inside its parent layout. It builds an EffectVideoTextureView from a
 * file or a uri, sizes and transforms it, adds it to the parent, and reports media completion or
 * errors to the element listener. prepareContent runs the setup, renderElement attaches the view
 * and installs the completion listener, and removeElement detaches it and cancels pending repeat
 * callbacks. getExistingState saves progress, file and looping into a VideoStateObject, which
 * setup reapplies when currentState is present. For looping videos in a playlist with in/out
 * effects, two self-reposting runnables on playerHandler replay the effects once per video length.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.samsung.player.element.StateListener;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.VideoElementProperties;
import com.samsung.player.element.video.util.EffectVideoTextureViewUtil;
import com.samsung.player.element.video.view.EffectVideoTextureView;

import java.io.File;
import java.io.IOException;

import app.media.FillInLayoutHelper;
import app.media.PreviewLog;

/**
 * Video Surface Player class.
 * To play video content, the videoProperties object should be supplied.
 * If we need to loop the video, set the looping flag to true.
 * If we need to apply some in or out effect then set the in/out effect in effectParams.
 */
public final class VideoPlayer extends ElementPlayer implements IVideoErrorListener {

    static {
        // Runs when the class is initialized and registers this class with PlayerFactory under the
        // VIDEO player type.
        PlayerFactory
                .registerPlayer(
                        ElementPlayer.PlayerType.VIDEO,
                        VideoPlayer.class);
    }

    /**
     * The constructor is private, so code outside this class creates instances only through this
     * package-private factory method.
     */
    static VideoPlayer constructPlayer(ElementProperties elementProperties, Context context, String parentId) {
        return new VideoPlayer(elementProperties, context, parentId);
    }

    /**
     * Rebuilt on every getExistingState call; on restore it is replaced by currentState cast to
     * this type.
     */
    private VideoStateObject stateObject;
    private EffectVideoTextureView videoTextureView;
    /**
     * -1 means no out effect. Setup copies the value from the properties. The out effect is
     * attached only when the value is >= 0, and the looping out-effect repeat is scheduled only
     * when it is > 0.
     */
    private long outEffectDelayMillis = -1;
    /**
     * Set only by the completion listener for repeat type "1", as the player duration minus 10 ms.
     * getExistingState reports it as the progress once mediaFinished is true.
     */
    private long mediaDuration = 0;
    /**
     * Set true when a repeat type "1" video completes. While true, saved state reports
     * mediaDuration instead of the live position. updateContent clears it when new content is
     * loaded.
     */
    private boolean mediaFinished = false;
    /**
     * Non-null only after a LOCK_ASPECT_RATIO setup whose metadata parsed. When set, it drives
     * both the view size and the margins used in renderElement.
     */
    private ElementLayoutParams fillInLayoutParams = null;

    private boolean isDebugEnabled = true;
    /**
     * Instance logger used inside the anonymous and inner classes; the rest of the class logs
     * through the static PreviewLog.logPreview.
     */
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

    //run in-effect with looping if video is looping
    private RepeatInEffectWithLoopingRunnable inEffectWithLooping = null;

    //run out-effect with looping if video is looping
    private RepeatOutEffectWithLoopingRunnable outEffectWithLooping = null;

    //video length
    private long lengthOfVideo = 0;

    /**
     * Ensures onElementMediaCompleted fires at most once per render or content update.
     * renderElement and updateContent reset it to false.
     */
    private boolean elementListenerNotified = false;

    /**
     * video surface player class.
     * @param elementProperties supplied element properties object
     * @param context android activity context
     * @param parentId actual parent layout id
     */
    private VideoPlayer(ElementProperties elementProperties, Context context, String parentId) {
        // Only stores the inputs through the superclass; the video view is created later in
        // prepareContent.
        super(elementProperties, context, parentId);
    }

    /**
     * Builds a fresh VideoStateObject from the live view: progress (0 with no view), plus file and
     * looping taken from the properties.
     */
    @Override
    public Object getExistingState() {
        PreviewLog.logPreview("VideoPlayer.getExistingState()");
        long currentMediaProgress = 0;
        stateObject = new VideoStateObject();
        // Any exception while reading the media player position is logged, and the progress stays
        // 0 instead of failing the save.
        try {
            if (videoTextureView != null) {
                //get video progress
                if (mediaFinished) {
                    // After a repeat type "1" completion, the stored duration is saved as the
                    // progress. For example, a 10000 ms video saves 9990.
                    currentMediaProgress = mediaDuration;
                } else if (videoTextureView.getMediaPlayer() != null) {
                    currentMediaProgress = videoTextureView.getMediaPlayer().getCurrentPosition();
                }
            }
        } catch (Exception e) {
            PreviewLog.logPreview(e);
        }

        stateObject.setCurrentMediaProgress(currentMediaProgress);
        // On a restore, setup has already written the saved file and looping back into the
        // properties, so these reads return the restored values.
        stateObject.setFile(((VideoElementProperties) elementProperties).getFile());
        stateObject.setLooping(((VideoElementProperties) elementProperties).isLooping());
        return stateObject;
    }

    /**
     * Applies only the saved progress as a seek. File and looping are restored earlier in
     * setupVideoTextureView, which calls this after the view exists.
     */
    @Override
    protected void restoreSavedState() {
        PreviewLog.logPreview("VideoPlayer.restoreSavedState()");
        if (currentState != null) {
            stateObject = (VideoStateObject) currentState;
            // When videoTextureView is still null, setSeekDuration does nothing, so the saved
            // progress has no effect.
            setSeekDuration(stateObject.getCurrentMediaProgress());
        }
    }

    /**
     * Set the seek duration if present.
     * @param seekDuration duration of video
     */
    private void setSeekDuration(long seekDuration) {
        PreviewLog.logPreview("VideoPlayer.setSeekDuration() :: setting seek duration  = " + seekDuration);
        // Guard: with no view there is nothing to seek, and the value is dropped.
        if (videoTextureView != null) {
            videoTextureView.setSeekDurationMillis(seekDuration);
        }
    }

    @Override
    protected void prepareContent() {
        // Setup failures are not thrown from here: refreshVideoView turns an IOException into
        // onError.
        PreviewLog.logPreview("VideoPlayer.prepareContent() :: called");
        refreshVideoView();
    }

    /**
     * initialize the video surface, will be called in case of content update also
     * @throws IOException if the video source cannot be opened
     */
    private void setupVideoTextureView() throws IOException {
        PreviewLog.logPreview("VideoPlayer.setupVideoTextureView() :: Thread = " + Thread.currentThread().getName());
        // The out-effect delay is read again on each setup, so a content refresh picks up a
        // changed value.
        outEffectDelayMillis = elementProperties.getOutEffectDelayMillis();
        File file = ((VideoElementProperties) elementProperties).getFile();
        Uri uri = ((VideoElementProperties) elementProperties).getUri();
        boolean looping = ((VideoElementProperties) elementProperties).isLooping();
        long seekDuration = ((VideoElementProperties) elementProperties).getSeekDurationMillis();

        // The retriever is released on every exit from this method: the no-source branch and both
        // catch blocks release it before leaving, and the normal path releases it after reading
        // the duration.
        MediaMetadataRetriever metaDataRetriver = new MediaMetadataRetriever();

        // A non-null currentState means a saved state is being restored. Its file and looping
        // override the properties and are written back, so later reads by the repeat runnables and
        // getExistingState agree with it.
        if (currentState != null) {
            PreviewLog.logPreview("VideoPlayer.setupVideoTextureView() :: SCREEN ROTATION, get video file from video state object");
            stateObject = (VideoStateObject) currentState;
            file = stateObject.getFile();
            ((VideoElementProperties) elementProperties).setFile(file);
            looping = stateObject.isLooping();
            ((VideoElementProperties) elementProperties).setLooping(looping);
        }

        // A file is used only if it exists on disk, and it takes precedence over the uri. The uri
        // is the fallback.
        if (file != null && file.exists()) {
            try {
                // Both the view and the metadata source are created from the same file path, so
                // the size and duration read below describe the video being played.
                videoTextureView = new EffectVideoTextureView(context, file, looping, this);
                PreviewLog.logPreview("VideoPlayer.setupVideoTextureView() :: file name = " + file.getName() + " looping = " + looping + " path = " + file.getAbsolutePath());
                metaDataRetriver.setDataSource(file.getAbsolutePath());
            } catch (IllegalArgumentException e) {
                PreviewLog.logPreview(e);
                metaDataRetriver.release();
                throw new IOException(e);
            }
        } else if (uri != null) {
            try {
                PreviewLog.logPreview("VideoPlayer.setupVideoTextureView() :: uri = " + uri);
                // Same as the file branch, but the retriever needs the context to resolve the uri.
                videoTextureView = new EffectVideoTextureView(context, uri, looping, this);
                metaDataRetriver.setDataSource(context, uri);
            } catch (IllegalArgumentException e) {
                PreviewLog.logPreview(e);
                metaDataRetriver.release();
                throw new IOException(e);
            }
        } else { // neither a file nor a uri is available
            // With neither source, no view is created and no error is reported. renderElement then
            // adds nothing because videoTextureView is null.
            PreviewLog.logPreview("VideoPlayer.setupVideoTextureView() :: videoTextureView is NULL");
            videoTextureView = null;
            metaDataRetriver.release();
            return;
        }
        boolean isMainFrame = elementProperties.isMainFrame();
        PreviewLog.logPreview("VideoPlayer.setupVideoTextureView() :: isMainFrame = " + isMainFrame);
        // The main-frame flag from the properties is forwarded to the view before any sizing or
        // effects are applied.
        videoTextureView.setMainFrame(isMainFrame);
        // For LOCK_ASPECT_RATIO, the video's pixel size is read from metadata and passed with the
        // element's layout params to FillInLayoutHelper.fillIn. The result replaces the element
        // size.
        if (((VideoElementProperties) elementProperties).getFillType() == VideoElementProperties.FILL_IN_TYPE.LOCK_ASPECT_RATIO) {
            PreviewLog.logPreview("VideoPlayer.setupVideoTextureView() :: Fill Type = LOCK_ASPECT_RATIO");
            try {
                // Missing metadata makes parseInt throw. The catch below logs the failure and
                // leaves fillInLayoutParams unchanged, so sizing falls back to the element layout
                // params on a first setup.
                int videoHeightInPx = Integer
                        .parseInt(metaDataRetriver
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int videoWidthInPx = Integer
                        .parseInt(metaDataRetriver
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                // The intrinsic video rectangle starts at origin 0,0; only its width and height
                // carry information into fillIn.
                ElementLayoutParams orignalLayoutParams = new ElementLayoutParams(0, 0, videoWidthInPx, videoHeightInPx);
                fillInLayoutParams = FillInLayoutHelper
                        .fillIn(orignalLayoutParams, elementProperties.getElementLayoutParams());
            } catch (Exception e) {
                PreviewLog.logPreviewText("Error fetchin video metadata. Error >>"
                        + e.getMessage());
            }
        }

        //for screen rotation
        if (currentState == null) {
            // On a fresh start, the configured seek applies only when positive. On a restore,
            // restoreSavedState seeks to the saved progress, even when that progress is 0.
            if (seekDuration > 0) {
                setSeekDuration(seekDuration);
            }
        } else {
            restoreSavedState();
        }

        // Size priority: the aspect-locked fill-in rectangle when computed, otherwise the
        // element's own layout params.
        if (fillInLayoutParams != null) {
            EffectVideoTextureViewUtil.setSizeParams(videoTextureView, fillInLayoutParams);
        } else {
            EffectVideoTextureViewUtil.setSizeParams(videoTextureView, elementProperties.getElementLayoutParams());
        }

        //set rotation, transformation, scaling for video
        EffectVideoTextureViewUtil.setVideoTransformations(videoTextureView, elementProperties);

        //set rotation, transformation, scaling for video parent
        EffectVideoTextureViewUtil.setVideoParentTransformations(parentLayout, elementProperties);

        //set in-effect
        EffectVideoTextureViewUtil.setInEffect(videoTextureView, elementProperties);

        //for repeat
        setInEffectRepeat(videoTextureView);

        // The content id is copied from the properties onto the view.
        videoTextureView.setContentId(((VideoElementProperties) elementProperties).getContentId());
        // The state listener forwards draw, attach and detach events to elementViewListener. On
        // each drawn frame it also retries installing the completion listener, because the media
        // player may only exist once frames are drawing.
        videoTextureView.setStateListener(new StateListener() {
            @Override
            public void onViewDrawFrame() {
                if (elementViewListener != null) {
                    elementViewListener.onViewDraw();
                }
                //if media player is available then set on complete listener
                setOnCompletionListener();
            }

            @Override
            public void onViewDetached() {
                if (elementViewListener != null) {
                    elementViewListener.onViewDetached();
                }
            }

            @Override
            public void onViewAttached() {
                if (elementViewListener != null) {
                    elementViewListener.onViewAttached();
                }
            }
        });

        // With the default -1 no out effect is attached; 0 or more attaches it.
        if (outEffectDelayMillis >= 0) {
            setOutEffect(videoTextureView);
        }
        addVideoPatch();
        //Getting video duration from the metadata
        String time = metaDataRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // METADATA_KEY_DURATION is in milliseconds. When it is missing the length stays 0, which
        // turns off all looping in/out effect scheduling because those paths require a positive
        // length.
        if (time != null) {
            this.lengthOfVideo = Long.parseLong(time);
        } else {
            this.lengthOfVideo = 0;
        }
        PreviewLog.logPreview("VideoPlayer.setUpVideoTextureView ():: lengthOfVideo = " + this.lengthOfVideo);
        metaDataRetriver.release();
    }

    private void addVideoPatch() {
    }

    /**
     * Reads a file's duration with its own retriever for updateContent. It returns 0 on any
     * failure, including a missing or unparsable value. The retriever is released in finally, and
     * a release error is only logged.
     */
    private long readVideoLength(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return time != null ? Long.parseLong(time) : 0;
        } catch (Exception e) {
            PreviewLog.logPreview(e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                PreviewLog.logPreview(e);
            }
        }
    }

    /**
     * Wraps setup so a failure clears the view and notifies elementListener through onError
     * instead of propagating.
     */
    private void refreshVideoView() {
        PreviewLog.logPreview("VideoPlayer.refreshVideoView() :: ");
        try {
            setupVideoTextureView();
        } catch (IOException e) {
            PreviewLog.logPreview(e);
            // Clearing the view on failure makes renderElement and the getters treat the element
            // as having no video.
            videoTextureView = null;
            onError();
        }
    }

    /**
     * Sets the completion listener once the media player is available.
     * For a looping playlist video with in/out effects, the effects are scheduled to repeat.
     */
    private void setOnCompletionListener() {
        // Captured as final so the anonymous completion listener below can read the repeat type.
        final String repeatType = ((VideoElementProperties) elementProperties).getRepeatType();
        if (videoTextureView != null) {
            MediaPlayer mediaPlayer = videoTextureView.getMediaPlayer();
            // Runs at most once per view: the flag on the view blocks repeats from renderElement
            // and from every later draw frame. Nothing happens until the media player exists.
            if (mediaPlayer != null && !videoTextureView.isOnCompleteListenerSet()) {

                boolean looping = ((VideoElementProperties) elementProperties).isLooping();
                boolean isPlaylist = ((VideoElementProperties) elementProperties).isVideoParentPlaylist();

                PreviewLog.logPreview("VideoPlayer.setOnCompletionListener():: isLooping = " + looping + " lengthOfVideo = " + lengthOfVideo + " getElementEffectParams() = " + elementProperties.getElementEffectParams() + " isPlaylist = " + isPlaylist);

                //repeat in and out effect if looping is set to true
                if (lengthOfVideo > 0 && looping && elementProperties.getElementEffectParams() != null && isPlaylist) {

                    PreviewLog.logPreview("VideoPlayer.setOnCompletionListener():: getInEffect = " + elementProperties.getElementEffectParams().getInEffect());

                    // An in effect counts only with a positive duration and a non-empty name.
                    // getName() must be non-null here.
                    if (elementProperties.getElementEffectParams().getInEffect() != null && elementProperties.getElementEffectParams().getInEffect().getDurationMillis() > 0
                            && elementProperties.getElementEffectParams().getInEffect().getName().length() > 0
                            && videoTextureView.getMediaPlayer() != null) {

                        // The current position is used to align the first in-effect replay with
                        // the end of the current loop.
                        long currentMediaPosition = videoTextureView.getMediaPlayer().getCurrentPosition();
                        PreviewLog.logPreview("VideoPlayer.setOnCompletionListener():: setting delay for in effect currentMediaPosition = " + currentMediaPosition);
                        // One runnable instance is kept in the field, so removeElement can cancel
                        // it with removeCallbacks.
                        if (inEffectWithLooping == null) {
                            inEffectWithLooping = new RepeatInEffectWithLoopingRunnable();
                        }
                        // Delay until the current pass ends. For example, a length of 10000 at
                        // position 3500 posts the replay 6500 ms from now; the runnable then
                        // re-posts itself every 10000 ms.
                        long duration = (lengthOfVideo - currentMediaPosition);
                        playerHandler.postDelayed(inEffectWithLooping, duration);
                        PreviewLog.logPreview("VideoPlayer.setOnCompletionListener():: repeat in effect with looping after = " + lengthOfVideo + " currentPosition = " + currentMediaPosition + " duration = " + duration);
                    }

                    PreviewLog.logPreview("VideoPlayer.setOnCompletionListener():: outEffectDelayMillis = " + outEffectDelayMillis + " getOutEffect() = " + elementProperties.getElementEffectParams().getOutEffect());

                    // The out-effect repeat needs a valid out effect and a positive delay; a delay
                    // of 0 skips it even though setup attached the effect.
                    if (elementProperties.getElementEffectParams().getOutEffect() != null && elementProperties.getElementEffectParams().getOutEffect().getDurationMillis() > 0
                            && elementProperties.getElementEffectParams().getOutEffect().getName().length() > 0
                            && outEffectDelayMillis > 0
                            && videoTextureView.getMediaPlayer() != null) {

                        PreviewLog.logPreview("VideoPlayer.setOnCompletionListener():: setting delay for out effect currentMediaPosition = " + videoTextureView.getMediaPlayer().getCurrentPosition());

                        if (outEffectWithLooping == null) {
                            outEffectWithLooping = new RepeatOutEffectWithLoopingRunnable();
                        }
                        // The delay is re-read from the properties and checked again, so a value
                        // changed since setup is honoured.
                        this.outEffectDelayMillis = elementProperties.getOutEffectDelayMillis();
                        if (outEffectDelayMillis > 0) {
                            // The first replay is one full video length plus the delay from now,
                            // not measured from the current position. For example, 10000 + 8000
                            // posts it after 18000 ms; after that it repeats every 10000 ms.
                            playerHandler.postDelayed(outEffectWithLooping, (lengthOfVideo + outEffectDelayMillis));
                            PreviewLog.logPreview("VideoPlayer.setOnCompletionListener():: repeat out effect with looing after  = " + (lengthOfVideo + outEffectDelayMillis) + " outEffectDelayMillis = " + outEffectDelayMillis);
                        }
                    }
                }
                PreviewLog.logPreview("VideoPlayer.setOnCompletionListener() set");
                // Replaces any completion listener the view's own player logic set on this
                // MediaPlayer.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        logger
                                .logPreview("VideoPlayer.setOnCompletionListener().new OnCompletionListener() {...}.onCompletion()" + " :: mp = " + mp);
                        // Repeat type "1" treats completion as the end: it records the duration,
                        // marks the media finished and stops rendering, without notifying
                        // elementListener. Any other type, including null, reports completion once
                        // per render or update.
                        if (repeatType != null && repeatType.equals("1")) {
                            try {
                                // For example, getDuration 10000 stores 9990, which
                                // getExistingState then reports as the progress.
                                mediaDuration = mp.getDuration() - 10; //take the difference of 10 ms of media duration
                            } catch (Exception e) {
                                logger.logPreview(e);
                            } finally {
                                // In finally, so the video is marked finished and stops even if
                                // getDuration throws; mediaDuration then keeps its previous value.
                                mediaFinished = true;
                                videoTextureView.stopVideoRendering();
                            }
                        } else {
                            logger
                                    .logPreview("VideoPlayer.setOnCompletionListener().onCompletion():: mp = " + mp + " elementListener = " + elementListener + " elementListenerNotified = " + elementListenerNotified);
                            // The flag is set before the callback, so a re-entrant or repeated
                            // completion does not notify twice.
                            if (elementListener != null && !elementListenerNotified) {
                                elementListenerNotified = true;
                                elementListener.onElementMediaCompleted(parentLayout, id);
                            }
                        }
                    }
                }); //Override existing onCompletionListener of video player engine
                // Marks the view so later calls, such as those from each drawn frame, skip
                // re-installing the listener.
                videoTextureView.setOnCompleteListenerSet(true);
            }
        }
    }

    @Override
    protected void renderElement() {
        //adds video view to parent view
        PreviewLog.logPreview("VideoPlayer.renderElement() :: videoTextureView = " + videoTextureView);
        // Nothing is added when setup produced no view or there is no parent.
        if (parentLayout != null && videoTextureView != null) {
            // Without a fill-in rectangle the view is added with the size params set during setup.
            // With one, it is added with RelativeLayout params that place it at the fill-in x/y
            // through top and left margins. The parent uses a hardware layer in both cases.
            if (fillInLayoutParams == null) {
                //set video parent hardware acceleration
                parentLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                PreviewLog.logPreview("VideoPlayer.renderElement():: set LAYER_TYPE_HARDWARE");
                parentLayout.addView(videoTextureView);
            } else {
                RelativeLayout.LayoutParams relLayoutParams =
                        new RelativeLayout.LayoutParams(fillInLayoutParams.getWidth(),
                                fillInLayoutParams.getHeight());
                relLayoutParams.topMargin = fillInLayoutParams.getY();
                relLayoutParams.leftMargin = fillInLayoutParams.getX();
                //set video parent hardware acceleration
                parentLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                PreviewLog.logPreview("VideoPlayer.renderElement() Lock aspect ratio :: set LAYER_TYPE_HARDWARE");
                parentLayout.addView(videoTextureView, relLayoutParams);
            }
            // The completion listener is tried here too, in case the media player already exists
            // before the first draw. The flag is then reset so this render can report completion
            // once.
            setOnCompletionListener();
            elementListenerNotified = false;
        }
    }

    @Override
    protected void removeElement() {
        PreviewLog.logPreview("VideoPlayer.removeElement()");
        // Removes every child of the parent, not only the video view, before the base-class
        // removal.
        parentLayout.removeAllViews();
        removeViewFromParent();

        // Cancels the pending in-effect repeat so it cannot fire on a removed element; it stays
        // null if no repeat was ever scheduled.
        if (inEffectWithLooping != null) { //remove the register callback
            playerHandler.removeCallbacks(inEffectWithLooping);
            PreviewLog.logPreview("VideoPlayer.removeElement():: removed callback inEffectWithLooping");
        }

        // Cancels the pending out-effect repeat in the same way as the in-effect one above.
        if (outEffectWithLooping != null) { //remove the register callback
            playerHandler.removeCallbacks(outEffectWithLooping);
            PreviewLog.logPreview("VideoPlayer.removeElement():: removed callback outEffectWithLooping");
        }
    }

    /**
     *
     * @return long values indicating current completed media duration of video.
     */
    public long getMediaPlayerCurrentPosition() {
        // Delegates to the view's virtual position and returns 0 when no view exists.
        return videoTextureView != null ?
                videoTextureView.getMediaPlayerVirtualCurrentPosition() : 0L;
    }

    /**
     *
     * @return long values indicating total duration of media player.
     */
    public long getMediaPlayerDuration() {
        // Returns the view's media duration in milliseconds, or 0 when no view exists.
        return videoTextureView != null ?
                videoTextureView.getMediaPlayerDurationMillis() : 0L;
    }

    /**
     * @return Returns whether this Video player video element is playing
     */
    public boolean isMediaPlayerPlaying() {
        // Returns false when no view exists, otherwise the view's playing state.
        return videoTextureView != null ? videoTextureView.isMediaPlayerPlaying() : false;
    }

    @Override
    public void onError() {
        PreviewLog.logPreview("VideoPlayer.onError() :: called elementListener = " + elementListener);
        if (elementListener != null) {
            elementListener.onElementErrorOccured(parentLayout, id);
        }
    }

    @Override
    protected void updatePlayer(Object newElementData) {

    }

    /**
     * elementData must be a File or null, because of the cast. Nothing happens if the player is
     * already removed or has no handler. The work is posted with zero delay so the property
     * changes and updateContent run on the handler's thread.
     */
    public void updateVideo(Object elementData, final boolean isLooping, final long seektime) {
        ElementPlayer.STATUS playerStatus = getPlayerStatus();
        PreviewLog.logPreview("VideoPlayer.updateVideo() :: playerStatus = " + getPlayerStatus() + " isLooping = " + isLooping + " seekTo = " + seektime);
        final File newVideoFile = (File) elementData;
        if ((playerStatus.equals(ElementPlayer.STATUS.REMOVED)) || playerHandler == null) {
            return;
        }
        if (newVideoFile != null) {
            PreviewLog.logPreview("VideoPlayer.updateVideo():: newVideoFile name = " + newVideoFile.getName());
        } else {
            PreviewLog.logPreview("VideoPlayer.updateVideo():: video file is null");
        }
        playerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ElementPlayer.STATUS playerStatus = getPlayerStatus();
                logger.logPreview("VideoPlayer.updateVideo() :: playerStatus = " + playerStatus);
                // The status is checked again inside the posted task, because the element may have
                // been removed after the post.
                if (!playerStatus.equals(ElementPlayer.STATUS.REMOVED)) {
                    if (newVideoFile != null) {
                        logger.logPreview("VideoPlayer.updateVideo().run() :: newVideoFile name = " + newVideoFile.getName());
                    } else {
                        logger.logPreview("VideoPlayer.updateVideo().run():: video file is null");
                    }

                    ((VideoElementProperties) elementProperties).setFile(newVideoFile);
                    ((VideoElementProperties) elementProperties).setLooping(isLooping);
                    updateContent(isLooping, seektime);
                }
            }
        }, 0);
    }

    /**
     * With a live view, the new file is swapped in place, and a null file stops and hides the
     * view. With no view, the whole setup runs again through prepareContent and the add runnable.
     * Either way, completion can be reported again.
     */
    public void updateContent(final boolean isLooping, final long seektime) { //used by video update function
        ElementPlayer.STATUS playerStatus = getPlayerStatus();
        PreviewLog.logPreview("VideoPlayer.updateContent() :: playerStatus = " + playerStatus + " videoTextureView = " + videoTextureView);
        if (!playerStatus.equals(ElementPlayer.STATUS.REMOVED)) {
            if (videoTextureView != null) {

                //set in-effect
                EffectVideoTextureViewUtil.setInEffect(videoTextureView, elementProperties);

                File file = ((VideoElementProperties) elementProperties).getFile();
                PreviewLog.logPreview("VideoPlayer.updateContent():: file = " + file);
                if (file == null) {
                    videoTextureView.stopVideoRendering();
                    videoTextureView.setVisibility(View.GONE);
                } else {
                    PreviewLog.logPreview("VideoPlayer.updateContent():: file name = " + file.getName());
                    videoTextureView.updateVideo(((VideoElementProperties) elementProperties).getFile(), isLooping, seektime);
                    videoTextureView.setVisibility(View.VISIBLE);
                    // The length is re-read so the looping effect runnables time their repeats to
                    // the new video.
                    lengthOfVideo = readVideoLength(file);
                }
                elementListenerNotified = false; //update the flag
                mediaFinished = false;
            } else {
                PreviewLog.logPreview("VideoPlayer.updateContent() :: prepare content as videoTextureView is null");
                // The start time is reset before the rebuild, since this path starts a fresh view.
                playStartTime = System.currentTimeMillis();
                prepareContent();

                setAddRunnable(0);

                PreviewLog.logPreview("VideoPlayer.updateContent() :: elementOutDelay = " + elementProperties.getElementOutDelay());

                elementListenerNotified = false; //update the flag
            }
        }
    }

    /**
     * While looping and the length is positive, it plays the in effect 100 ms later and re-posts
     * itself every lengthOfVideo ms. It stops re-posting once looping is off, the view is gone or
     * the length is 0. For example, a length of 10000 gives an in effect at t+100, then again
     * 10000 ms later.
     */
    public class RepeatInEffectWithLoopingRunnable implements Runnable {

        @Override
        public void run() {
            boolean isLooping = ((VideoElementProperties) elementProperties).isLooping();
            logger
                    .logPreview("VideoPlayer.RepeatInEffectWithLoopingRunnable.run() isLooping = " + isLooping + " lengthOfVideo = " + lengthOfVideo);
            if (videoTextureView != null && isLooping && lengthOfVideo > 0) {
                inEffectRunnable = videoTextureView.getInEffectRunnable(elementProperties);
                playerHandler.postDelayed(inEffectRunnable, 100);
                // Posts the field's instance, recreated if cleared, so removeElement's
                // removeCallbacks targets the same object.
                if (inEffectWithLooping == null) {
                    inEffectWithLooping = new RepeatInEffectWithLoopingRunnable();
                }
                playerHandler.postDelayed(inEffectWithLooping, lengthOfVideo);
                logger
                        .logPreview("VideoPlayer.RepeatInEffectWithLoopingRunnable().run():: repeat in effect with looping after = " + lengthOfVideo);
            }
        }
    }

    /**
     * Same loop as the in-effect runnable, but the out effect is posted immediately, with no 100
     * ms delay, before re-posting every lengthOfVideo ms.
     */
    public class RepeatOutEffectWithLoopingRunnable implements Runnable {

        @Override
        public void run() {
            boolean isLooping = ((VideoElementProperties) elementProperties).isLooping();
            logger.logPreview("VideoPlayer.RepeatOutEffectWithLoopingRunnable.run() isLooping = " + isLooping + " lengthOfVideo = " + lengthOfVideo);
            if (videoTextureView != null && isLooping && lengthOfVideo > 0) {
                outEffectRunnable = videoTextureView.getOutEffectRunnable(elementProperties);
                playerHandler.post(outEffectRunnable);
                if (outEffectWithLooping == null) {
                    outEffectWithLooping = new RepeatOutEffectWithLoopingRunnable();
                }
                playerHandler.postDelayed(outEffectWithLooping, lengthOfVideo);
                logger.logPreview("VideoPlayer.RepeatInEffectWithLoopingRunnable().run():: repeat out effect with looping after = " + lengthOfVideo);
            }
        }
    }

    /**
     * Tells the view what follows an out effect: 1 when a looping playlist video has a valid in
     * effect, 2 when it has only a valid out effect, and 0 otherwise. The in effect wins when both
     * are valid. This requires lengthOfVideo != 0 rather than > 0.
     */
    @Override
    public int onOutEffectFinished() {
        boolean isLooping = ((VideoElementProperties) elementProperties).isLooping();
        boolean isPlaylist = ((VideoElementProperties) elementProperties).isVideoParentPlaylist();

        if (isLooping && lengthOfVideo != 0 && elementProperties.getElementEffectParams() != null && isPlaylist) {
            if (elementProperties.getElementEffectParams().getInEffect() != null && elementProperties.getElementEffectParams().getInEffect().getDurationMillis() > 0 && elementProperties.getElementEffectParams().getInEffect().getName().length() > 0) {
                PreviewLog.logPreview("VideoPlayer.onOutEffectFinished() in effect status is true");
                return 1;
            } else if (elementProperties.getElementEffectParams().getOutEffect() != null && elementProperties.getElementEffectParams().getOutEffect().getDurationMillis() > 0 && elementProperties.getElementEffectParams().getOutEffect().getName().length() > 0) {
                PreviewLog.logPreview("VideoPlayer.onOutEffectFinished() out effect status is true");
                return 2;
            }
        } else {
            PreviewLog.logPreview("VideoPlayer.onOutEffectFinished() no effect is there" + " isPlaylist = " + isPlaylist + " isLooping = " + isLooping);
        }
        return 0;
    }

    /**
     * Plain holder for saved progress, file and looping, created by getExistingState and read back
     * through currentState. It is an inner class so its setters can use the outer logger.
     */
    class VideoStateObject {
        private File file = null;
        private long currentMediaProgress = 0;
        private boolean looping = false;

        public File getFile() {
            return file;
        }

        /**
         * Logs the file name or a null marker, then stores the file as given, null included.
         */
        public void setFile(File file) {
            if (file != null) {
                logger
                        .logPreview("VideoPlayer.VideoStateObject.setFile() :: fileName = " + file.getName());
            } else {
                logger
                        .logPreview("VideoPlayer.VideoStateObject.setFile() :: file is null");
            }
            this.file = file;
        }

        public long getCurrentMediaProgress() {
            return this.currentMediaProgress;
        }

        /**
         * Logs the value and stores it unchanged; 0 is a valid progress and restores as a seek to
         * 0.
         */
        public void setCurrentMediaProgress(long currentMediaProgress) {
            logger
                    .logPreview("VideoPlayer.VideoStateObject.setCurrentMediaProgress() :: currentMediaProgress = " + currentMediaProgress);
            this.currentMediaProgress = currentMediaProgress;
        }

        public boolean isLooping() {
            return looping;
        }

        public void setLooping(boolean looping) {
            this.looping = looping;
        }
    }
}
