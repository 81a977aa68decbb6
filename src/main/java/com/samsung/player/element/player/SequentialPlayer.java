/*
 * Plays a list of content items one after another inside this frame, handing each file to a child
 * element player made by a FrameElementRenderer. Subclasses supply the list, the file of the
 * current item, its content object, its media time and the timer that moves to the next item.
 * prepareContent builds the list and then restores any saved state, and showNextContent advances
 * the index and calls showContent. showContent builds image or video properties and starts the
 * child player. getExistingState and restoreSavedState carry the index, the child player's state
 * and elapsed times across a rebuild through a StateObject.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.view.ViewGroup;

import com.samsung.player.element.misc.ElementPropertyHelper;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.ImageElementProperties;
import com.samsung.player.element.prop.VideoElementProperties;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.media.Constants;
import app.media.LFDElement;
import app.media.FileTask;
import app.media.FileUtils;
import app.media.PreviewLog;
import app.media.TimeUtils;

public abstract class SequentialPlayer extends ElementPlayer
{
    protected List<?> contentList = null;
    protected int contentIndex = -1;
    protected ElementPlayer elementPlayer = null; // current element player
    protected ElementPlayer previousElementPlayer = null; // previous element player
    protected StateObject stateObject;
    
	protected Object playerState = null; // previous element player state
	protected long contentStartTime = 0; // system time when current content is playing
	protected long contentElapsedTime = 0; // already played time of current content
    private long playerElapsedTime = 0;// current element player elapsed time

    private boolean isDebugEnabled = true;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

    protected SequentialPlayer(ElementProperties elementProperties, Context context, String uiLocationId)
    {
        super(elementProperties, context, uiLocationId);
        currentState = elementProperties.getCurrentState();
    }

    /**
     * Saves the index minus one because showNextContent adds one before showing, so resuming from
     * the saved state replays the same item; with nothing shown yet (-1) it stays -1.
     */
    @Override
    public Object getExistingState()
    {
    	stateObject = new StateObject();
    	if (contentIndex >=0)
    	{
    		stateObject.setContentIndex(contentIndex - 1);
    	} else
    	{
    		stateObject.setContentIndex(-1);
    	}
        PreviewLog.logPreview("SequentialPlayer.getExistingState():: contentIndex = " + contentIndex);
    	stateObject.setContentStartTime(contentStartTime);
    	if (elementPlayer != null)
    	{
    		stateObject.setPlayerState(elementPlayer.getExistingState());
    		stateObject.setPlayerElapsedTime(elementPlayer.getPlayElapsedTime());
    	}
    	return stateObject;
    }

    /**
     * Restore player state from currentState 
     * 
     */
    @Override
    protected void restoreSavedState() {
    	PreviewLog.logPreview("SequentialPlayer.restoreSavedState():: called");
    	if (currentState != null)
    	{
    		// The saved start time makes the elapsed time real clock time: saved at start T and
    		// restored at T+5000 gives contentElapsedTime 5000, later used to shorten the
    		// out-effect delay and skip the in effect.
    		stateObject = (StateObject)currentState;
    		contentIndex = stateObject.getContentIndex();
    		playerState = stateObject.getPlayerState();
    		playerElapsedTime = stateObject.getPlayerElapsedTime();
    		contentStartTime = stateObject.getContentStartTime();
    		contentElapsedTime = System.currentTimeMillis() - contentStartTime;
    		PreviewLog.logPreview("SequentialPlayer.restoreSavedState():: contentIndex = " + contentIndex + 
							  " contentElapsedTime = " + contentElapsedTime);
    	}
    }

    /**
     * Backdates the start by any restored elapsed time, so the item keeps its original start
     * rather than restarting its clock.
     */
    protected void showNextContent()
    {
    	contentStartTime = System.currentTimeMillis() - contentElapsedTime;
        if (contentList != null)
        {
            contentIndex += 1;
            // Wraps to the first item: with 3 items, index 2 becomes 3 and then 0, so the list
            // repeats without end.
            if (contentIndex >= contentList.size())
                contentIndex = 0;
            PreviewLog.logPreview("SequentialPlayer.showNextContent():: contentIndex = " + contentIndex);
            showContent();
            // Cleared only after showContent, because that call still reads both values for the
            // child's start offset and effect timing; later items start from zero.
            playerElapsedTime = 0;
            contentElapsedTime = 0;
        }
    }

    /**
     * Get File location of current content
     * 
     * @return File location of current content.
     */
    protected abstract File getFileLocation();

    protected abstract Object getPlayerContent(File fileLocation);

    public abstract long getMediaTime();

    /**
     * Does nothing when the location is null, and only logs when the file is missing; in that case
     * setNextContentDelay is not called from here.
     */
    public void showContent()
    {
    	File fileLocation = getFileLocation();
        // The child id joins this element's id and the index, for example "frame1_2".
        String elementId = id + "_" + contentIndex;
    	Object playerContent = getPlayerContent(fileLocation);
    	FrameElementRenderer renderer;
        if (fileLocation != null)
        {
	    	if (fileLocation.exists())
	    	{
	    		renderer = new FrameElementRenderer(context);
	    		try
	    		{
	                Constants.MediaType mediaType = FileUtils.getFileType(fileLocation);
	                switch (mediaType)
	                {
		                case IMAGE:
		                	PreviewLog.logPreview("SequentialPlayer.showContent()::IMAGE name = " + 
		                					  fileLocation.getName());
		                    playImageFile(fileLocation, elementId, playerContent, renderer);
		                    break;
		                    
						case AUDIO:
						case VIDEO:
		                	PreviewLog.logPreview("SequentialPlayer.showContent()::VIDEO name = " + 
		                					  fileLocation.getName());
							playMediaFile(fileLocation, elementId, playerContent, renderer);
							break;
							
						default:
							PreviewLog.logPreviewText("SequentialPlayer.showContent() :: unknown file type = " 
									 			  + mediaType);
							// An unknown type leaves no current player, but the old one is kept as
							// previous so removeElement can still dispose of it.
							previousElementPlayer = elementPlayer;
							elementPlayer = null;
	                }
		            // Scheduled after the child has started; an IOException from it, like any
		            // failure above, is caught and logged below.
		            setNextContentDelay();
				} catch (Exception e)
				{
					PreviewLog.logPreview(e);
					PreviewLog.logPreviewText("Media Not supported");
				}
	        } else
	        {
	        	PreviewLog.logPreviewText("SequentialPlayer.showContent() :: file doesn't exist, file = " 
	        						  + fileLocation.getAbsolutePath());
	        }
        }
    }

	@Override
	public void stopPlayContent()
	{
    	PreviewLog.logPreview("SequentialPlayer.stopPlayContent() :: called");
		super.stopPlayContent();
		// removeElement also sets the index back to -1, and clearing the list makes later
		// showNextContent calls do nothing.
		removeElement();
		contentList = null;
		playerState = null;
		stateObject = null;
	}
	
	@Override
	protected abstract void renderElement();

	@Override
	protected void prepareContent()
	{
    	PreviewLog.logPreview("SequentialPlayer.prepareContent() :: called");

    	// The list must exist before the state is restored.
    	prepareContentList();
		restoreSavedState();
	}

	protected abstract void prepareContentList();

	/**
	 * Set next content play delay.
	 * 
	 * @throws IOException
	 */
	protected abstract void setNextContentDelay() throws IOException;
	
	/**
	 * Hook called after a child player is created and before it plays; empty here.
	 */
	protected void modifyPlayer()
	{
	    
	}
	/**
	 * Builds video properties sized to this frame, copies the main-frame flag, applies effect,
	 * clip and other parameters from the content object, then starts the child in parentLayout at
	 * the saved elapsed offset.
	 */
	private void playMediaFile(File fileLocation, String elementId, Object playerContent, FrameElementRenderer renderer)
    {
		VideoElementProperties elementProperties = new VideoElementProperties();
		long outEffectDelayMillis = getOutEffectDelayMillis(playerContent);
		
		elementProperties.setElementLayoutParams(getChildElementLayoutParams());
		elementProperties.setOutEffectDelayMillis(outEffectDelayMillis);
		// With more than one item the clip plays once; a lone item loops and marks its parent as a
		// playlist.
		if (contentList.size() > 1)
		{
		    elementProperties.setLooping(false);
            elementProperties.setVideoParentAsPlaylist(false);
		} else
		{
		    elementProperties.setLooping(true);
		    elementProperties.setVideoParentAsPlaylist(true);
		}
		// playerState is the restored child state, or null once stopPlayContent has run.
		elementProperties.setCurrentState(playerState);
		elementProperties.setFile(fileLocation);
		elementProperties.setMainFrame(this.elementProperties.isMainFrame());
		setEffectParams(elementProperties, playerContent);
		setClipParams(elementProperties, playerContent);
		setOtherElementParams(elementProperties, playerContent);
        modifyElementProperties(elementProperties);
		// The outgoing player is kept so removeElement can dispose of it too.
		previousElementPlayer = elementPlayer;
		elementPlayer = renderer.getElementPlayer(playerContent, elementId, elementProperties);
		if(elementPlayer != null)
		{
	        modifyPlayer();
			elementPlayer.playContent(parentLayout);
			elementPlayer.setPlayStartTime(playerElapsedTime);
        }
    }

    private void playImageFile(File fileLocation, String elementId, Object playerContent, FrameElementRenderer renderer)
    {
        ImageElementProperties elementProperties = new ImageElementProperties();
        long outEffectDelayMillis = getOutEffectDelayMillis(playerContent);

        elementProperties.setElementLayoutParams(getChildElementLayoutParams());
        elementProperties.setOutEffectDelayMillis(outEffectDelayMillis);
        elementProperties.setCurrentState(playerState);
        elementProperties.setFile(fileLocation);
        setEffectParams(elementProperties, playerContent);
        setClipParams(elementProperties, playerContent);
        setOtherElementParams(elementProperties, playerContent);
        modifyElementProperties(elementProperties);
        // Moves the rotation onto the bitmap, truncated to whole degrees (90.7 becomes 90), and
        // clears the rotation angle.
        elementProperties.setBitmapRotation((int)(elementProperties.getRotationAngle()));
        elementProperties.setRotationAngle(0);
        previousElementPlayer = elementPlayer;
        elementPlayer = renderer.getElementPlayer(playerContent, elementId, elementProperties);
        if(elementPlayer != null)
        {
	        modifyPlayer();
	        elementPlayer.playContent(parentLayout);
	        elementPlayer.setPlayStartTime(playerElapsedTime);
        }
    }

	/**
	 * Each of these helpers logs and swallows failures, so a bad effect, clip or parameter node
	 * leaves defaults instead of stopping playback.
	 */
	private void setEffectParams(ElementProperties elementProperties, Object playerContent) 
	{
		try
		{
			if (playerContent instanceof FileTask)
			{
				ElementPropertyHelper.setEffectParams(elementProperties, (FileTask)playerContent);
			} else if (playerContent instanceof LFDElement)
			{
				ElementPropertyHelper.setEffectParams(elementProperties, (LFDElement)playerContent);
			}
		} catch (Exception e)
		{
			PreviewLog.logPreview(e);
		}
	}

	private void setClipParams(ElementProperties elementProperties, Object playerContent) 
	{
		try
		{
			if (playerContent instanceof LFDElement)
			{
				ElementPropertyHelper.setElementClipParams(elementProperties, (LFDElement)playerContent);
			}
		} catch (Exception e)
		{
			PreviewLog.logPreview(e);
		}
	}

	private void setOtherElementParams(ElementProperties elementProperties, Object playerContent) 
	{
		try
		{
			if (playerContent instanceof LFDElement)
			{
				ElementPropertyHelper.setOtherElementParams(elementProperties, (LFDElement)playerContent);
			}
		} catch (Exception e)
		{
			PreviewLog.logPreview(e);
		}
	}

    /**
     * Returns -1 for FileTask content, for any other type and on failure; -1 means no out-effect
     * delay.
     */
    private long getOutEffectDelayMillis(Object content)
	{
    	long outEffectDelayMillis = -1;
    	try
		{
			if (content instanceof FileTask)
			{
				outEffectDelayMillis = getOutEffectDelayMillis((FileTask)content);
			} else if (content instanceof LFDElement)
			{
				outEffectDelayMillis = getOutEffectDelayMillis((LFDElement)content);
			}
			
		} catch (Exception e)
		{
			PreviewLog.logPreview(e);
		}			
		return outEffectDelayMillis;
	}

	private long getOutEffectDelayMillis(FileTask playerContent)
	{
		return -1;
	}

	/**
	 * Counts back from the media time: a media time of 10000 ms and an out delay parsed as 3
	 * seconds give 7000 ms.
	 */
	private long getOutEffectDelayMillis(LFDElement playerContent)
	{
		if ((playerContent.outDelayNode == null) || (playerContent.outDelayNode.value.text.trim().equalsIgnoreCase("")))
		{
			return -1;
		}
		return (getMediaTime() - TimeUtils.parseDurationSeconds(playerContent.outDelayNode.value.text) * 1000L);
	}

    @Override
    protected void removeElement()
    {
    	PreviewLog.logPreview("SequentialPlayer.removeElement() :: called previousElementPlayer = " + previousElementPlayer);
		// Cancels any pending add of this element so it is not re-added after removal.
		playerHandler.removeCallbacks(elementAddRunnable);
        if (elementPlayer != null)
        {
            elementPlayer.removeElement();
            elementPlayer.removeViewFromParent();
            elementPlayer = null;
        }
    	if (previousElementPlayer != null)
    	{
    		previousElementPlayer.removeElement();
    		previousElementPlayer.removeViewFromParent();
            previousElementPlayer = null;
    	}
        parentLayout.removeAllViews();
        removeViewFromParent();
        PreviewLog.logPreview("SequentialPlayer.removeElement():: contentIndex set to -1");
        contentIndex = -1;
    }

    /**
     * Applies only when resuming part way through an item: the out-effect delay is shortened by
     * the time already played (7000 minus 2000 gives 5000), and the in effect is dropped.
     */
    private void modifyElementProperties(ElementProperties elementProperties)
    {
        if (contentElapsedTime > 0)
        {
            elementProperties.setOutEffectDelayMillis(elementProperties.getOutEffectDelayMillis() - contentElapsedTime);
            if (elementProperties.getElementEffectParams() != null && elementProperties.getElementEffectParams().getInEffect() != null)
                elementProperties.getElementEffectParams().setInEffect(null);
        }
    }

	@Override
	public void playContent(ViewGroup parent)
	{
		super.playContent(parent);
		// Marked attached only after the base class has played the element.
		setPlayerStatus(STATUS.ATTACHED);
	}

    /**
     * Create and return child elements layout params.
     * 
     * @return child elements layout params.
     */
    private ElementLayoutParams getChildElementLayoutParams()
    {
        // The child sits at the frame's origin and takes its width and height.
        ElementLayoutParams elementLayoutParam = new ElementLayoutParams(0, 0, 0, 0);

        elementLayoutParam.setWidth(elementProperties.getElementLayoutParams().getWidth());
        elementLayoutParam.setHeight(elementProperties.getElementLayoutParams().getHeight());

        return elementLayoutParam;
    }

    /**
     * Inner class so that its setters can log through the enclosing player's logger.
     */
    public class StateObject
    {
		private int contentIndex = 0;
		private Object playerState;
		private long playerElapsedTime;
		private long contentStartTime = 0;

    	public int getContentIndex()
		{
			return contentIndex;
		}

		public void setContentIndex(int contentIndex)
		{
	    	logger.logPreview("SequentialPlayer.StateObject.setContentIndex():: contentIndex = " + contentIndex);
			this.contentIndex = contentIndex;
		}

		public Object getPlayerState()
		{
			return playerState;
		}

		public void setPlayerState(Object playerState)
		{
			this.playerState = playerState;
		}

		public long getPlayerElapsedTime()
		{
			return playerElapsedTime;
		}

		public void setPlayerElapsedTime(long playerElapsedTime)
		{
			this.playerElapsedTime = playerElapsedTime;
		}

		public long getContentStartTime()
		{
			return contentStartTime;
		}

		public void setContentStartTime(long contentStartTime)
		{
			this.contentStartTime = contentStartTime;
		}
		
    }
}
