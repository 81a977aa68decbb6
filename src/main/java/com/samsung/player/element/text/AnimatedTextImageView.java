/*
 * Shows a prepared text bitmap as scrolling text on an OpenGL texture view. On each frame the
 * TextRenderer clears one reusable ARGB_8888 bitmap of width by height, draws the text bitmap into
 * it at an offset along the direction chosen by index, and hands the result to the parent
 * renderer. The offset comes from wall-clock time within one pass, whose length is worked out on
 * the first scrolling frame and cached in durationMillis; when a pass ends, the clock restarts.
 * The reusable bitmap is recycled on detach or after a drawing error.
 */
package com.samsung.player.element.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;

import com.samsung.player.element.image.view.EffectImageTextureView;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

import app.media.PreviewLog;
import app.media.LFDElement;

public class AnimatedTextImageView extends EffectImageTextureView {
	private Bitmap textBitmap = null;
	private LFDElement pgElement = null;
	private Paint paintobj = null;
	private float translationX = -1;
	private float translationY = -1;
	private long initialTime = -1;
	private long currentTime = -1;
	/**
	 * totalLength is the distance one pass travels, the text extent plus the view extent, and
	 * textLength is the text extent alone.
	 */
	private float totalLength = -1;
	private float textLength = -1;
	private long durationMillis = -1;
	private int finalSpeed = 0;
	/**
	 * width and height size the frame bitmap, viewWidth is the horizontal scroll distance, and
	 * index picks the direction from 0 to 4.
	 */
	private int viewWidth , index, width, height;
	private String text;

	private Canvas canvas = null;

	private static PreviewLog logger = new PreviewLog();
	private static boolean isDebugEnabled = false;

	public AnimatedTextImageView(Context context) {
		super(context);
	}

	public AnimatedTextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedTextImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimatedTextImageView(Context context, File file) {
		super(context, file);
	}

	public AnimatedTextImageView(Context context, Bitmap textBitmap, LFDElement pgElement, int direction, int width, int height) {
		this(context);

		// Rendering is kept running continuously because the offset changes with time, not in
		// response to events.
		setNeverStopRendering(true);

		this.textBitmap = textBitmap;
		this.pgElement = pgElement;
		this.width = width;
		// Both widths start equal; setWidth later changes only viewWidth, so the bitmap size stays
		// fixed.
		this.viewWidth = width;
		this.height = height;
		this.index = direction;
		// pgElement and its text value must be non-null, or this line throws.
		text = pgElement.textValue.value.text;
		
		// init() creates paintobj, which every drawing path uses, so it runs before the renderer
		// is installed.
		init();

		imageRenderer = new TextRenderer();
		setRenderer(imageRenderer);
	}

	/**
	 * This constructor leaves pgElement and text null and index at 0; width and height come from
	 * textBitmap.
	 */
	public AnimatedTextImageView(Context context, Bitmap textBitmap) {
		// Index stays 0, so frames take the static path, which needs neither text nor viewWidth.
		this(context);
		setNeverStopRendering(true);
		this.textBitmap = textBitmap;
		this.width = textBitmap.getWidth();
		this.height = textBitmap.getHeight();
		init();
		imageRenderer = new TextRenderer();
		setRenderer(imageRenderer);
	}

	@Override
	public void onDetachedFromWindow()
	{
		cleanUpAllObjects();
        super.onDetachedFromWindow();
	}

	/**
	 * After recycling, the field is set to null so that the next getCurrentBitmap call allocates a
	 * new bitmap and a canvas for it.
	 */
	private void cleanUpAllObjects() {
		PreviewLog.logPreview("AnimatedTextImageView.TextRenderer.cleanUpAllObjects() :: called");
		if(currentBitmap != null && !currentBitmap.isRecycled()){
			currentBitmap.recycle();
			currentBitmap = null;
		}
	}

	/**
	 * Once durationMillis is cached, totalLength and the pass length are not recomputed, so a
	 * later call only moves the right-to-left starting point.
	 */
	public void setWidth(int width){

		viewWidth = width;

	}
	private void init() {

		// -1 is the marker the draw methods test to recompute lengths and to restart the clock.
		initialTime = -1;
		currentTime = -1;
		totalLength = -1;
		textLength = -1;
		durationMillis = -1;
		translationX = -1;
		translationY = -1;
		paintobj = new Paint();
		// Text images play only at text speed 0, so they scroll at AnimatedTextView's pace for
		// speed 100 (450000 / 100): about 4.5 s per view width.
		finalSpeed = 4500;
		PreviewLog.logPreview("speed is" + finalSpeed);

	}

	/**
	 * Feeds ImageRenderer a freshly drawn bitmap each frame through currentBitmap, with
	 * isCurrentBitmapChanged set so the parent reloads it.
	 */
	public class TextRenderer extends ImageRenderer {

		@Override
		public void onDrawFrame(GL10 gl) {
			try{
				// Once detached, no new bitmap is drawn, so one that cleanUpAllObjects has just
				// recycled is not recreated; the parent still runs its own frame code.
				if(!isDetachedFromWindow()) {
					currentBitmap = getCurrentBitmap();
					isCurrentBitmapChanged = true;
				}
				super.onDrawFrame(gl);
			}catch(Throwable e){
				// Any Throwable, including a parse error from the vertical paths or running out of
				// memory, is logged, and the frame bitmap is dropped so the next frame starts with
				// a new one.
				logger.logPreview("AnimatedTextImageView.TextRenderer.onDrawFrame() :: catching exception" +
						" :: e = " + Log.getStackTraceString(e));
				cleanUpAllObjects();
			}
		}

		private Bitmap getCurrentBitmap() {
			
			
            // The bitmap and canvas are reused across frames and created only when the bitmap is
            // null, which happens on the first frame or after cleanup.
            if (currentBitmap == null) 
              {
            	   Bitmap.Config textBitmapConfig = Bitmap.Config.ARGB_8888;
            	   currentBitmap = Bitmap.createBitmap(width, height, textBitmapConfig); 
            	   canvas = new Canvas(currentBitmap);
              }
            if(canvas == null){
            	canvas = new Canvas(currentBitmap);
            }
            // Clearing to transparent each frame keeps earlier text positions from being left
            // behind as trails.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		    
		    // index selects the scroll direction of the text
		    switch (index) {
				case 0:
					drawDefaultDirection(canvas);
					break;
				
				case 1:
					drawLeftToRightDirection(canvas);
					break;

				case 2:
					drawRightToLeftDirection(canvas);
					break;

				case 3:
					drawTopToBottomDirection(canvas);
					break;

				case 4:
					drawBottomToTopDirection(canvas);
					break;

				// Unknown index values fall back to the static drawing.
				default:
					PreviewLog.logPreview("AnimatedTextImageView.TextRenderer.getCurrentBitmap() ::" +
							" unknown direction type, switching to direction none");
					drawDefaultDirection(canvas);
			}
			
			return currentBitmap;
		}
	}

	private void drawDefaultDirection(Canvas canvas){
		
		canvas.save();
		canvas.drawBitmap(textBitmap, 0, 0, paintobj);
		canvas.restore();
		
	}
	

	private void drawRightToLeftDirection(Canvas canvas) {

		canvas.save();

		// The pass length is set so the text crosses the view in finalSpeed / 2 ms per view width.
		// For example, with viewWidth 1000 and textLength 500, totalLength is 1500 and
		// durationMillis is 1500 * 4500 / 2000 = 3375. textLength is measured with the default
		// Paint, not taken from the bitmap.
		if (durationMillis == -1) {
			textLength = paintobj.measureText(text);
			
			totalLength = textLength + viewWidth;
			durationMillis = (long) (totalLength * finalSpeed / (viewWidth*2));
			PreviewLog.logPreview("measureText screenWidth " + viewWidth);
			PreviewLog.logPreview("measureText textLength " + textLength);
			PreviewLog.logPreview("measureText totalLength " + totalLength);
		}
		
		currentTime = System.currentTimeMillis();
		// The pass restarts on the first frame or once the elapsed time exceeds durationMillis,
		// which makes the scroll loop.
		if (initialTime == -1 || currentTime - initialTime > durationMillis)
			initialTime = System.currentTimeMillis();

		currentTime = System.currentTimeMillis();

		// The offset runs from viewWidth down to viewWidth - totalLength, for example from 1000 at
		// the start of a pass to -500 at its end.
		translationX = (viewWidth - ((currentTime - initialTime) / (float) durationMillis) * totalLength);

		canvas.translate(translationX, 0);
		
		canvas.drawBitmap(textBitmap, 0, 0, paintobj);
		canvas.restore();
	}

	private void drawLeftToRightDirection(Canvas canvas) {
		
		canvas.save();
		if (durationMillis == -1) {
			textLength = paintobj.measureText(text);
			totalLength = textLength + viewWidth;
			// Same pass length as right to left, so with the same numbers the offset runs from
			// -500 up to 1000 in 3375 ms.
			durationMillis = (long) (((totalLength * finalSpeed))/(viewWidth*2));
			
			PreviewLog.logPreview("drawLeftToRightDirection textLength" + textLength);
			PreviewLog.logPreview("drawLeftToRightDirection totalLength" + totalLength);
			PreviewLog.logPreview("drawLeftToRightDirection durationMillis" + durationMillis);
		}
		currentTime = System.currentTimeMillis();
		if (initialTime == -1 || currentTime - initialTime > durationMillis)
			initialTime = System.currentTimeMillis();

		currentTime = System.currentTimeMillis();
		
		// The offset starts at -textLength and ends at viewWidth. The bitmap is drawn at 0.
		translationX = -textLength + ((currentTime - initialTime) / (float) durationMillis) * totalLength;
		canvas.translate(translationX, 0);
		canvas.drawBitmap(textBitmap, 0 , 0, paintobj);
		
		canvas.restore();

	}

	private void drawTopToBottomDirection(Canvas canvas) {

		canvas.save();
		
		if (durationMillis == -1) {
			// The vertical extent is parsed from the element's duration text instead of being
			// measured, and it is scaled against getHeight(), not the height field. For example,
			// with "200" and a view height of 800, totalLength is 1000 and durationMillis is 1000
			// * 4500 / 1600 = 2812.
			textLength = (float) Integer.parseInt(pgElement.duration.value.text);
			totalLength = textLength + getHeight();
			durationMillis = (long) (totalLength * finalSpeed / (getHeight()*2));
		}
		currentTime = System.currentTimeMillis();
		if (initialTime == -1 || currentTime - initialTime > durationMillis)
			initialTime = System.currentTimeMillis();

		currentTime = System.currentTimeMillis();
    // With those numbers the offset runs from -200 down to 800 over one pass.
    translationY = -(textLength) + (float) ((currentTime - initialTime) / (float) durationMillis) * totalLength;
		canvas.translate(0, translationY);
		canvas.drawBitmap(textBitmap, 0, 0 , paintobj);

		canvas.restore();
	}

	private void drawBottomToTopDirection(Canvas canvas) {

		canvas.save();
		
		if (durationMillis == -1) {
			textLength = (float) Integer.parseInt(pgElement.duration.value.text);
			totalLength = textLength + getHeight();
			durationMillis = (long) (totalLength * finalSpeed / (getHeight()*2));
		}
		currentTime = System.currentTimeMillis();
		if (initialTime == -1 || currentTime - initialTime > durationMillis)
			initialTime = System.currentTimeMillis();

		currentTime = System.currentTimeMillis();
		// This mirrors top to bottom: the offset starts at getHeight() and ends at -textLength,
		// for example from 800 to -200.
		translationY = getHeight() - ((currentTime - initialTime) / (float) durationMillis) * totalLength;
		canvas.translate(0, translationY);
		canvas.drawBitmap(textBitmap, 0, 0, paintobj);

		canvas.restore();
	}

}
