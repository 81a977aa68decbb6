/*
 * Draws RSS news text into an offscreen bitmap on every GL frame, either fixed in place or
 * scrolling in one of four directions, and hands that bitmap to the inherited image texture
 * renderer. The constructor stores the text, direction, bitmap size and element properties.
 * setText loads the title, date and description strings and resets all scroll state. init builds
 * the paints, turns speed into a duration scale and installs the inner renderer, so speed, text
 * size and color must be set before it runs. For each frame the renderer clears the shared bitmap
 * and dispatches on direction: horizontal modes measure total width and draw every entry in one
 * row, while vertical modes measure total height and stack the wrapped lines. Scroll position
 * comes from the wall-clock time elapsed since initialTime, which restarts once the text has fully
 * passed.
 */
package com.samsung.player.element.lfd.rss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;

import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.prop.RssElementProperties;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

import app.media.PreviewLog;
import app.media.TypefaceCache;

public class RSSView extends EffectImageTextureView{
	private TextPaint textPaintObj = null;
	private Paint paintobj = null;
	/**
	 * Wraps currentBitmap. The renderer creates it lazily, and cleanUpAllObjects drops it together
	 * with the bitmap so that a new canvas is built for the next bitmap.
	 */
	private Canvas canvas=null;
	private Context context=null;

	/**
	 * Set in init as 500000 / speed, so a higher speed gives a smaller value and a shorter scroll
	 * cycle.
	 */
	private int finalSpeed=0;
	private int textColor=-1;
	private int fillOpacityValue=-1;
	private int speed=-1;
	/**
	 * Selects the drawing mode in getCurrentBitmap: 0 is fixed, 1 left to right, 2 right to left,
	 * 3 top to bottom, 4 bottom to top; any other value falls back to fixed.
	 */
	private int index; // text direction
	private int width,height;
	private int viewWidth;
	/**
	 * Current scroll offsets. The value -1 means reset, and the next frame recomputes the offset
	 * from the restarted clock.
	 */
	private float translationX=-1;
	private float translationY=-1;
	/**
	 * Distance the text travels in one cycle: textLength plus the view width or height.
	 */
	private float totalLength=-1;
	/**
	 * Cached measured width or height of the content. Each frame it is compared with a fresh
	 * measurement, so changed content recomputes totalLength and durationMillis.
	 */
	private float textLength=-1;
	private float textSize=-1;
	/**
	 * Read from getNewsDisplayOption in setText. Type 1 alternates title and date entries, type 2
	 * alternates title and description, type 3 cycles title, date and description, and any other
	 * value treats every entry as a title.
	 */
	private int displayType=-1;
	private int bgColor;
	/**
	 * Baseline y shared by all draw helpers. drawTextLineFeed advances it per wrapped line, and
	 * callers add the gap between entries.
	 */
	private float top=-1;
	/**
	 * Horizontal anchor chosen by the alignment in drawTextLineFeed.
	 */
	private float left=0;
	private long durationMillis=-1;
	private long initialTime=-1;
	private long currentTime=-1;
	
  //for generic text 
	private String text=null;
	private String titleText=null;
	private String descrText=null;
	private String dateText=null; 
	private static final String TEMP_TEST="fafafafasfjas;\n"+
			"faflafl;afj;a\n"+
			"fskfafjas;\n";
    /**
     * Static, so the typeface is looked up once and shared by every instance.
     */
    private static Typeface font; 

	/**
	 * getTotalHeight rewrites this with each entry's vertical start offset, and the vertical
	 * scroll methods add translationY to every slot on each frame.
	 */
	private float []text3Position=new float[60];
	
	private boolean isDebugEnabled = false;
	private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
	
	/**
	 * When true, the constructor replaces the given text with TEMP_TEST.
	 */
	private boolean isTempText = false;
	
	private RssElementProperties rssElementProperties = null;
	
	public RSSView(Context context) {
		super(context);
		
	}
	
	public RSSView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	public RSSView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
	}
	
	public RSSView(Context context, File file) {
		super(context, file);

	}
	
	public RSSView(Context context, String text, int direction, int width,int height,RssElementProperties rssElementProperties) {
		super(context);
		// Keeps frames rendering continuously, so the scroll keeps animating without explicit
		// redraw requests.
		setNeverStopRendering(true);
		this.text=text;
		
		if(isTempText){
			this.text=TEMP_TEST;
		}

		this.context=context;
		// The same string seeds title, date and description, so the fixed mode has something to
		// draw before setText is called.
		this.titleText=text;
		this.dateText=text;
		this.descrText=text;
		this.width=width;
		this.height=height;
		this.viewWidth = width;
		index =  direction;
		this.rssElementProperties = rssElementProperties;
		
	}
	
	@Override
	public void onDetachedFromWindow(){
		// Releases the bitmap before the superclass handles detachment.
		cleanUpAllObjects();
		super.onDetachedFromWindow();
	}
	
	private void cleanUpAllObjects(){
		PreviewLog.logPreview("RSSView.cleanUpAllObjects() :: currentBitmap = "+currentBitmap);
		// Runs only if the bitmap is still live, so repeated calls do nothing. The renderer
		// recreates the bitmap and canvas on the next attached frame.
		if(currentBitmap != null && !currentBitmap.isRecycled()){
			currentBitmap.recycle();
			currentBitmap = null;
			canvas = null;
		}
	}
	
	
	public void setText(String title, String titleText, String dateText, String descrText) {
		// A null title leaves the scrolling text unchanged. The other three strings are trimmed,
		// so they must be non-null.
		if(title != null) {
			this.text=title.trim();
		}
		this.titleText=titleText.trim();
		this.dateText=dateText.trim();
		this.descrText=descrText.trim();
		// Reads the display option here, so rssElementProperties must already have been supplied
		// through the constructor.
		displayType=rssElementProperties.getNewsDisplayOption();
		// Setting every timing value back to -1 makes the next frame remeasure and restart the
		// scroll from its starting edge.
		initialTime=-1;
		currentTime=-1;
		totalLength=-1;
		textLength=-1;
		durationMillis=-1;
		translationX=-1;
		translationY=-1;
        PreviewLog.logPreview("PlayersetTextseted");
	}

	public void setWidth(int width){
		viewWidth = width;
	}
	
	public void init(){
	    initialTime=-1;
	    currentTime=-1;
	    totalLength=-1;
	    textLength=-1;
	    durationMillis=-1;
	    translationX=-1;
	    translationY=-1;
		paintobj = new Paint();
		textPaintObj= new TextPaint();
        PreviewLog.logPreview("Rss SurfaceView textSize"+textSize);

		// A speed of 0 is clamped to 1 so the division cannot fail. For example, speed 5 gives
		// finalSpeed 100000 and speed 1 gives 500000.
		if(speed==0){
			speed=1;
		}
		finalSpeed=500000/speed;
        PreviewLog.logPreview("RssSurfaceView speed is"+finalSpeed);

        
        if(font==null){
        	font=TypefaceCache.getFont(context, "SamsungSVDMedium_Latin");
        }
        
        paintobj.setTypeface(font);
        textPaintObj.setTypeface(font);
        
		textPaintObj.setTextSize(textSize);
		textPaintObj.setColor(textColor);
		paintobj.setTextSize(textSize);
		paintobj.setColor(textColor);

		// Installed last, because the renderer draws with the paints and font set above.
		imageRenderer = new RSSViewRenderer();
		setRenderer(imageRenderer);
	}
	
	
	/**
	 * Wraps text to the view width and draws each line at top with the requested alignment. top
	 * grows by 4/3 of textSize between lines but not after the last one. An empty string draws
	 * nothing and leaves top unchanged.
	 */
	private void drawTextLineFeed(String text,String align,float textSize,int textColor){

		if(!text.equals("")){
			switch (align) {
			case "right":
				textPaintObj.setTextAlign(Paint.Align.RIGHT);
				left=getWidth();
				break;
			case "center":
				textPaintObj.setTextAlign(Paint.Align.CENTER);
				left=getWidth()/2;
				break;
			case "left":
				textPaintObj.setTextAlign(Paint.Align.LEFT);
				left=0;
				break;

			default:
				textPaintObj.setTextAlign(Paint.Align.CENTER);
				left=getWidth()/2;
				break;
			}
			textPaintObj.setTextSize(textSize);
			textPaintObj.setColor(textColor);
			// Number of leading characters that fit within the view width.
			int numChars = textPaintObj.breakText(text, true , getWidth(), null);
			String drawThisLine = "";
			/*
			 * while text length is greater than area
			 */
			while(text.length()>(numChars)){
				// Forcing at least one character keeps the loop advancing even when a single glyph
				// is wider than the view.
				if(numChars < 1) {
				numChars = 1;
				}
				// Backs the break up to just after the last space in the fitting prefix. For
				// "hello world foo" with 13 characters fitting, the last space is at index 11, so
				// the line becomes "hello world " and "foo" remains. A space at index 0 does not
				// count.
				int nextSpace = (text.substring(0, numChars)).lastIndexOf(" ")+1;
				if(nextSpace > 1) {
				numChars = nextSpace;
				}
				drawThisLine = drawThisLine+ text.substring(0, numChars) + "\n";

				text = text.substring(numChars);
				numChars = textPaintObj.breakText(text, true , getWidth(), null);
			}
			drawThisLine = drawThisLine+ text.substring(0, numChars);
			String[] split = drawThisLine.split("\n");
			for (int i = 0; i < split.length; i++) {
				// Lines more than 500 px outside the view's vertical range are skipped, but top
				// still advances.
				if(top>=-(getHeight()+500) && top< (getHeight()+500))
				{
					canvas.drawText(split[i], left,top, textPaintObj);
				}
				if (i!=split.length-1) {
					top+=(textSize*4/3);
				}
			}
            
		}
	}
	
	
	/**
	 * Sums the entry widths using the same font-size cycle as drawVertical. For example, with
	 * displayType 3, entry 4 gives 4 % 3 = 1 and is measured at the date size.
	 */
	private float getTotalWidth(String words[]) {
		float totalWidth=0;
		for(int i1=0;i1<words.length;i1++){
			if(displayType==3){
				if(i1%3==0){
				  paintobj.setTextSize(rssElementProperties.getTitleFontSize());
				}else if(i1%3==1){
				  paintobj.setTextSize(rssElementProperties.getDateFontSize());
				}else{
				  paintobj.setTextSize(rssElementProperties.getDescFontSize());

				}
			}else if(displayType==2){
				if(i1%2!=0){
				  paintobj.setTextSize(rssElementProperties.getDescFontSize());
				}else{
				  paintobj.setTextSize(rssElementProperties.getTitleFontSize());

				}
			}else if(displayType==1){
				if(i1%2!=0){
				  paintobj.setTextSize(rssElementProperties.getDateFontSize());
				}else{
				  paintobj.setTextSize(rssElementProperties.getTitleFontSize());
				}
			}else{
              paintobj.setTextSize(rssElementProperties.getTitleFontSize());
			}
			totalWidth+=paintobj.measureText(words[i1]);

		}
		return totalWidth;
	}
	
	
	
	/**
	 * Lays every entry on one baseline, left to right, starting at translationX and advancing x by
	 * each measured width. Description entries go through drawVerDesc.
	 */
	private void drawVertical(String words[],float translationX) {
	    // The baseline is the largest of the three font sizes, so the tallest text stays inside
	    // the bitmap.
	    top=rssElementProperties.getTitleFontSize();
	    if(top<rssElementProperties.getDateFontSize()){
	    	top=rssElementProperties.getDateFontSize();
	    }
	    if(top<rssElementProperties.getDescFontSize()){
	    	top=rssElementProperties.getDescFontSize();
	    }
		for(int i1=0;i1<words.length;i1++){
			if(displayType==3){
					if(i1%3==0){
					    paintobj.setTextSize(rssElementProperties.getTitleFontSize());
						paintobj.setColor(rssElementProperties.getTitleColor());
                        // Text more than five view widths off-screen is not drawn, but x still
                        // advances so later entries keep their place.
                        if(translationX>=-(getWidth() * 5) && translationX<=getWidth()*5){
						  canvas.drawText(words[i1], translationX, top, paintobj);
                        }
						translationX+=paintobj.measureText(words[i1]);
					}else if(i1%3==1){
					    paintobj.setTextSize(rssElementProperties.getDateFontSize());
						paintobj.setColor(rssElementProperties.getDateColor());
                        if(translationX>=-(getWidth() * 5) && translationX<=getWidth()*5){
						  canvas.drawText(words[i1], translationX, top, paintobj);
                        }
						translationX+=paintobj.measureText(words[i1]);
					}else{
					    paintobj.setTextSize(rssElementProperties.getDescFontSize());
						paintobj.setColor(rssElementProperties.getDescColor());

						translationX=drawVerDesc(words[i1],translationX);
					}
			}else if(displayType==2){
				if(i1%2==0){
				    paintobj.setTextSize(rssElementProperties.getTitleFontSize());
					paintobj.setColor(rssElementProperties.getTitleColor());
                    if(translationX>=-(getWidth() * 5) && translationX<=getWidth()*5){
					  canvas.drawText(words[i1], translationX, top, paintobj);
                    }
					translationX+=paintobj.measureText(words[i1]);
				}else{
					paintobj.setTextSize(rssElementProperties.getDescFontSize());
					paintobj.setColor(rssElementProperties.getDescColor());
					translationX=drawVerDesc(words[i1],translationX);

				}
			}else if(displayType==1){
				if(i1%2==0){
					paintobj.setTextSize(rssElementProperties.getTitleFontSize());
					paintobj.setColor(rssElementProperties.getTitleColor());
				}else{
					 paintobj.setTextSize(rssElementProperties.getDateFontSize());
					paintobj.setColor(rssElementProperties.getDateColor());
				}
                 if(translationX>=-(getWidth() * 5) && translationX<=getWidth()*5){
				  canvas.drawText(words[i1], translationX, top, paintobj);
                 }
				  translationX+=paintobj.measureText(words[i1]);
			}else{
				paintobj.setTextSize(rssElementProperties.getTitleFontSize());
				paintobj.setColor(rssElementProperties.getTitleColor());
                  if(translationX>=-(getWidth() * 5) && translationX<=getWidth()*5){
					  canvas.drawText(words[i1], translationX, top, paintobj);
                  }
				translationX+=paintobj.measureText(words[i1]);
			}
		}
	}
	
	/**
	 * Splits text at the same wrap points as drawTextLineFeed but places the pieces end to end on
	 * the current baseline. It returns the x position after the last piece. Trailing spaces stay
	 * in each piece, so the spacing between words is kept.
	 */
	private float drawVerDesc(String text ,float translationX){
		int numChars = paintobj.breakText(text, true , getWidth(), null);
		String drawThisLine = "";

		while(text.length()>(numChars)){
			if(numChars < 1) {
			numChars = 1;
			}
			int nextSpace = (text.substring(0, numChars)).lastIndexOf(" ")+1;
			if(nextSpace > 1) {
			numChars = nextSpace;
			}
			drawThisLine = drawThisLine+ text.substring(0, numChars) + "\n";
			text = text.substring(numChars);
			numChars = paintobj.breakText(text, true , getWidth(), null);
		}
		drawThisLine = drawThisLine+ text.substring(0, numChars);
		String[] split=drawThisLine.split("\n");
		for(int i=0;i<split.length;i++){
            // This culling margin is ten view widths, wider than the five used in drawVertical.
            if(translationX>=-(getWidth() * 10) && translationX<=getWidth()*10){
			  canvas.drawText(split[i], translationX, top, paintobj);
            }
			translationX+=paintobj.measureText(split[i]);
		}
		return translationX;
	}
	
	
	/**
	 * Measures the vertical extent of all entries using the same per-type spacing as drawHorizon,
	 * including extra lines from wrapping. The result sets the vertical scroll distance.
	 * text3Position holds one start offset per entry; only the first 60 entries are recorded.
	 */
	private float getTotalHeight(String []words) {
		float totalWidth=0;
		float textSize=0;
		for(int i1=0;i1<words.length;i1++){
			if(i1<text3Position.length){
				text3Position[i1]=totalWidth;
			}
			if(displayType==3){
				if(i1%3==0){
					   textSize=rssElementProperties.getTitleFontSize();
					   // Each entry adds 4/3 of its own size plus the next entry's size. For
					   // example, title 30 and date 20 add (30 + 20) * 4/3 ≈ 66.7.
					   totalWidth+=((rssElementProperties.getTitleFontSize()+rssElementProperties.getDateFontSize())*4/3);
				}else if(i1%3==1){
					   textSize=rssElementProperties.getDateFontSize();
					   totalWidth+=((rssElementProperties.getDateFontSize()+rssElementProperties.getDescFontSize())*4/3);
				}else{
				  	   textSize=rssElementProperties.getDescFontSize();
					   totalWidth+=(rssElementProperties.getDescFontSize()+rssElementProperties.getTitleFontSize())*4/3;

				}
			}else if(displayType==2){
				if(i1%2!=0){
					   textSize=rssElementProperties.getDescFontSize();
				}else{
					   textSize=rssElementProperties.getTitleFontSize();
				}
				  totalWidth+=((rssElementProperties.getTitleFontSize()+rssElementProperties.getDescFontSize())*4/3);

			}else if(displayType==1){
				if(i1%2!=0){
					   textSize=rssElementProperties.getDateFontSize();
				}else{
					   textSize=rssElementProperties.getTitleFontSize();
				}
				totalWidth+=((rssElementProperties.getTitleFontSize()+rssElementProperties.getDateFontSize())*4/3);

			}else{
				textSize=rssElementProperties.getTitleFontSize();
				  // For a title-only entry, 8/3 of the title size equals two line heights.
				  totalWidth+=(rssElementProperties.getTitleFontSize()*8.0F/3.0F);
			}
			textPaintObj.setTextSize(textSize);
			String word=words[i1];
			int numChars = textPaintObj.breakText(word, true , getWidth(), null);
			String drawThisLine = "";
			while(word.length()>(numChars)){
				if(numChars < 1) {
				numChars = 1;
				}
				int nextSpace = (word.substring(0, numChars)).lastIndexOf(" ")+1;
				if(nextSpace > 1) {
				numChars = nextSpace;
				}
				drawThisLine = drawThisLine+ word.substring(0, numChars) + "\n";
				word = word.substring(numChars);
				numChars = textPaintObj.breakText(word, true , getWidth(), null);
			}
			drawThisLine = drawThisLine+ word.substring(0, numChars);
			String split[]=drawThisLine.split("\n");
			// Each wrapped line after the first adds another 4/3 of the entry's text size,
			// matching the line advance in drawTextLineFeed.
			for(int i=0;i<split.length;i++){
				if(i!=split.length-1){
					totalWidth+=(textSize*4/3);
				}
			}
           
		}
		return totalWidth;
	}
	
	/**
	 * Stacks the entries downward from the current top, each wrapped through drawTextLineFeed,
	 * then adds a gap based on the font sizes of neighboring entry types.
	 */
	private void drawHorizon(String words[]) {
		for(int i1=0;i1<words.length;i1++){
			if(displayType==3){
				if(i1%3==0){
					drawTextLineFeed(words[i1], rssElementProperties.getTitleHAlign(), rssElementProperties.getTitleFontSize(),rssElementProperties.getTitleColor());
					top+=((rssElementProperties.getTitleFontSize()+rssElementProperties.getDescFontSize())*4/3);
				}else if(i1%3==1){
					drawTextLineFeed(words[i1], rssElementProperties.getDateHAlign(), rssElementProperties.getDateFontSize(),rssElementProperties.getDateColor());
					top+=((rssElementProperties.getTitleFontSize()+rssElementProperties.getDateFontSize())*4/3);
				}else{
					drawTextLineFeed(words[i1], rssElementProperties.getDescHAlign(), rssElementProperties.getDescFontSize(),rssElementProperties.getDescColor());
					top+=((rssElementProperties.getDescFontSize()+rssElementProperties.getDateFontSize())*4/3);
				}
			}else if(displayType==2){
				if(i1%2==0){
					drawTextLineFeed(words[i1], rssElementProperties.getTitleHAlign(), rssElementProperties.getTitleFontSize(),rssElementProperties.getTitleColor());
				}else{
					drawTextLineFeed(words[i1], rssElementProperties.getDescHAlign(), rssElementProperties.getDescFontSize(),rssElementProperties.getDescColor());
				}
				top+=((rssElementProperties.getTitleFontSize()+rssElementProperties.getDescFontSize())*4/3);
			}else if(displayType==1){
				if(i1%2==0){
					drawTextLineFeed(words[i1], rssElementProperties.getTitleHAlign(), rssElementProperties.getTitleFontSize(),rssElementProperties.getTitleColor());
				}else{
					drawTextLineFeed(words[i1], rssElementProperties.getDateHAlign(), rssElementProperties.getDateFontSize(),rssElementProperties.getDateColor());
				}
				top+=((rssElementProperties.getTitleFontSize()+rssElementProperties.getDateFontSize())*4/3);
			}else{
				drawTextLineFeed(words[i1], rssElementProperties.getTitleHAlign(), rssElementProperties.getTitleFontSize(),rssElementProperties.getTitleColor());
				top+=(rssElementProperties.getTitleFontSize()*8.0F/3.0F);
			}
		}
	}
	
	
	/**
	 * Produces the frame bitmap for the inherited texture renderer, drawing with the outer view's
	 * paints, text and scroll state.
	 */
	public class RSSViewRenderer extends ImageRenderer{
		
		private Bitmap getCurrentBitmap() {

			if (currentBitmap == null) {
				Bitmap.Config config = Bitmap.Config.ARGB_8888;
				// Sized from the constructor's width and height, not the view's current size, and
				// reused across frames until cleanUpAllObjects releases it.
				currentBitmap = Bitmap.createBitmap(width, height, config);
				
			}
			
			if (canvas == null) {
				canvas = new Canvas(currentBitmap);
			}

			canvas.save();

			// Clearing to transparent before filling with bgColor keeps a translucent background
			// from building up over successive frames.
			canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		    canvas.drawColor(bgColor);
		    textPaintObj.setAntiAlias(true);
		    paintobj.setAntiAlias(true);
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
			default:
				logger.logPreview("RSSView.RSSViewRenderer.getCurrentBitmap() :: unknown text direction = "+index+", switching to direction none" );
				drawDefaultDirection(canvas);
				break;
			}

			canvas.restore();

			return currentBitmap;

		}
		@Override
		public void onDrawFrame(GL10 gl) {
			try{
				// The bitmap is redrawn only while attached, and the flag tells the superclass to
				// use the new content.
				if(!isDetachedFromWindow()){
					currentBitmap = getCurrentBitmap();
					isCurrentBitmapChanged = true;
				}
				super.onDrawFrame(gl);
			}catch(Throwable e){
				logger.logPreview("RSSView.RSSViewRenderer.onDrawFrame() :: catching exception :: e = "+Log.getStackTraceString(e));
				// Any failure is logged and the bitmap released. The next attached frame allocates
				// a fresh bitmap and canvas.
				cleanUpAllObjects();
			}
		}
	}
	
	
	/**
	 * Draws fixed text: the title first, with the date and description below it depending on
	 * displayType. For example, title 30 and date 20 put the date baseline at 30 + (30 + 20) * 4/3
	 * ≈ 96.7, plus any extra lines from wrapping the title.
	 */
	private void drawDefaultDirection(Canvas canvas) {
	    top=rssElementProperties.getTitleFontSize();
		drawTextLineFeed(titleText,rssElementProperties.getTitleHAlign(),rssElementProperties.getTitleFontSize(),rssElementProperties.getTitleColor());
		if(displayType==1||displayType==3){
			top+=((rssElementProperties.getTitleFontSize()+rssElementProperties.getDateFontSize())*4/3);
			drawTextLineFeed(dateText,rssElementProperties.getDateHAlign(),rssElementProperties.getDateFontSize(),rssElementProperties.getDateColor());

		}
		if(displayType==2||displayType==3){
			top+=((rssElementProperties.getDescFontSize()+rssElementProperties.getDateFontSize())*4/3);
			drawTextLineFeed(descrText,rssElementProperties.getDescHAlign(),rssElementProperties.getDescFontSize(),rssElementProperties.getDescColor());

		}
		
		
	}

	private void drawRightToLeftDirection(Canvas canvas) {
		String words[]=text.split("\n");
		// getTotalWidth runs on every frame inside this comparison, so changes in content or font
		// size are picked up.
		if(textLength!=getTotalWidth(words)){
			textLength=getTotalWidth(words);
			totalLength=textLength+getWidth();
			// For example, width 1000 and textLength 2000 give totalLength 3000. With finalSpeed
			// 100000, durationMillis = 3000 * 100000 / 2000 = 150000 ms.
			durationMillis=(long) (totalLength*finalSpeed/(getWidth()*2));
		}
		if(initialTime==-1){
			initialTime=System.currentTimeMillis();
		}
		currentTime=System.currentTimeMillis();
		// Fraction of the cycle elapsed times the travel distance. Past the full duration the
		// value keeps growing until the reset below.
		float currentPosition=(float)((currentTime-initialTime)/(float)durationMillis)*totalLength;
		translationX=getWidth()-currentPosition;
		// Once the text is more than totalLength past the left edge, it restarts at the right edge
		// and the clock restarts.
		if(translationX<-totalLength){
			translationX=getWidth();
			initialTime=System.currentTimeMillis();
		}
		drawVertical(words, translationX);
	}


	private void drawLeftToRightDirection(Canvas canvas) {
		String words[]=text.split("\n");
		if(textLength!=getTotalWidth(words)){
			textLength=getTotalWidth(words);
			totalLength=textLength+getWidth();
			durationMillis=(long) (totalLength*finalSpeed/(getWidth()*2));
		}
		if(initialTime==-1){
			initialTime=System.currentTimeMillis();
		}
		currentTime=System.currentTimeMillis();
		float currentPosition=(float)((currentTime-initialTime)/(float)durationMillis)*totalLength;
		
		// Starts with the text's right end at x = 0, so the text enters from the left.
		translationX=-textLength+currentPosition;
		if(translationX>getWidth()){
			// The reset puts the text a full totalLength left of the view, which adds a gap before
			// it re-enters.
			translationX=-totalLength;
			initialTime=System.currentTimeMillis();
		}
		drawVertical(words, translationX);
	}
	
	
  private void drawTopToBottomDirection(Canvas canvas) {
	  String words[]=text.split("\n");
	  if(textLength!=getTotalHeight(words)){
		  textLength=getTotalHeight(words);
		  totalLength=textLength+getHeight();
		  durationMillis=(long) (totalLength*finalSpeed/(getHeight()*2));
	  }
	  if(initialTime==-1){
		  initialTime=System.currentTimeMillis();
	  }
	  currentTime=System.currentTimeMillis();
		
	    // Vertical modes scale progress by textLength rather than totalLength.
	    float currentPosition=(float)((currentTime-initialTime)/(float)durationMillis)*textLength;
		translationY=-textLength+currentPosition;
		if(translationY>getHeight()){
			translationY=-totalLength;
			initialTime=System.currentTimeMillis();
		}
		// drawHorizon begins stacking from this scrolled baseline.
		top=translationY;
		for(int i1=0;i1<text3Position.length;i1++){
			text3Position[i1]+=translationY;
		}
		drawHorizon(words);
	}
    
private void drawBottomToTopDirection(Canvas canvas) {
	  String words[]=text.split("\n");
	  if(textLength!=getTotalHeight(words)){
		  textLength=getTotalHeight(words);
		  totalLength=textLength+getHeight();
		  durationMillis=(long) (totalLength*finalSpeed/(getHeight()*2));
	  }
	  if(initialTime==-1){
		  initialTime=System.currentTimeMillis();
	  }
	  currentTime=System.currentTimeMillis();
	  float currentPosition=(float)((currentTime-initialTime)/(float)durationMillis)*textLength;

		// Starts at the bottom edge and moves upward as time passes.
		translationY=getHeight()-currentPosition;
		// Restarts at the bottom edge once the text is more than a view height plus textLength
		// above it.
		if(translationY<-(getHeight()+textLength)){
			translationY=getHeight();
			initialTime=System.currentTimeMillis();
		}
		top=translationY;
		for(int i1=0;i1<text3Position.length;i1++){
			text3Position[i1]+=translationY;
		}		
		drawHorizon(words);
	}
	public long getInitialTime() {
		return initialTime;
	}


	/**
	 * Setting -1 makes the next scrolling frame restart timing from the current time.
	 */
	public void setInitialTime(long initialTime) {
		this.initialTime = initialTime;
	}
    public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public int getFillOpacityValue() {
		return fillOpacityValue;
	}
	public void setFillOpacityValue(int fillOpacityValue) {
		this.fillOpacityValue = fillOpacityValue;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public float getTextSize() {
		return textSize;
	}
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	public int getBgColor() {
		return bgColor;
	}
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

}
