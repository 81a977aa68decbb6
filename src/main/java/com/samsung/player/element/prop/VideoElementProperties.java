/*
 * Carries the settings a video element is played with: a source given as a File or a Uri, looping
 * and repeat type, clip start and end points with the full length, a seek offset, schedule date
 * and time strings, fill mode, a sync value and whether the video sits in a playlist. The
 * constructor sets the VIDEO player type, and every other field is set and read through a getter
 * and setter pair with no checks between fields.
 */
package com.samsung.player.element.prop;

import android.net.Uri;

import com.samsung.player.element.player.ElementPlayer;

import java.io.File;

public class VideoElementProperties extends ElementProperties {

	private File file = null;
	private String scheduleStartDate;
	private String scheduleStartTime;
	private boolean looping = false;
    private boolean writeToLog = false;
	private long seekDurationMillis = 0;
    private String buttonMode = null;
    private String contentId = null;
    private String repeatType = null;
    /**
     * clipStart, clipEnd and originalDuration start at -1 and are returned as -1 until a setter
     * runs, which keeps an unset value apart from a clip point of 0.
     */
    private long clipStart = -1;
    private long clipEnd = -1;
    private long originalDuration = -1;
    private Uri uri = null;
    /**
     * Defaults to LOCK_ASPECT_RATIO, while sticker properties default to FIT_TO_SCREEN.
     */
    private FILL_IN_TYPE fillType = FILL_IN_TYPE.LOCK_ASPECT_RATIO;
	/**
	 * Kept as an int, not a boolean, and returned unchanged by isSyncOn() despite the getter's
	 * is-prefix; it defaults to 0.
	 */
	private int isSyncOn = 0;
	private boolean isVideoParentPlaylist = false;

	public static enum FILL_IN_TYPE { FIT_TO_SCREEN, LOCK_ASPECT_RATIO, ORIGINAL_SIZE };

	public VideoElementProperties() {
		setPlayerType(ElementPlayer.PlayerType.VIDEO);
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public boolean isLooping() {
		return looping;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

    public String getButtonMode() {
        return buttonMode;
    }

    public void setButtonMode(String buttonMode) {
        this.buttonMode = buttonMode;
    }

    public boolean isWriteToLog() {
        return writeToLog;
    }

    public void setWriteToLog(boolean writeToLog) {
        this.writeToLog = writeToLog;
    }

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getRepeatType() {
		return repeatType;
	}

	public void setRepeatType(String repeatType) {
		this.repeatType = repeatType;
	}

	public long getSeekDurationMillis() {
		return seekDurationMillis;
	}

	public void setSeekDurationMillis(long seekDurationMillis) {
		this.seekDurationMillis = seekDurationMillis;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public void setFillType(FILL_IN_TYPE type) {
		this.fillType = type;
	}

	public FILL_IN_TYPE getFillType() {
		return fillType;
	}

	/**
	 * The clip setters store the value as given; nothing here checks that start comes before end
	 * or that either lies within originalDuration.
	 */
	public void setClipStartDuration(long duration) {
		this.clipStart = duration;
	}

	public long getClipStartDuration() {
		return clipStart;
	}

	public void setClipEndDuration(long duration) {
		this.clipEnd = duration;
	}

	public long getClipEndDuration() {
		return clipEnd;
	}

	public void setOriginalDuration(long time) {
		this.originalDuration = time;
	}

	public long getOriginalDuration() {
		return originalDuration;
	}

	public String getScheduleStartDate() {
		return scheduleStartDate;
	}

	public void setScheduleStartDate(String scheduleStartDate) {
		this.scheduleStartDate = scheduleStartDate;
	}

	public String getScheduleStartTime() {
		return scheduleStartTime;
	}

	public void setScheduleStartTime(String scheduleStartTime) {
		this.scheduleStartTime = scheduleStartTime;
	}

	/**
	 * Returns the raw int, so callers compare it to a number rather than treating it as a boolean.
	 */
	public int isSyncOn() {
		return isSyncOn;
	}

	public void setSyncOn(int isSyncOn) {
		this.isSyncOn = isSyncOn;
	}

	public void setVideoParentAsPlaylist(boolean value) {
		isVideoParentPlaylist = value;
	}

	public boolean isVideoParentPlaylist() {
		return isVideoParentPlaylist;
	}
}
