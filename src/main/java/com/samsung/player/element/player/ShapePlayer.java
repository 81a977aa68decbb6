/*
 * Shows a shape image for one element through an EffectImageTextureView, registering itself with
 * PlayerFactory under the SHAPE type when the class loads. prepareContent builds the view: its
 * size, either fitted to the bitmap's aspect ratio or taken from the element layout, plus its in
 * effect, transformations and optional out effect. renderElement then adds the view to
 * parentLayout, placing it with the fitted size and margins when a fitted layout exists.
 * updatePlayer later swaps in a new image file after a delay, and updateContent applies it only
 * while the player is attached.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.player.element.StateListener;
import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.ShapeElementProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.media.FillInLayoutHelper;
import app.media.PreviewLog;

public class ShapePlayer extends ElementPlayer
{
    private EffectImageTextureView imageTextureView;
    private long outEffectDelayMillis = -1;
    private ElementLayoutParams fillInLayoutParams = null;
    private boolean isDebugEnabled = true;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

    static
    {
        PlayerFactory.registerPlayer(PlayerType.SHAPE, ShapePlayer.class);
    }

    private ShapePlayer(ElementProperties elementProperties, Context context, String uiLocationId)
    {
        super(elementProperties, context, uiLocationId);
    }

    /**
     * Builds players in place of the private constructor, presumably for PlayerFactory.
     */
    static ShapePlayer constructPlayer(ElementProperties elementProperties, Context context, String uiLocationId)
    {
        return new ShapePlayer(elementProperties, context, uiLocationId);
    }

    public void refreshImageView()
    {
        setupImageTextureView();
    }

    /**
     * The local elementProperties shadows the field as its ShapeElementProperties view; the
     * base-typed field is still reached through this.
     */
    private void setupImageTextureView()
    {
        outEffectDelayMillis = elementProperties.getOutEffectDelayMillis();
        long timeStamp = System.currentTimeMillis();
    	ShapeElementProperties elementProperties = (ShapeElementProperties) this.elementProperties;
        
        if(elementProperties.getImageBitmap() == null)
        {
            PreviewLog.logPreview("bitmap is null");
        }
        imageTextureView = new EffectImageTextureView(context, elementProperties.getImageBitmap());

        if (elementProperties.getFillType() == ShapeElementProperties.FILL_IN_TYPE.LOCK_ASPECT_RATIO
                && elementProperties.getImageBitmap() != null)
        {
            // Reads the bitmap's pixel size by encoding it as PNG and decoding only its bounds,
            // then fits that size inside the element layout.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            elementProperties.getImageBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds to true, so the decoder will return null (no bitmap), but the outWidth and Height values will still be set
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
            int bitmapHeight = options.outHeight;
            int bitmapWidth = options.outWidth;
            fillInLayoutParams = FillInLayoutHelper.fillIn(new ElementLayoutParams(0, 0, bitmapWidth, bitmapHeight),
                    this.elementProperties.getElementLayoutParams());
        }
        // The fitted layout stays in the field, and renderElement later uses it for the view's
        // size and margins.
        if (fillInLayoutParams != null)
        {
            EffectImageTextureViewUtil.setSizeParams(imageTextureView, fillInLayoutParams);
        } else
        {
            EffectImageTextureViewUtil.setSizeParams(imageTextureView, this.elementProperties.getElementLayoutParams());
        }
        EffectImageTextureViewUtil.setInEffect(imageTextureView, this.elementProperties);
        setInEffectRepeat(imageTextureView);
        EffectImageTextureViewUtil.setImageTransformations(imageTextureView, this.elementProperties);
        EffectImageTextureViewUtil.setImageParentTransformations(parentLayout, this.elementProperties);

        imageTextureView.setStateListener(new StateListener()
        {
            @Override
            public void onViewDrawFrame()
            {
                if (elementViewListener != null)
                {
                    elementViewListener.onViewDraw();
                }
            }

            @Override
            public void onViewDetached()
            {
                if (elementViewListener != null)
                {
                    elementViewListener.onViewDetached();
                }
            }

            @Override
            public void onViewAttached()
            {
                if (elementViewListener != null)
                {
                    elementViewListener.onViewAttached();
                }
            }
        });
        // Records how many milliseconds the view setup took.
        elementLoadDelay = (System.currentTimeMillis() - timeStamp);
        // A negative delay, the default -1, means no out effect is set.
        if (outEffectDelayMillis >= 0)
        {
            setOutEffect(imageTextureView);
        }
    }

    /**
     * Holds no state to save, so an empty object is returned, and restoreSavedState does nothing.
     */
    @Override
    public Object getExistingState()
    {
        return new Object();
    }
    
	public long getOutEffectDelayMillis()
	{
		return outEffectDelayMillis;
	}
	
	public void setOutEffectDelayMillis(long outEffectDelayMillis)
	{
		this.outEffectDelayMillis = outEffectDelayMillis;
	}

	@Override
	protected void restoreSavedState() {
	}

	@Override
	protected void prepareContent()
	{
    	refreshImageView();
	}

	@Override
	protected void renderElement()
	{
		PreviewLog.logPreview("renderElement");
		if(fillInLayoutParams == null)
		{
	        parentLayout.addView(imageTextureView);			
		}else
		{
		    ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(fillInLayoutParams.getWidth(), fillInLayoutParams.getHeight());
	        params.topMargin = fillInLayoutParams.getY();
	        params.leftMargin = fillInLayoutParams.getX();
	        parentLayout.addView(imageTextureView, params);
		}
	}

	@Override
	protected void removeElement()
	{
		parentLayout.removeAllViews();
		removeViewFromParent();
	}
    
    @Override
    protected void updatePlayer(Object object){
        final File newImageFile = (File) object;
        if (newImageFile != null)
        {
            // Posts to the looper of the calling thread.
            Handler handler = new Handler();
            // Applies at once when already attached; otherwise waits the element's start delay
            // before swapping the file.
            long startDelay = getPlayerStatus().equals(STATUS.ATTACHED) ? 0 : elementProperties.getElementStartDelay();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                if(newImageFile.getPath() != null){
                    ((ShapeElementProperties) elementProperties).setFile(newImageFile);
                    updateContent();
                }
                }
            }, startDelay);
        }
    
    }

    public void updateContent()
    {
        // Before attachment the new file is only stored in the properties; when attached, the in
        // effect is applied again and the image is swapped.
        if (getPlayerStatus().equals(STATUS.ATTACHED))
        {
            PreviewLog.logPreview("updated image is ::"+((ShapeElementProperties)this.elementProperties).getFile().getName());
            EffectImageTextureViewUtil.setInEffect(imageTextureView, elementProperties);
            imageTextureView.updateImage(((ShapeElementProperties)this.elementProperties).getFile());
        }
    }
}
