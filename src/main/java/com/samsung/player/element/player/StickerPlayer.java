/*
 * Plays a sticker element by building an EffectImageTextureView from the bitmap held in
 * StickerElementProperties and adding it to parentLayout. The view is sized to the element layout,
 * or, for LOCK_ASPECT_RATIO, to a layout that FillInLayoutHelper derives from the bitmap's own
 * size. prepareContent builds the view and renderElement attaches it, so the view and
 * fillInLayoutParams set during setup are the state renderElement reads later. updatePlayer swaps
 * in a new image file after an optional start delay, and updateContent pushes it to the view only
 * while the player is ATTACHED.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.samsung.player.element.StateListener;
import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.StickerElementProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.media.FillInLayoutHelper;
import app.media.PreviewLog;

public class StickerPlayer extends ElementPlayer {

    /**
     * Copied from the properties on each setup and -1 until then; any negative value means no
     * out-effect is scheduled.
     */
    private long outEffectDelayMillis = -1L;
    private EffectImageTextureView imageTextureView;
    /**
     * Set only in the LOCK_ASPECT_RATIO path; when non-null it overrides the element layout both
     * for sizing and for the margins used in renderElement, and setup never resets it to null.
     */
    private ElementLayoutParams fillInLayoutParams = null;
    private boolean isDebugEnabled = true;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
    private static final String STICKER_PATH = "www/resource/img/sticker";
    static {
        PlayerFactory.registerPlayer(PlayerType.STICKER,StickerPlayer.class);
    }

    private StickerPlayer(ElementProperties elementProperties, Context context,String playerHandlerId){
        super(elementProperties, context,playerHandlerId);
    }

    static StickerPlayer constructPlayer(ElementProperties elementProperties, Context context,String playerHandlerId){
        return new StickerPlayer(elementProperties,context,playerHandlerId);
    }

    public void refreshImageView() {
        setupImageTextureView();
    }

    /**
     * Builds the view and applies its size, effects and listeners, and it must run before
     * renderElement adds that view to parentLayout. elementProperties must be a
     * StickerElementProperties, or the cast throws ClassCastException.
     */
    private void setupImageTextureView() {
        outEffectDelayMillis = elementProperties.getOutEffectDelayMillis();

        long startCreationTime = System.currentTimeMillis();
        StickerElementProperties stickerElementProperties = (StickerElementProperties) elementProperties;
        // A null bitmap is only logged; the view is still created with it, and the aspect-ratio
        // path below is skipped.
        if (stickerElementProperties.getImageBitmap() == null) {
            PreviewLog.logPreview("bitmap is null");
        }
        imageTextureView = new EffectImageTextureView(context, stickerElementProperties.getImageBitmap());

        if (stickerElementProperties.getFillType() == StickerElementProperties.FILL_IN_TYPE.LOCK_ASPECT_RATIO
                && stickerElementProperties.getImageBitmap() != null) {
            // Read the image bounds to fit it into the element area keeping its aspect ratio
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Compressing to PNG and then decoding with inJustDecodeBounds fills outWidth and
            // outHeight without allocating pixels, so a 200x100 bitmap gives fillIn the source
            // rectangle (0, 0, 200, 100).
            stickerElementProperties.getImageBitmap().compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            // The image size, anchored at the origin, is fitted into the element's layout by
            // FillInLayoutHelper, and the result later gives both the view's size and its position
            // in renderElement.
            fillInLayoutParams = FillInLayoutHelper.fillIn(new ElementLayoutParams(0, 0, imageWidth, imageHeight),
                    elementProperties.getElementLayoutParams());
        }

        if (fillInLayoutParams != null) {
            EffectImageTextureViewUtil.setSizeParams(imageTextureView, fillInLayoutParams);
        } else {
            EffectImageTextureViewUtil.setSizeParams(imageTextureView, elementProperties.getElementLayoutParams());
        }
        EffectImageTextureViewUtil.setInEffect(imageTextureView, elementProperties);
        setInEffectRepeat(imageTextureView);
        EffectImageTextureViewUtil.setImageTransformations(imageTextureView, elementProperties);
        EffectImageTextureViewUtil.setImageParentTransformations(parentLayout, elementProperties);
        // Forwards draw, attach and detach events to elementViewListener, checking it for null on
        // every event because the listener can be unset.
        imageTextureView.setStateListener(new StateListener() {

            @Override
            public void onViewDrawFrame() {
                if (elementViewListener != null) {
                    elementViewListener.onViewDraw();
                }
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

        // elementLoadDelay records how many milliseconds building the view took.
        long endCreationTime = System.currentTimeMillis();
        elementLoadDelay = endCreationTime - startCreationTime;

        // Zero counts as a delay, so an out-effect is scheduled for any value from 0 up.
        if (outEffectDelayMillis >= 0) {
            setOutEffect(imageTextureView);
        }
    }

    @Override
    public Object getExistingState() {
        // Returns a fresh empty object on each call, and restoreSavedState ignores it, so no
        // sticker state is carried through a restore.
        return new Object();
    }

    public long getOutEffectDelayMillis() {
        return outEffectDelayMillis;
    }

    public void setOutEffectDelayMillis(final long outEffectDelayMillis) {
        this.outEffectDelayMillis = outEffectDelayMillis;
    }

    @Override
    protected void restoreSavedState() {

    }

    @Override
    protected void prepareContent() {
        refreshImageView();
    }

    @Override
    protected void renderElement() {
        PreviewLog.logPreview("renderElement");
        // Without fill-in params the view is added with no explicit layout params; otherwise the
        // fitted width and height set its size and the x and y offsets become top and left margins
        // inside the RelativeLayout parent.
        if (fillInLayoutParams == null) {
            parentLayout.addView(imageTextureView);
        } else {
            android.widget.RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                    fillInLayoutParams.getWidth(), fillInLayoutParams.getHeight());
            rl.topMargin = fillInLayoutParams.getY();
            rl.leftMargin = fillInLayoutParams.getX();
            parentLayout.addView(imageTextureView, rl);
        }
    }

    @Override
    protected void removeElement() {
        parentLayout.removeAllViews();
        removeViewFromParent();
    }

    @Override
    protected void updatePlayer(Object updateCotent) {
        // The update must be a File, since any other type throws ClassCastException, and a null
        // update is ignored.
        final File newImageFile = (File) updateCotent;
        if (newImageFile != null) {
            // A no-argument Handler posts to the calling thread's Looper, so this must run on a
            // thread that has one.
            Handler handler = new Handler();
            long runnableDelay = 0;

            // Before the player is attached, the swap waits for the element's start delay; once it
            // is attached, the swap is posted with no delay.
            if (!getPlayerStatus().equals(STATUS.ATTACHED)) {
                runnableDelay = elementProperties.getElementStartDelay();
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The file is stored before updateContent runs, so the properties keep it even
                    // when updateContent does nothing because the player is not ATTACHED.
                    if (newImageFile.getPath() != null) {
                        ((StickerElementProperties) elementProperties).setFile(newImageFile);
                        updateContent();
                    }
                }
            }, runnableDelay);
        }
    }

    public void updateContent() {
        // Only an attached player touches the view, and the in-effect is reapplied before the new
        // image is loaded.
        if (getPlayerStatus().equals(STATUS.ATTACHED)) {
            PreviewLog.logPreview("updated image is ::"
                    + ((StickerElementProperties) elementProperties).getFile().getName());
            EffectImageTextureViewUtil.setInEffect(imageTextureView, elementProperties);
            imageTextureView.updateImage(((StickerElementProperties) elementProperties).getFile());
        }
    }

    public static String GetStickerPath() {
        return STICKER_PATH;
    }

}
