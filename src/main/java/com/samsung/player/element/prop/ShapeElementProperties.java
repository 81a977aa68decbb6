package com.samsung.player.element.prop;

import android.graphics.Bitmap;

import com.samsung.player.element.player.ElementPlayer;

import java.io.File;

/**
 * Shape settings mirror the image fields but have no frame id or bitmap rotation.
 */
public class ShapeElementProperties extends ElementProperties {
    private File file = null;

    private Bitmap imageBitmap = null;

    private String buttonMode = null;

    private boolean writeToLog = false;

    private String contentId = null;

    /**
     * Uses its own FILL_IN_TYPE enum with FIT_TO_SCREEN as the default. Image fill values cannot
     * be passed here.
     */
    private FILL_IN_TYPE fillType = FILL_IN_TYPE.FIT_TO_SCREEN;

    public enum FILL_IN_TYPE {
        FIT_TO_SCREEN,
        LOCK_ASPECT_RATIO,
        ORIGINAL_SIZE
    }

    public ShapeElementProperties() {
        super();
        // The player type is set to SHAPE after the base constructor runs.
        this.setPlayerType(ElementPlayer.PlayerType.SHAPE);
    }

    /**
     * Set the file source of the image
     * 
     * @param anImageFile
     *            the image files.
     */
    public void setFile(final File anImageFile) {
        // File and bitmap are stored independently, so setting one does not clear the other.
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
     * Set image bitmap for the element.
     * 
     * @param anImageBitmap
     *            The bitmap.
     */
    public void setImageBitmap(final Bitmap anImageBitmap) {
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

    public void setButtonMode(final String buttonMode) {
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
    public void setWriteToLog(final boolean writeToLog) {
        this.writeToLog = writeToLog;
    }

    /**
     * Get the content ID.
     * 
     * @return Returns the content ID.
     */
    public String getContentId() {
        return contentId;
    }

    /**
     * Set the content ID.
     * 
     * @param contentId
     *            The content ID.
     */
    public void setContentId(final String contentId) {
        this.contentId = contentId;
    }

    /**
     * Set how the element is filled in the frame.
     * 
     * @param fillType
     *            The type of how the element is filled in the frame
     */
    public void setFillType(final FILL_IN_TYPE fillType) {
        this.fillType = fillType;
    }

    /**
     * Get how the element is filled in the frame.
     * 
     * @return The type of how the element is filled in the frame
     */
    public FILL_IN_TYPE getFillType() {
        return fillType;
    }

}
