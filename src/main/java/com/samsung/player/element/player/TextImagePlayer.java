/*
 * Plays a text-image element by taking the LFDElement from elementContent and getting a bitmap
 * either from the file in TextImageElementProperties or from the LFDElement itself. The bitmap is
 * scaled to the element size and wrapped in an AnimatedTextImageView. prepareContent builds the
 * view, renderElement adds it to parentLayout if the build succeeded, and removeElement clears the
 * layout and drops the bitmap references. updatePlayer swaps in a new image file, waiting for the
 * start delay when the player is not yet attached, and either updates the existing view or builds
 * one when none exists. The view, the bitmaps and fillInLayoutParams are fields shared across
 * these calls.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.ImageElementProperties;
import com.samsung.player.element.prop.TextImageElementProperties;
import com.samsung.player.element.text.AnimatedTextImageView;

import java.io.File;

import app.media.LFDElement;
import app.media.FillInLayoutHelper;
import app.media.PreviewLog;

/**
 * Player class for the text image element type
 */
public class TextImagePlayer extends ElementPlayer {
    private AnimatedTextImageView animatedTextImageView = null;
    /**
     * Kept across calls, because refreshLFDTextImageView replaces it only when elementContent is
     * an LFDElement, so a later call with other content reuses the earlier element.
     */
    private LFDElement textImageElement = null;
    private boolean isDebugEnabled = true;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
    /**
     * Set on each completed build from the element's own rectangle; when non-null it replaces the
     * element layout passed to setSizeParams.
     */
    private ElementLayoutParams fillInLayoutParams = null;

    static {
        // Runs when the class is loaded and registers this class with PlayerFactory under
        // TEXT_IMAGE, so the factory can build it through constructPlayer.
        PlayerFactory.registerPlayer(PlayerType.TEXT_IMAGE, TextImagePlayer.class);
    }

    protected TextImagePlayer(ElementProperties elementProperties, Context context, String playerHandlerId) {
        super(elementProperties, context, playerHandlerId);
    }

    static TextImagePlayer constructPlayer(ElementProperties elementProperties, Context context, String playerHandlerId) {
        return new TextImagePlayer(elementProperties, context, playerHandlerId);
    }

    /**
     * Holds the scaled bitmap given to the view, while tempBitmap holds a scaling result only
     * until it is moved here.
     */
    private Bitmap bitmap = null;
    private Bitmap tempBitmap =  null;

    /**
     * Builds the view from the properties file if one is set, else from the content's bitmapImage.
     * On the first call elementContent must be an LFDElement, or textImageElement stays
     * null.
     */
    public void refreshLFDTextImageView() {
        try {
            if (elementContent != null && elementContent instanceof LFDElement) {
                textImageElement = ((LFDElement) elementContent);
            }
        } catch (Exception e) {
            PreviewLog.logPreview(e);
            return;
        }
        // The cast needs a TextImageElementProperties, while updatePlayer and updateContent cast
        // the same object to ImageElementProperties, so it must satisfy both types or a
        // ClassCastException follows.
        File file = ((TextImageElementProperties) elementProperties).getFile();
        long outeffectdelaymillis = elementProperties.getOutEffectDelayMillis();
        if (file != null) {
            int posx = elementProperties.getElementLayoutParams().getX();
            int posy = elementProperties.getElementLayoutParams().getY();
            int width = elementProperties.getElementLayoutParams().getWidth();
            int height = elementProperties.getElementLayoutParams().getHeight();
            // The font size text must parse as an int, or NumberFormatException escapes this
            // method, and a null textImageElement here throws NullPointerException.
            int defaultSize = Integer.parseInt(textImageElement.fontSize.value.text);
            bitmap = BitmapFactory.decodeFile(((TextImageElementProperties) elementProperties).getFile().getAbsolutePath());
            // A file that cannot be decoded ends the build early and leaves any earlier view and
            // layout in place; on a first call that leaves no view, and renderElement then adds
            // nothing.
            if (bitmap == null) {
                PreviewLog.logPreview("TextImagePlayer.refreshLFDTextImageView() :: image file could not be decoded");
                return;
            }

            // With filtering off, the bitmap is stretched to exactly the element size with no
            // aspect lock, so a 400x200 file in a 300x300 element becomes 300x300.
            // createScaledBitmap can return the source itself when the size already matches, which
            // is why the identity check comes before the result is moved into bitmap.
            tempBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            if (tempBitmap != bitmap) {
                bitmap = tempBitmap;
                tempBitmap = null;
            }

            PreviewLog.logPreview("TextImagePlayer.refreshLFDTextImageView() :: creating animatedTextImageView");

            animatedTextImageView = new AnimatedTextImageView(context, bitmap, textImageElement, defaultSize, width,
                    height);

            // The source rectangle is the element's own position and size, which the scaled bitmap
            // now matches, rather than the size of the decoded file.
            fillInLayoutParams = FillInLayoutHelper.fillIn(new ElementLayoutParams(posx, posy, width, height),
                    elementProperties.getElementLayoutParams());
        } else {
            int posx = elementProperties.getElementLayoutParams().getX();
            int posy = elementProperties.getElementLayoutParams().getY();
            int width = elementProperties.getElementLayoutParams().getWidth();
            int height = elementProperties.getElementLayoutParams().getHeight();
            int defaultSize = Integer.parseInt(textImageElement.fontSize.value.text);
            // Without a file, the LFDElement's own bitmap is scaled to the element size in the
            // same way as a decoded one.
            bitmap = textImageElement.bitmap;
            tempBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            if (tempBitmap != bitmap) {
                bitmap = tempBitmap;
                tempBitmap = null;
            }

            PreviewLog.logPreview("TextImagePlayer.refreshLFDTextImageView() :: creating animatedTextImageView");
            animatedTextImageView = new AnimatedTextImageView(context, bitmap, textImageElement, defaultSize, width,
                    height);

            fillInLayoutParams = FillInLayoutHelper.fillIn(new ElementLayoutParams(posx, posy, width, height),
                    elementProperties.getElementLayoutParams());

        }

        if (fillInLayoutParams != null) {
            EffectImageTextureViewUtil.setSizeParams(animatedTextImageView, fillInLayoutParams);
        } else {
            EffectImageTextureViewUtil.setSizeParams(animatedTextImageView, elementProperties.getElementLayoutParams());
        }
        EffectImageTextureViewUtil.setInEffect(animatedTextImageView, elementProperties);
        EffectImageTextureViewUtil.setImageTransformations(animatedTextImageView, elementProperties);
        EffectImageTextureViewUtil.setImageParentTransformations(parentLayout, elementProperties);
        setInEffectRepeat(animatedTextImageView);

        PreviewLog.logPreview("TextImagePlayer.refreshLFDTextImageView() :: outEffectDelayMillis = "
                + String.valueOf(outeffectdelaymillis));
        // Any value from 0 up schedules the out-effect, and the delay was read at the start,
        // before any build step ran.
        if (outeffectdelaymillis >= 0) {
            setOutEffect(animatedTextImageView);

        }
    }

    @Override
    protected void updatePlayer(Object updateCotent) {
        PreviewLog.logPreview("TextImagePlayer.updatePlayer() :: called");
        // An update that is not a File throws ClassCastException, and a null update is ignored.
        final File newImageFile = (File) updateCotent;
        if (newImageFile != null) {
            // A no-argument Handler posts to the calling thread's Looper, so this must be called
            // on a thread that has one.
            Handler handler = new Handler();
            long runnableDelay = 0;
            // Before the player is attached, the update waits for the element's start delay; once
            // it is attached, it is posted with no delay.
            if (!getPlayerStatus().equals(STATUS.ATTACHED)) {
                runnableDelay = elementProperties.getElementStartDelay();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (newImageFile.getPath() != null) {

                        // With an existing view, the file is stored and pushed to it. Otherwise
                        // the view is built from scratch, and that build reads the file already in
                        // the properties, because newImageFile is not stored in this branch.
                        if (animatedTextImageView != null) {
                            ((ImageElementProperties) elementProperties).setFile(newImageFile);
                            updateContent();
                        } else {
                            refreshLFDTextImageView();
                        }
                    }
                }
            }, runnableDelay);
        }
    }

    public void updateContent() {
        PreviewLog.logPreview("TextImagePlayer.updateContent() :: playerStatus = " + getPlayerStatus());
        // Only an attached player changes the view, and the file stays in the properties either
        // way because updatePlayer stored it first.
        if (getPlayerStatus().equals(STATUS.ATTACHED)) {
            PreviewLog.logPreview("updated image is ::" +
                    ((ImageElementProperties) elementProperties).getFile().getName());
            EffectImageTextureViewUtil.setInEffect(animatedTextImageView, elementProperties);
            animatedTextImageView.updateImage(((ImageElementProperties) elementProperties).getFile());
        }
    }

    @Override
    protected void prepareContent() {
        PreviewLog.logPreview("TextImagePlayer.prepareContent() :: called");
        refreshLFDTextImageView();
    }

    @Override
    protected void renderElement() {
        PreviewLog.logPreview("TextImagePlayer.renderElement() :: called");
        // The view is null when no build has completed, so nothing is added in that case.
        if (animatedTextImageView != null) {
            parentLayout.addView(animatedTextImageView);
        }
    }

    @Override
    protected void removeElement() {
        PreviewLog.logPreview("TextImagePlayer.removeElement() :: called");

        // Removes every child of parentLayout, not only this element's view.
        parentLayout.removeAllViews();

        removeViewFromParent();
        // Drops the references to both bitmaps without recycling them, and a bitmap that is
        // already recycled keeps its reference.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap = null;
        }

        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap = null;
        }
    }

    @Override
    protected void restoreSavedState() {
        PreviewLog.logPreview("TextImagePlayer.restoreSavedState() :: called");
    }

    @Override
    public Object getExistingState() {
        // Returning null means no state is carried over, and restoreSavedState only logs.
        return null;
    }
}
