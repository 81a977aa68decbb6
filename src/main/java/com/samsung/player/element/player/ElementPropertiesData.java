/*
 * Holds the settings for one element's content through getters and setters: playlist and shuffle
 * flags, out-effect delay, seek time, the content object, layout params, saved player state,
 * schedule source and a main-frame flag. getAuthorContent and getLFDLayoutParams treat the stored
 * content as an LFDContent; the latter fits the content's declared display size into the element's
 * box through FillInLayoutHelper.
 */
package com.samsung.player.element.player;

import com.samsung.player.element.prop.ElementLayoutParams;

import java.io.File;

import app.media.LFDContent;
import app.media.Constants;
import app.media.FillInLayoutHelper;

public class ElementPropertiesData
{
    private boolean isPlaylist;
    private boolean shuffle;
    /**
     * Stored and returned as given; no unit conversion happens here.
     */
    private long outEffectDelay;
    private long videoSeekDuration;
    private Object content;
    private ElementLayoutParams elementLayoutParams;
    private Object playerState;
    private Constants.MediaType contentType = Constants.MediaType.UNKNOWN;
    
    public static enum ScheduleType
    {
        CONTENT_SCHEDULE, EVENT_SCHEDULE
    };
    /**
     * Set through setRequestSource; null until then.
     */
    private ScheduleType scheduleType;
    private static boolean isDebugEnabled = true;
    /**
     * Defaults to true until setMainFrame changes it.
     */
    private boolean isMainFrame = true;

    public boolean isProgramContentPlaylist()
    {
        return isPlaylist;
    }

    public void setIsPlaylist(boolean isPlaylist)
    {
        this.isPlaylist = isPlaylist;
    }

    public void setShuffleState(boolean shuffle)
    {
        this.shuffle = shuffle;
    }

    public boolean getShuffleState()
    {
        return shuffle;
    }

    public long getOutEffectDelay()
    {
        return outEffectDelay;
    }

    public void setOutEffectDelay(long outEffectDelay)
    {
        this.outEffectDelay = outEffectDelay;
    }

    public long getSeekDuration()
    {
        return videoSeekDuration;
    }
    
    public void setSeekDuration(long videoSeekDuration)
    {
        this.videoSeekDuration = videoSeekDuration;
    }

    /**
     * Returns the raw object; getAuthorContent and getLFDLayoutParams cast this same value.
     */
    public Object getContent()
    {
        return content;
    }

    public ElementLayoutParams getElementLayoutParams()
    {
        return elementLayoutParams;
    }

    public Object getPlayerState()
    {
        return playerState;
    }

    public ScheduleType getScheduleType()
    {
        return scheduleType;
    }
    
    /**
     * Only the layout params are set here; the other fields keep their declared or default values
     * until their setters run.
     */
    public ElementPropertiesData(ElementLayoutParams ElementLayoutParams)
    {
        this.elementLayoutParams = ElementLayoutParams;
    }
    
    public File getProgramContentFile()
    {      
        return null;
    }
    
    public Constants.MediaType getContentType()
    {
        return Constants.MediaType.LFD;
    }

    public void setContent(Object content)
    {
        this.content = content;
    }

    /**
     * Replacing the params changes the bounds that getLFDLayoutParams fits into on its next call.
     */
    public void setElementLayoutParams(ElementLayoutParams elementLayoutParams)
    {
        this.elementLayoutParams = elementLayoutParams;
    }

    public void setPlayerState(Object playerState)
    {
        this.playerState = playerState;
    }

    public void setRequestSource(ScheduleType requestSource)
    {
        this.scheduleType = requestSource;
    }

    public void setContentType(Constants.MediaType contentType)
    {
        this.contentType = contentType;
    }

    /**
     * Throws ClassCastException when content is not a LFDContent. Null content returns null.
     */
    public LFDContent getAuthorContent()
    {
        return (LFDContent)content;
    }

    /**
     * Content must be a LFDContent whose displayWidth value text holds the width and whose
     * displayHeight value text holds the height, both as decimal integers, or parseInt throws
     * NumberFormatException. That natural size, placed at 0,0, is fitted by FillInLayoutHelper
     * into this element's width and height.
     */
    public ElementLayoutParams getLFDLayoutParams()
    {
        LFDContent lfdContent = (LFDContent) content;
        int maxWidthPerCanvas = elementLayoutParams.getWidth();
        int maxHeightPerCanvas = elementLayoutParams.getHeight();
        // Parsed as int and widened to float, then cast back to int below, so no fraction is ever
        // kept.
        float fHeight = Integer.parseInt(lfdContent.displayHeight.value.text);
        float fWidth = Integer.parseInt(lfdContent.displayWidth.value.text);
        // Both boxes are anchored at 0,0, so only their sizes feed the fit.
        ElementLayoutParams maxLayoutParams = new ElementLayoutParams(0, 0, maxWidthPerCanvas, maxHeightPerCanvas);
        return FillInLayoutHelper.fillIn(new ElementLayoutParams(0, 0, (int)fWidth, (int)fHeight), maxLayoutParams);
    }

    public boolean isMainFrame()
    {
        return isMainFrame;
    }

    public void setMainFrame(boolean isMainFrame)
    {
        this.isMainFrame = isMainFrame;
    }
}
