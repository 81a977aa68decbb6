/*
 * Renders a piece of styled text into an off-screen bitmap on every frame and hands it to the
 * texture view's renderer, either as a static aligned block or as a continuously looping scroll.
 * The constructor runs init, which reads every setting from the LFDElement: font size, colours,
 * speed and the horizontal and vertical alignment. It then installs TextRenderer. On each frame
 * the renderer clears the bitmap, fills it with the background paint and, based on index, calls
 * one of five draw methods. The scroll methods compute their duration lazily from -1 sentinels
 * that setText resets. Drawing and recycling of the shared bitmap both hold bitmapLock.
 */
package com.samsung.player.element.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.samsung.player.element.image.view.EffectImageTextureView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

import app.media.ColorParser;
import app.media.LFDElement;
import app.media.IoUtils;
import app.media.PreviewLog;
import app.media.TypefaceCache;

/**
 * A GL texture view whose image is a text bitmap that is redrawn every frame; the scroll position
 * is derived from wall-clock time rather than from a frame count.
 */
public class AnimatedTextView extends EffectImageTextureView {

	private TextPaint textPaintObj = null;
	private Paint paintobj = null;
	private String text = null;
	private StaticLayout staticLayout = null;
	private float fontSize;
	private Typeface textFontTypeface;
	private int textColorWithOpacity;
	private int width, height;
	/**
	 * Created once on the first static draw and then reused, so its width stays at the view width
	 * measured at that moment.
	 */
	private RectF rect = null;

	private LFDElement pgElement = null;
	private boolean istextChanged = false;
	private float translationX = -1f;
	private float translationY = -1f;
	/**
	 * The time fields and the length fields use -1 to mean "not yet computed" and are recomputed
	 * on the next scroll frame after init or setText.
	 */
	private long initialTime = -1;
	private long currentTime = -1;
	private int bgColorWithOpacity;
	private float totalLength = -1;
	private float textLength = -1;
	/**
	 * Length of one full scroll pass in milliseconds, derived from totalLength, finalSpeed and the
	 * view extent; 0 or -1 means it still has to be computed.
	 */
	private long durationMillis = -1;
	/**
	 * A scaled pace value inversely proportional to the element's textSpeed; larger values give
	 * slower scrolling.
	 */
	private int finalSpeed = 0;
	private int textDisplayDirection = 0;
	private Context context = null;
	private Canvas canvas = null;
	/**
	 * Selects the drawing mode in getCurrentBitmap: 1 left-to-right, 2 right-to-left, 3
	 * top-to-bottom, 4 bottom-to-top, anything else static; init forces it to 0 when the speed is
	 * 0.
	 */
	private int index;
	private boolean isTextVCenter;
	private boolean isTextVTop;
	private boolean isTextVBottom;
	private int vAlignValue;
	private boolean isTextWordWrap;
	/**
	 * viewWidth and viewHeight drive the scroll math and can be changed by setWidth, while width
	 * and height fix the bitmap size.
	 */
	private int viewWidth;
	private int viewHeight;
	private int hAlignValue;
	private boolean isCenter = false;
	private boolean isleft = false;
	private boolean isRight = false;
	private final String DEFAULT_FONT = "NotoSans-Regular";
	private String fontName = DEFAULT_FONT;
	private String textFilePath;
	private static final String LINE_SEPERATOR = "line.separator";
	private static float maxFontSize = 200;
	private static float pcAuthorFactor = 160;
	private static final float DEFAULT_FONT_SIZE = 35;
	private static boolean isDebugEnabled = true;
	private static PreviewLog logger = new PreviewLog();
	/**
	 * Guards currentBitmap and canvas between the render thread in onDrawFrame and the detach path
	 * in cleanUpAllObjects.
	 */
	private final Object bitmapLock = new Object();

	public AnimatedTextView(Context context) {
		super(context);
	}

	public AnimatedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AnimatedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public AnimatedTextView(Context context, File file) {
		super(context, file);

	}

	/**
	 * Main constructor: pgElement must carry mode, textColor, fillColor, textSpeed, direction,
	 * verticalAlign, horizontalAlign and wrap, because init reads them without null checks and
	 * parses the numeric ones as integers.
	 */
	public AnimatedTextView(Context context, String text, LFDElement pgElement, int index, int width, int height,
			String textFilePath) {
		super(context);
		setNeverStopRendering(true);
		this.context = context;
		this.text = text;
		this.pgElement = pgElement;
		this.width = width;
		this.height = height;
		this.viewWidth = width;
		this.viewHeight = height;
		this.index = index;
		this.textFilePath = textFilePath;
		// init has to finish before the renderer is created and installed, so the paints, colours
		// and speed are already set when any frame is drawn through it.
		init();
		imageRenderer = new TextRenderer();
		setRenderer(imageRenderer);
	}

	public AnimatedTextView(Context context, String text, LFDElement pgElement, int index, int width,
			int height) {
		this(context, text, pgElement, index, width, height, null);
	}

	@Override
	public void onDetachedFromWindow() {
		cleanUpAllObjects();
		super.onDetachedFromWindow();
	}

	/**
	 * Nulls the canvas together with the bitmap because the canvas wraps the recycled bitmap;
	 * getCurrentBitmap recreates both the next time a frame is drawn.
	 */
	private void cleanUpAllObjects() {
		PreviewLog.logPreview("AnimatedTextView.cleanUpAllObjects() :: currentBitmap = " + currentBitmap);
		synchronized (bitmapLock) {
			if (currentBitmap != null && !currentBitmap.isRecycled()) {
				currentBitmap.recycle();
				currentBitmap = null;
				canvas = null;
			}
		}
	}

	/**
	 * Strips markup from the new text and resets all timing sentinels, so the next scroll frame
	 * measures the new text and restarts from the entry edge. istextChanged makes the static
	 * layout rebuild. With null input the old text is kept but the scroll still restarts.
	 */
	public void setText(String text) {
		if (text != null) {
			this.text = removeSpecialCharacters(text.trim());
		}
		initialTime = -1;
		currentTime = -1;
		totalLength = -1;
		textLength = -1;
		durationMillis = -1;
		translationX = -1f;
		translationY = -1f;
		istextChanged = true;
		PreviewLog.logPreview("PlayersetTextseted");
	}

	/**
	 * Only the scroll extent changes; the bitmap keeps the size given to the constructor.
	 */
	public void setWidth(int width) {
		this.viewWidth = width;

	}

	/**
	 * Reads the element's properties into paints and flags. The tag checks run on the raw markup
	 * before it is stripped, and the horizontalAlign switch at the end overwrites the alignment
	 * flags taken from the tags.
	 */
	private void init() {
		initialTime = -1;
		currentTime = -1;
		totalLength = -1;
		textLength = -1;
		durationMillis = -1;
		translationX = -1f;
		translationY = -1f;
		paintobj = new Paint();
		textPaintObj = new TextPaint();
		rect = null;
		staticLayout = null;
		// Double quotes become single quotes so that attributes written with either quote style
		// match the single-quoted patterns below, such as the paragraph align tags.
		String replacedText = text.replaceAll("\"", "'");
		PreviewLog.logPreview("LFDTextViewPlayer original Size" + getFontSize(replacedText));
		boolean isTextStriked = getFontBold(replacedText, "<s>");
		boolean isTextBold = getFontBold(replacedText, "<b>");
		boolean isTextItalic = getFontBold(replacedText, "<i>");
		boolean isTextUnderLine = getFontBold(replacedText, "<u>");
		this.isCenter = getFontBold(replacedText, "<p align='center'>");
		this.isleft = getFontBold(replacedText, "<p align='left'>");
		this.isRight = getFontBold(replacedText, "<p align='right'>");
		fontSize = DEFAULT_FONT_SIZE;
		// Default size is 35. When a text file is used and the element has a fontSize, that
		// integer wins; otherwise a view shorter than 35 gets height minus 5, e.g. height 30 gives
		// 25.
		if (textFilePath != null && pgElement.fontSize != null) {
			fontSize = Integer.parseInt(pgElement.fontSize.value.text);
		} else if (fontSize > height) {
			fontSize = height - 5;
		}
		PreviewLog.logPreview("### device properties getFontSize(replaced)  " + getFontSize(replacedText));
		PreviewLog.logPreview("### device properties final value fontSize " + fontSize);
		// Stripping happens before the file read below, so text loaded from textFilePath replaces
		// this value and does not go through removeSpecialCharacters here.
		text = removeSpecialCharacters(text);
		if (pgElement.fontFamily != null)
			fontName = pgElement.fontFamily.value.text;
		if (textFilePath != null) {
			setText();
		}
		if (textFontTypeface == null) {
			textFontTypeface = TypefaceCache.getFont(context, "SamsungSVDMedium_Latin");
		}
		int backgroundOpacity = 100;
		// In mode 0 the fill opacity is optional (default 100) and the text colour gets full
		// opacity; any other mode requires fillOpacity and parses the text colour without an
		// opacity argument.
		if (Integer.parseInt(pgElement.mode.value.text) == 0) {
			if (pgElement.fillOpacity != null)
				backgroundOpacity = Integer.parseInt(pgElement.fillOpacity.value.text);
			textColorWithOpacity = ColorParser.parseColorWithOpacity(pgElement.textColor.value.text, 100);
		} else {
			backgroundOpacity = Integer.parseInt(pgElement.fillOpacity.value.text);
			textColorWithOpacity = ColorParser.parseColor(pgElement.textColor.value.text);
		}
		bgColorWithOpacity = ColorParser.parseColorWithOpacity(pgElement.fillColor.value.text, backgroundOpacity);
		PreviewLog.logPreview("Text Color ++++++>>>>>>>>#############" + pgElement.textColor.value.text);
		PreviewLog.logPreview("Background Color ++++++>>>>>>>>#############" + pgElement.fillColor.value.text);
		PreviewLog.logPreview("Background Alpha ++++++>>>>>>>>#############" + backgroundOpacity);
		textPaintObj.setTextSize(fontSize);
		textPaintObj.setAntiAlias(true);
		textPaintObj.setColor(textColorWithOpacity);
		textPaintObj.setTypeface(textFontTypeface);
		textPaintObj.setUnderlineText(isTextUnderLine);
		paintobj.setTextSize(fontSize);
		paintobj.setAntiAlias(true);
		paintobj.setColor(bgColorWithOpacity);
		paintobj.setTypeface(textFontTypeface);
		PreviewLog.logPreview("AnimatedTextView.init() :: fontSize = " + fontSize + " textFontTypeface = " + textFontTypeface
				+ " isTextBold = " + isTextBold + " isTextItalic = " + isTextItalic + " fontName = " + fontName
				+ " textColorWithOpacity = " + textColorWithOpacity + " textFilePath = " + textFilePath);
		if (isTextBold && isTextItalic) {
			textPaintObj.setTypeface(Typeface.create(textPaintObj.getTypeface(), Typeface.BOLD));
			textPaintObj.setTextSkewX(-0.25f);
		} else if (isTextBold) {
			textPaintObj.setTypeface(Typeface.create(textPaintObj.getTypeface(), Typeface.BOLD));
		} else if (isTextItalic) {
			textPaintObj.setTypeface(Typeface.create(textPaintObj.getTypeface(), Typeface.ITALIC));
			textPaintObj.setTextSkewX(-0.25f);
		}
		textPaintObj.setStrikeThruText(isTextStriked);
		// Example: speed 50 gives 450000 / 50 = 9000, and for index 1 or 2 this becomes 9000 * 17
		// / 10 = 15300. Speed 0 sets index to 0, so the static layout is used and no duration is
		// computed from a zero speed.
		int speed = Integer.parseInt(pgElement.textSpeed.value.text);
		if (speed == 0) {
			finalSpeed = 0;
			index = 0;
		} else {
			finalSpeed = 450000 / speed;
		}
		// horizontal scrolling (right to left, left to right) runs slower
		if (index == 2 || index == 1) {
			finalSpeed = finalSpeed * 17 / 10;
		}
		textDisplayDirection = Integer.parseInt(pgElement.direction.value.text);
		vAlignValue = Integer.parseInt(pgElement.verticalAlign.value.text);
		isTextWordWrap = Boolean.parseBoolean(pgElement.wrap.value.text);
		PreviewLog.logPreview("AnimatedTextView.init() :: speed = " + finalSpeed + " isCenter:" + isCenter + " isleft:" + isleft
				+ " isRight:" + isRight + " bgColor:" + bgColorWithOpacity + " isTextBold:" + isTextBold
				+ " isTextItalic:" + isTextItalic + " textDisplayDirection:" + textDisplayDirection + " vAlignValue:"
				+ vAlignValue + " isTextWordWrap:" + isTextWordWrap);
		// 1 selects centre and 2 selects bottom; any other value, including 0, selects top.
		switch (vAlignValue) {
		case 1:
			isTextVTop = false;
			isTextVCenter = true;
			isTextVBottom = false;
			break;

		case 2:
			isTextVTop = false;
			isTextVCenter = false;
			isTextVBottom = true;
			break;
		default:
			isTextVTop = true;
			isTextVCenter = false;
			isTextVBottom = false;

		}
		// Final horizontal alignment: 0 left, 2 right, and 1 or any unknown value centre.
		hAlignValue = Integer.parseInt(pgElement.horizontalAlign.value.text);
		switch (hAlignValue) {
		case 0:
			isleft = true;
			isCenter = false;
			isRight = false;
			break;
		case 1:
			isleft = false;
			isCenter = true;
			isRight = false;
			break;
		case 2:
			isleft = false;
			isCenter = false;
			isRight = true;
			break;
		default:
			isleft = false;
			isCenter = true;
			isRight = false;
			break;
		}
	}

	/**
	 * Reads the whole file as UTF-8 and appends the platform line separator after every line,
	 * including the last one. On any IO failure the error is logged, the existing text is kept,
	 * and the reader is still closed.
	 */
	private void setText() {

		BufferedReader br = null;
		try {

			String sCurrentLine;

			File file = new File(textFilePath);
			FileInputStream fis = new FileInputStream(file);
			br = new BufferedReader(new InputStreamReader(fis, "UTF8"));
			StringBuilder sb = new StringBuilder();
			while ((sCurrentLine = br.readLine()) != null) {
				sb.append(sCurrentLine);
				sb.append(System.getProperty(LINE_SEPERATOR));
			}
			text = sb.toString();

		} catch (FileNotFoundException e) {
			PreviewLog.logPreview(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			PreviewLog.logPreview(e.getMessage());
		} catch (IOException e) {
			PreviewLog.logPreview(e.getMessage());
		} finally {
			IoUtils.closeQuietly(br);
		}

	}

	/**
	 * Every tag, matched lazily from "<" to the nearest ">", becomes a newline, so paragraph and
	 * break tags turn into line breaks that the scroll methods split on.
	 */
	private String removeSpecialCharacters(String text) {
		text = text.replaceAll("<(.*?)\\>", "\n");
		text = text.replaceAll("&nbsp;", " ");
		text = text.replaceAll("&amp;", "&");
		text = text.replaceAll("&quot;", "'");
		// Several numeric character references are replaced by a literal question mark rather than
		// by the characters they encode.
		text = text.replaceAll("&#xe7;", "?");
		text = text.replaceAll("&#xe3;", "?");
		text = text.replaceAll("&#xf3;", "?");
		text = text.replaceAll("&#xe1;", "?");
		text = text.replaceAll("&#xe9;", "?");
		text = text.replaceAll("&#xed;", "?");
		text = text.replaceAll("&#xea;", "?");
		text = text.replaceAll("&#xc9;", "?");

		return text;
	}

	/**
	 * Greedy word wrap to the view width. For each chunk that fits, it breaks after the last space
	 * in that chunk; if there is none, or the only space is at position 0, it breaks at the fit
	 * limit, cutting mid-word. Doubled newlines are then collapsed.
	 */
	private String splitText() {
		String str = text;
		int curr = 0;
		curr = textPaintObj.breakText(str, true, getWidth(), null);
		String parts = "";
		while (str.length() > curr) {
			// lastIndexOf returns -1 when there is no space, which becomes 0 after the +1 and so
			// falls back to curr.
			int lastIndexOf = str.substring(0, curr).lastIndexOf(" ") + 1;
			int lastIndexOf2 = 0;
			if (lastIndexOf > 1) {
				lastIndexOf2 = lastIndexOf;
			} else {
				lastIndexOf2 = curr;
			}

			parts += str.substring(0, lastIndexOf2) + "\n";
			str = str.substring(lastIndexOf2);
			curr = textPaintObj.breakText(str, true, getWidth(), null);
		}
		parts += str.substring(0, curr);

		return parts.replace("\n\n", "\n");
	}

	/**
	 * Builds the StaticLayout only when needed, because constructing it measures and wraps the
	 * whole text; later frames just redraw the cached layout.
	 */
	private void drawDefaultDirection(Canvas canvas) {
		canvas.save();
		float y = 0;
		if (rect == null) {
			rect = new RectF(0, 0, getWidth(), y);
		}
		// Layout alignments are relative to text direction: ALIGN_NORMAL is left and
		// ALIGN_OPPOSITE is right for left-to-right text.
		if (staticLayout == null || istextChanged) {
			if (isCenter) {

				staticLayout = new StaticLayout(text.trim(), textPaintObj, (int) rect.width(),
						Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
			} else if (isleft) {

				staticLayout = new StaticLayout(text.trim(), textPaintObj, (int) rect.width(),
						Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
			} else if (isRight) {

				staticLayout = new StaticLayout(text.trim(), textPaintObj, (int) rect.width(),
						Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 1.0f, false);
			} else {

				staticLayout = new StaticLayout(text.trim(), textPaintObj, (int) rect.width(),
						Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
			}
			istextChanged = false;
		}

		staticLayout.draw(canvas);
		canvas.restore();

	}

	/**
	 * Scrolls every line together from the right edge to the left. Text enters at x = viewWidth
	 * and leaves once the widest line is fully past x = 0, then the cycle restarts.
	 */
	private void drawRightToLeftDirection(Canvas canvas) {
		canvas.save();
		float xPos = 0;
		float yPos = fontSize;
		String[] tmp = text.split("\n");
		// Line pitch is fontSize * 4 / 3 in integer arithmetic, e.g. 35 gives 140 / 3 = 46.
		int textHeight = (((int) fontSize) << 2) / 3;
		if (durationMillis == -1) {
			textLength = textPaintObj.measureText(tmp[0]);
			for (int i = 0; i < tmp.length; i++) {
				if (textLength < textPaintObj.measureText(tmp[i])) {
					textLength = textPaintObj.measureText(tmp[i]);
				}
			}
			totalLength = textLength + viewWidth;
			durationMillis = (long) ((totalLength * finalSpeed) / (2 * viewWidth));

			PreviewLog.logPreview("### drawRightToLeftDirection textLength" + textLength);
			PreviewLog.logPreview("### drawRightToLeftDirection totalLength" + totalLength);
			PreviewLog.logPreview("### drawRightToLeftDirection durationMillis" + durationMillis + " viewWidth:" + viewWidth
					+ " viewHeight:" + viewHeight + " getHeight:" + getHeight() + " getWidth:" + getWidth());

		}
		// currentTime still holds the previous frame's time here, so the loop restarts on the
		// first frame after one that went past the duration.
		if (initialTime == -1 || (currentTime - initialTime) > durationMillis) {
			initialTime = System.currentTimeMillis();
		}
		currentTime = System.currentTimeMillis();
		// Progress runs from 0 to 1 over the duration: x moves from viewWidth (500) to 500 - 800 =
		// -300, where a 300 px line has just left the view.
		translationX = viewWidth - ((float) (currentTime - initialTime) / durationMillis) * totalLength;
		xPos = translationX;
		// Baselines: top starts at fontSize. Centre uses viewHeight / 2 - lines * pitch / 2 +
		// fontSize in integer division, e.g. height 200, 3 lines, pitch 46 give 100 - 69 + 35 =
		// 66.
		if (isTextVTop) {
			// top alignment

			for (int i = 0; i < tmp.length; i++) {
				canvas.drawText(tmp[i], xPos, yPos, textPaintObj);
				yPos += textHeight;
			}
		} else if (isTextVCenter) {
			// center alignment

			yPos = (float) (viewHeight / 2 - ((tmp.length * textHeight) / 2) + yPos);
			for (int i = 0; i < tmp.length; i++) {
				canvas.drawText(tmp[i], xPos, yPos, textPaintObj);
				yPos += textHeight;
			}
		} else {
			// bottom alignment
			yPos = viewHeight - (int) fontSize / 3;
			// Bottom alignment puts the last line's baseline a third of the font size above the
			// bottom edge and stacks the earlier lines upward in reverse order.
			for (int i = tmp.length - 1; i >= 0; i--) {
				canvas.drawText(tmp[i], xPos, yPos, textPaintObj);
				yPos -= textHeight;
			}
		}

		canvas.restore();
	}

	/**
	 * Mirror of the right-to-left scroll with the same duration math; the text starts just off the
	 * left edge and moves right until it passes viewWidth.
	 */
	private void drawLeftToRightDirection(Canvas canvas) {

		canvas.save();
		float xPos = 0;
		float yPos = fontSize;
		String[] tmp = text.split("\n");
		int textHeight = (((int) fontSize) << 2) / 3;
		if (durationMillis == -1) {
			textLength = textPaintObj.measureText(tmp[0]);
			for (int i = 0; i < tmp.length; i++) {
				if (textLength < textPaintObj.measureText(tmp[i])) {
					textLength = textPaintObj.measureText(tmp[i]);
				}
			}
			totalLength = textLength + viewWidth;
			durationMillis = (long) ((totalLength * finalSpeed) / (2 * viewWidth));
			PreviewLog.logPreview("### drawRightToLeftDirection textLength" + textLength);
			PreviewLog.logPreview("### drawRightToLeftDirection totalLength" + totalLength);
			PreviewLog.logPreview("### drawRightToLeftDirection durationMillis" + durationMillis + " viewWidth:" + viewWidth
					+ " viewHeight:" + viewHeight + " getHeight:" + getHeight() + " getWidth:" + getWidth());

		}

		if (initialTime == -1 || (currentTime - initialTime) > durationMillis) {
			initialTime = System.currentTimeMillis();
		}
		currentTime = System.currentTimeMillis();

		// x runs from -textLength at progress 0 to -textLength + totalLength = viewWidth at
		// progress 1.
		translationX = -textLength + ((float) (currentTime - initialTime) / durationMillis) * totalLength;
		xPos = translationX;
		if (isTextVTop) {
			for (int i = 0; i < tmp.length; i++) {
				canvas.drawText(tmp[i], xPos, yPos, textPaintObj);
				yPos += textHeight;
			}
		} else if (isTextVCenter) {
			// center alignment
			yPos = (float) (viewHeight / 2 - ((tmp.length * textHeight) / 2) + yPos);
			for (int i = 0; i < tmp.length; i++) {
				canvas.drawText(tmp[i], xPos, yPos, textPaintObj);
				yPos += textHeight;
			}

		} else {
			yPos = viewHeight - (int) fontSize / 3;
			for (int i = tmp.length - 1; i >= 0; i--) {
				canvas.drawText(tmp[i], xPos, yPos, textPaintObj);
				yPos -= textHeight;
			}

		}

		canvas.restore();

	}

	/**
	 * Scrolls the text block downward. textLength here is the block height, lines times pitch, and
	 * the duration is scaled by viewHeight instead of viewWidth.
	 */
	private void drawTopToBottomDirection(Canvas canvas) {

		canvas.save();
		float xPos = 0;
		float yPos = 0f;
		String[] tmp = text.split("\n");
		int textHeight = (((int) fontSize) << 2) / 3;
		if (durationMillis == -1) {
			// Example: 3 lines at pitch 46 give 138; with viewHeight 200 the total travel is 138 +
			// 200 + 46 = 384.
			textLength = tmp.length * textHeight;
			totalLength = textLength + viewHeight + textHeight;
			durationMillis = (long) ((totalLength * finalSpeed) / (2 * viewHeight));
			PreviewLog.logPreview("### drawRightToLeftDirection textLength" + textLength);
			PreviewLog.logPreview("### drawRightToLeftDirection totalLength" + totalLength);
			PreviewLog.logPreview("### drawRightToLeftDirection durationMillis" + durationMillis + " viewWidth:" + viewWidth
					+ " viewHeight:" + viewHeight + " getHeight:" + getHeight() + " getWidth:" + getWidth());

		}
		if (initialTime == -1 || (currentTime - initialTime) > durationMillis) {
			initialTime = System.currentTimeMillis();
		}
		currentTime = System.currentTimeMillis();
		// The first baseline moves from -textLength, with the block above the view, down to
		// viewHeight + pitch, where the block is below it.
		translationY = -textLength + ((float) (currentTime - initialTime) / durationMillis) * totalLength;
		yPos = translationY;
		if (isCenter) {
			xPos = viewWidth / 2;
			for (int i = 0; i < tmp.length; i++) {
				// The alignment set here stays on the shared text paint and also applies to later
				// drawing with it.
				textPaintObj.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(tmp[i], xPos, yPos, textPaintObj);
				yPos += textHeight;
			}
		} else if (isRight) {
			xPos = viewWidth;
			for (int i = 0; i < tmp.length; i++) {
				textPaintObj.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(tmp[i], xPos, yPos, textPaintObj);
				yPos += textHeight;
			}
		} else {
			for (int i = 0; i < tmp.length; i++) {
				canvas.drawText(tmp[i], xPos, yPos, textPaintObj);
				yPos += textHeight;
			}
		}
		canvas.restore();
	}

	/**
	 * Scrolls the block upward with the same lengths and duration as the top-to-bottom scroll.
	 */
	private void drawBottomToTopDirection(Canvas canvas) {
		canvas.save();
		float xPos = 0;
		float yPos = 0f;
		String[] tmp = text.split("\n");
		int textHeight = (((int) fontSize) << 2) / 3;
		if (durationMillis == -1) {
			textLength = tmp.length * textHeight;
			totalLength = textLength + viewHeight + textHeight;
			durationMillis = (long) ((totalLength * finalSpeed) / (2 * viewHeight));
			PreviewLog.logPreview("### drawRightToLeftDirection textLength" + textLength);
			PreviewLog.logPreview("### drawRightToLeftDirection totalLength" + totalLength);
			PreviewLog.logPreview("### drawRightToLeftDirection durationMillis" + durationMillis + " viewWidth:" + viewWidth
					+ " viewHeight:" + viewHeight + " getHeight:" + getHeight() + " getWidth:" + getWidth());

		}
		if (initialTime == -1 || (currentTime - initialTime) > durationMillis) {
			initialTime = System.currentTimeMillis();
		}
		currentTime = System.currentTimeMillis();
		// The first baseline starts at viewHeight + pitch, just under the bottom edge, and moves
		// up by totalLength over one pass.
		translationY = viewHeight - ((float) (currentTime - initialTime) / durationMillis) * totalLength + textHeight;
		yPos = translationY;
		if (isCenter) {
			xPos = viewWidth / 2;
			for (int i = 0; i < tmp.length; i++) {
				textPaintObj.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(tmp[i], xPos, yPos, textPaintObj);
				yPos += textHeight;
			}
		} else if (isRight) {
			xPos = viewWidth;
			for (int i = 0; i < tmp.length; i++) {
				textPaintObj.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(tmp[i], xPos, yPos, textPaintObj);
				yPos += textHeight;
			}
		} else {
			for (int i = 0; i < tmp.length; i++) {
				canvas.drawText(tmp[i], xPos, yPos, textPaintObj);
				yPos += textHeight;
			}
		}
		canvas.restore();
	}

	/**
	 * Supplies the superclass renderer with a freshly drawn text bitmap each frame.
	 */
	class TextRenderer extends ImageRenderer {

		public TextRenderer() {
			super();
		}

		/**
		 * Allocates the ARGB_8888 bitmap and its canvas only when missing, at the constructor's
		 * width and height, then reuses them.
		 */
		private Bitmap getCurrentBitmap() {
			if (currentBitmap == null) {
				Bitmap.Config config = Bitmap.Config.ARGB_8888;
				currentBitmap = Bitmap.createBitmap(width, height, config);
			}
			if (canvas == null) {
				canvas = new Canvas(currentBitmap);
			}
			// CLEAR wipes the previous frame, including alpha, before the background paint fills
			// the bitmap, so translucent backgrounds do not build up across frames.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.drawPaint(paintobj);
			// The same index values that init uses to choose the speed multiplier select the draw
			// method here.
			switch (index) {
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
				drawDefaultDirection(canvas);
				break;
			}
			return currentBitmap;
		}

		/**
		 * The whole frame runs under bitmapLock, so a detach cannot recycle the bitmap while it is
		 * being drawn or uploaded.
		 */
		@Override
		public void onDrawFrame(GL10 gl) {
			synchronized (bitmapLock) {
				try {
					// After detach the bitmap is not redrawn, but super.onDrawFrame still runs for
					// the frame.
					if (!isDetachedFromWindow()) {
						currentBitmap = getCurrentBitmap();
						isCurrentBitmapChanged = true;
					}
					super.onDrawFrame(gl);
				} catch (Throwable e) {
					logger.logPreview("AnimatedTextView.TextRenderer.onDrawFrame() ::catching exception :: e = "
							+ android.util.Log.getStackTraceString(e));
					// Any error, including an out-of-memory error, drops the bitmap; the lock is
					// reentrant, so this nested synchronized call does not block. The next frame
					// rebuilds the bitmap and canvas.
					cleanUpAllObjects();
				}
			}
		}
	}

	/**
	 * Returns the number inside the first size='…' attribute, or 12 when there is none; spaces
	 * allowed by the pattern reach parseFloat as they are.
	 */
	private static float getFontSize(String text) {
		float fontSize = 12;
		Pattern fontSizePattern = Pattern.compile("size='[0-9 .]+'");
		Matcher fontSizeMatcher = fontSizePattern.matcher(text);
		if (fontSizeMatcher.find()) {
			String fontSizeWithQuotes = fontSizeMatcher.group();
			Pattern numberPattern = Pattern.compile("[0-9 .]+");
			Matcher numberMatcher = numberPattern.matcher(fontSizeWithQuotes);
			if (numberMatcher.find()) {
				fontSize = Float.parseFloat(numberMatcher.group());
			}
		}
		return fontSize;
	}

	/**
	 * Takes the first single-quoted #hex value and returns it only when it has exactly six digits,
	 * e.g. '#ff0000' gives "#ff0000"; any other length, or no match, gives "#000000".
	 */
	String getFontColor(String text) {
		Pattern pattern = Pattern.compile("'#[0-9a-fA-F]+'");
		Matcher matcher = pattern.matcher(text);
		String matchedString;
		if (matcher.find()) {
			matchedString = matcher.group();
			Pattern p2 = Pattern.compile("[0-9a-fA-F]+");
			Matcher m2 = p2.matcher(matchedString);
			if (m2.find()) {
				matchedString = m2.group();
				if (matchedString != null && matchedString.length() == 6) {
					PreviewLog.logPreview("Condition Success   " + matchedString);
					return "#" + matchedString;
				} else {
					PreviewLog.logPreview("Condition failure default is Black");
					return "#000000";
				}

			}
		}
		PreviewLog.logPreview("Condition failure");
		return "#000000";
	}

	/**
	 * The second argument is compiled as a regular expression, not as a literal string, and the
	 * result reports whether it occurs anywhere in the text; null arguments give false.
	 */
	private static boolean getFontBold(String text, String string) {
		if (text == null || string == null)
			return false;
		Pattern pattern = Pattern.compile(string);
		Matcher matcher = pattern.matcher(text);
		if (matcher.find()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the current display text, after tag stripping or as read from the file.
	 */
	public String getText() {
		return text;
	}

}
