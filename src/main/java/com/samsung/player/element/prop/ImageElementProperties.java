package com.samsung.player.element.prop;

import android.graphics.Bitmap;

import com.samsung.player.element.player.ElementPlayer;

import java.io.File;

/**
 * Image element settings. A file, a bitmap or both may be set, and neither setter clears or checks
 * the other.
 */
public class ImageElementProperties extends ElementProperties {
    private File file = null;
    private Bitmap imageBitmap = null;
    private String buttonMode = null;
    private boolean writeToLog = false;
    private String contentId = null;
    /**
     * This FILL_IN_TYPE is its own enum and cannot be used in place of the same-named enums in the
     * shape and media RSS classes. The default is FIT_TO_SCREEN.
     */
    private FILL_IN_TYPE fillType = FILL_IN_TYPE.FIT_TO_SCREEN;
    private String frameID = null;
    /**
     * There is no initializer, so the rotation is 0 until set. It is independent of the base
     * rotation angle.
     */
    private int bitmapRotation;

    public enum FILL_IN_TYPE {
        FIT_TO_SCREEN,
        LOCK_ASPECT_RATIO,
        ORIGINAL_SIZE;
    }

    public ImageElementProperties() {
        super();
        this.setPlayerType(ElementPlayer.PlayerType.IMAGE);
    }

    /**
     * Set the file source of the image
     * 
     * @param anImageFile
     *            the image files.
     */
    public void setFile(File anImageFile) {
        this.file = anImageFile;
    }

    /**
     * Get the file source of the image.
     * 
     * @return the image file
     */
    public File getFile() {
        return file;
    }

    /**
     * Set image bitmap for the image element.
     * 
     * @param anImageBitmap
     *            The bitmap.
     */
    public void setImageBitmap(Bitmap anImageBitmap) {
        this.imageBitmap = anImageBitmap;
    }

    /**
     * Gets the image bitmap.
     * 
     * @return The bitmap.
     */
    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /**
     * Gets the button mode.
     * 
     * @return Returns the string of the button mode.
     */
    public String getButtonMode() {
        return buttonMode;
    }

    public void setButtonMode(String buttonMode) {
        this.buttonMode = buttonMode;
    }

    /**
     * Determines whether the log of the element is written.
     * 
     * @return <b>true</b> if the log of the element is written.
     *         <p>
     *         Otherwise, <b>false</b>.
     *         </p>
     */
    public boolean isWriteToLog() {
        return writeToLog;
    }

    /**
     * Set whether the log of the element is written.
     * 
     * @param writeToLog
     */
    public void setWriteToLog(boolean writeToLog) {
        this.writeToLog = writeToLog;
    }

    /**
     * Get the content ID for the image.
     * 
     * @return Returns the content ID.
     */
    public String getContentId() {
        return contentId;
    }

    /**
     * Set the content ID for the image.
     * 
     * @param contentId
     *            The content ID.
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * Set how the image element is filled in the frame.
     * 
     * @param fillType
     *            The type of how the image is filled in the frame
     */
    public void setFillType(FILL_IN_TYPE fillType) {
        // Any value, including null, replaces the FIT_TO_SCREEN default.
        this.fillType = fillType;
    }

    /**
     * Get how the image element is filled in the frame.
     * 
     * @return The type of how the image is filled in the frame
     */
    public FILL_IN_TYPE getFillType() {
        return fillType;
    }

    /**
     * The frame id starts as null and is stored without checks.
     */
    public void setFrameID(String frameID) {
        this.frameID = frameID;
    }

    public String getFrameID() {
        return this.frameID;
    }
    
    /**
     * Get the rotation angle of image element
     * 
     * @return the rotation angle
     */
    public int getBitmapRotation() {
        return bitmapRotation;
    }
    
    /**
     * Set the rotation angle for image element
     * 
     * @param bitmapRotation
     */
    public void setBitmapRotation(int bitmapRotation) {
        this.bitmapRotation = bitmapRotation;
    }
}
