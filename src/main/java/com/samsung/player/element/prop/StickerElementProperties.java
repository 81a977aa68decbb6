/*
 * Holds the settings of a sticker element as a mutable bean: an image given as a file or a ready
 * bitmap, a button mode string, a log flag, a content id and how the image fills its area. The
 * constructor tags the object with the STICKER player type through the inherited setter, and each
 * other field is set and read through a plain getter and setter pair.
 */
package com.samsung.player.element.prop;

import android.graphics.Bitmap;

import com.samsung.player.element.player.ElementPlayer;

import java.io.File;

public class StickerElementProperties extends ElementProperties {

	private File file = null;
	private Bitmap imageBitmap = null;
    private String buttonMode = null;
	private boolean writeToLog = false;
	private String contentId = null;
	private FILL_IN_TYPE fillType = FILL_IN_TYPE.FIT_TO_SCREEN;

	/**
	 * Separate from VideoElementProperties.FILL_IN_TYPE even though the constants share names, so
	 * a value of one enum cannot be passed where the other is expected.
	 */
	public static enum FILL_IN_TYPE { FIT_TO_SCREEN, LOCK_ASPECT_RATIO, ORIGINAL_SIZE };

	public StickerElementProperties() {
		setPlayerType(ElementPlayer.PlayerType.STICKER);
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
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
	
	public void setFillType(FILL_IN_TYPE type) {
		this.fillType = type;
	}
	
	public FILL_IN_TYPE getFillType() {
		return fillType;
	}
}
