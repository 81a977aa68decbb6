/*
 * Renders a digital clock into a bitmap that is redrawn on every GL frame and handed to the base
 * texture view. Callers build it with a size, format type and time zone, set colours, size,
 * alignment and language, and then call init, which builds the paint and installs the inner
 * renderer. On each frame the renderer reads the zone calendar, shifts it by the daylight-saving
 * hours and fills a localized template from WidgetManager. It then swaps English day names for
 * string resources, wraps the text to 90% of the width and draws it aligned. The bitmap is shared
 * by the view and the renderer, and it is recycled on detach or when a frame fails.
 */
package com.samsung.player.element.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.samsung.mobile.contentcreator.R;
import com.samsung.player.element.image.view.EffectImageTextureView;

import java.io.File;
import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

import app.media.DateTimeUtil;
import app.media.WidgetManager;
import app.media.ClockFormatSources;
import app.media.PreviewLog;
import app.media.TypefaceCache;
import app.media.ColorParser;

public class DigitalClockView extends EffectImageTextureView {
	/**
	 * Static, so every instance shares it, and it is loaded only on the first init.
	 */
	private static Typeface font;
	/**
	 * Only the two sizing constructors set this, width and height, and init needs this context to
	 * load the font.
	 */
	private Context context = null;
	private Paint mPaint = null;
	private Canvas canvas = null;
	private int bgColor = 0;
	private int textColor = Color.WHITE;
	private int fillOpacityValue = 0xFFFFFFFF;
	/**
	 * Stays negative until setTextSize is called, and init scales whatever value is here, so set
	 * it first.
	 */
	private float textSize = -1.0F;
	private String fillColor = null;
	private int width;
	private int height;
	private int timeFormatType;
	private String timeZoneString = null;
	/**
	 * The number of hours added to the zone calendar before formatting.
	 */
	private int daylightSavingTime = 0;

	private static final int TEXT_H_ALIGN_LEFT = 0;
	private static final int TEXT_H_ALIGN_CENTER = 1;
	private static final int TEXT_H_ALIGN_RIGHT = 2;
	private static final int TEXT_V_ALIGN_TOP = 0;
	private static final int TEXT_V_ALIGN_CENTER = 1;
	private static final int TEXT_V_ALIGN_BOTTOM = 2;

	/**
	 * A value of -1 matches no alignment constant, so the text falls back to centred on both axes.
	 */
	private int textHAlign = -1;
	private int textVAlign = -1;
	private String displayLanguageCode;

	private static float maxFontSize = 200.0f;
	private static float pcAuthorFactor = 160.0f;

	private boolean isDebugEnable = true;
	private PreviewLog logger = new PreviewLog(this, isDebugEnable);

	public DigitalClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DigitalClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DigitalClockView(Context context) {
		super(context);
	}

	public DigitalClockView(Context context, File imageFile) {
		super(context, imageFile);
	}

	public DigitalClockView(Context context, int width, int height,
			int timeFormatType, String timeZoneString) {
		this(context);
		// Asks the base view never to stop rendering, and every rendered frame redraws the time.
		setNeverStopRendering(true);
		this.context = context;
		this.width = width;
		this.height = height;
		this.timeFormatType = timeFormatType;
		this.timeZoneString = timeZoneString;
	}

	public DigitalClockView(Context context, int width, int height,
			int timeFormatType, String timeZoneString, int daylightSavingTime) {
		this(context);
		setNeverStopRendering(true);
		this.context = context;
		this.width = width;
		this.height = height;
		this.timeFormatType = timeFormatType;
		this.timeZoneString = timeZoneString;
		this.daylightSavingTime = daylightSavingTime;
	}

	public void setDisplayLanguageCode(String displayLang) {
		this.displayLanguageCode = displayLang;
	}

	@Override
	public void onDetachedFromWindow() {
		cleanUpAllObjects();
		super.onDetachedFromWindow();
	}

	private void cleanUpAllObjects() {
		PreviewLog
				.logPreview("DigitalClockView.cleanUpAllObjects() currentBitmap = "
						+ currentBitmap);
		// The guard makes a second call do nothing, and nulling the field makes getCurrentBitmap
		// allocate a new bitmap.
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
	}

	public void init() {
		if (font == null)
			font = TypefaceCache
					.getFont(this.context, "SamsungSVDMedium_Latin");
		// Resolved only here, so changing fill colour, opacity or text colour after init does not
		// change the drawing.
		bgColor = ColorParser.parseColorWithOpacity(fillColor,
				fillOpacityValue);
		mPaint = new Paint();
		mPaint.setColor(textColor);
		// Scales the requested size by 1.3, so 30 becomes 39, and the renderer also uses the
		// scaled value for the first baseline and the line pitch.
		textSize *= 1.3;
		mPaint.setTextSize(textSize);
		mPaint.setTypeface(font);
		imageRenderer = new DigitalClockRenderer();
		setRenderer(imageRenderer);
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

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public String getFillColor() {
		return fillColor;
	}

	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
	}

	public int getTextHAlign() {
		return textHAlign;
	}

	public void setTextHAlign(int textHAlign) {
		this.textHAlign = textHAlign;
	}

	public int getTextVAlign() {
		return textVAlign;
	}

	public void setTextVAlign(int textVAlign) {
		this.textVAlign = textVAlign;
	}

	class DigitalClockRenderer extends ImageRenderer {

		public DigitalClockRenderer() {
			super();
		}

		private Bitmap getCurrentBitmap() {
			// Allocated lazily at the view's size, and the canvas is dropped so it is rebuilt over
			// the new bitmap rather than a recycled one.
			if (currentBitmap == null) {
				Bitmap.Config conf = Bitmap.Config.ARGB_8888;
				currentBitmap = Bitmap.createBitmap(width, height, conf);
				canvas = null;
			}

			if (canvas == null) {
				canvas = new Canvas(currentBitmap);
			}
			// CLEAR wipes the previous frame's pixels, alpha included, before the background is
			// painted, so a translucent fill does not pile up across frames.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.drawColor(bgColor);

			Calendar cal = getTimeZoneCalendar();
			// Calendar rolls the date too, so adding 1 to 23:30 gives 00:30 on the next day.
			cal.add(Calendar.HOUR, daylightSavingTime);
			String time = getFormattedTime(cal);
			float strWidth = mPaint.measureText(time);
			float dWidth = mPaint.measureText("D");
			// Replaces English day abbreviations still left in the text with localized strings
			// from resources.
			time = checkDay(time);

			// Wrap the text into lines of at most 90% of the view width, breaking at spaces where possible
			int charCt = mPaint.breakText(time, true, (float) (width * 0.9), null);
			String lines = "";
			// With a width of 200 the limit is 180px; each pass cuts the characters that fit,
			// backed up to a space, into one line and loops on the rest.
			while (time.length() > charCt) {
				// At least one character goes to each line, so the loop always moves forward even
				// when one glyph is wider than the limit.
				charCt = Math.max(charCt, 1);
				int lastSpace;
				// lastSpace is the index just after the last space, and a value over 1 means a
				// space past the first character; otherwise the word is split at charCt.
				if ((lastSpace = time.substring(0, charCt).lastIndexOf(" ") + 1) > 1) {
					charCt = lastSpace;
				}
				lines += time.substring(0, charCt) + "\n";
				time = time.substring(charCt);
				charCt = mPaint.breakText(time, true, (float) (width * 0.9), null);
			}
			// The remainder fits, so charCt covers all of it.
			lines += time.substring(0, charCt);
			String[] linesArray = lines.split("\n");

			float x = getXCoordinate();
			// The first baseline sits one scaled text size below the top.
			float y = textSize;

			switch (textVAlign) {
			case TEXT_V_ALIGN_TOP:
				for (int i = 0; i < linesArray.length; i++) {
					canvas.drawText(linesArray[i].trim(), x, y, mPaint);
					y += textSize * 1.1;
				}
				break;
			case TEXT_V_ALIGN_BOTTOM:
				// The last line's baseline sits 0.2 text sizes above the bottom, so with height
				// 200 and size 40 it is at 192, and lines are drawn upward.
				y = (float) (height - (int) textSize * 0.2);
				for (int i = linesArray.length - 1; i >= 0; i--) {
					canvas.drawText(linesArray[i].trim(), x, y, mPaint);
					y -= textSize * 1.1;
				}
				break;
			default:
				// Centres the block, so with height 200, size 40 and two lines the baselines fall
				// at 40 + 100 - 44 = 96 and 140; height / 2 uses integer division.
				y += (float) (height / 2 - (textSize * 1.1 * linesArray.length)
						/ 2.0);
				for (int i = 0; i < linesArray.length; i++) {
					canvas.drawText(linesArray[i].trim(), x, y, mPaint);
					y += textSize * 1.1;
				}
				break;
			}
			return currentBitmap;
		}

		private String checkDay(String time) {
			// Plain substring replacement, so these three-letter sequences are replaced wherever
			// they occur in the text.
			return time
					.replace("Sun", getResources().getString(R.string.COM_SID_SUN))
			.replace("Mon", getResources().getString(R.string.COM_SID_MON))
			.replace("Tue", getResources().getString(R.string.COM_SID_TUE))
			.replace("Wed", getResources().getString(R.string.COM_SID_WED))
			.replace("Thu", getResources().getString(R.string.COM_SID_THU))
			.replace("Fri", getResources().getString(R.string.COM_SID_FRI))
			.replace("Sat", getResources().getString(R.string.COM_SID_SAT));
		}

		private float getXCoordinate() {
			float x;
			// Left keeps the paint's current alignment, which for a new Paint is left; the paint
			// is shared across frames.
			switch (textHAlign) {
			case TEXT_H_ALIGN_LEFT:
				x = 0;
				break;
			case TEXT_H_ALIGN_RIGHT:
				x = width;
				mPaint.setTextAlign(Paint.Align.RIGHT);
				break;
			case TEXT_H_ALIGN_CENTER:
			default:
				x = width / 2;
				mPaint.setTextAlign(Paint.Align.CENTER);
				break;
			}
			return x;
		}

		private float getYCoordinate(float fontSize, int linesCount) {
			float y;
			switch (textVAlign) {
			case TEXT_V_ALIGN_TOP:
				y = (float) (fontSize * 1.1);
				break;
			case TEXT_V_ALIGN_BOTTOM:
				y = (float) (height - fontSize * 1.1 * linesCount);
				break;
			case TEXT_V_ALIGN_CENTER:
			default:
				int modHeight = height / 2;
				y = (float) (modHeight - fontSize * 1.1 * linesCount / 2.0);
				break;
			}
			return y;
		}

		private String getFormattedTime(Calendar cal) {
			// The tables are read from the WidgetManager singleton on each frame, and the
			// exception thrown below when one is missing is caught in onDrawFrame.
			ClockFormatSources formatSources = new ClockFormatSources();
			formatSources.dateFormats = WidgetManager.getInstance().dateFormats.get(
					WidgetManager.WidgetType.DIGITAL_CLOCK_WIDGET);
			formatSources.dateLocalization = WidgetManager.getInstance().dateLocalization;
			formatSources.languageMap = WidgetManager.getInstance().languageMap;
			String languageCode = displayLanguageCode;
			int formatType = timeFormatType;

			if ((formatSources.dateLocalization == null)
					|| (formatSources.dateFormats == null)
					|| (formatSources.languageMap == null)) {
				throw new RuntimeException(
						"Set translation, language and date formatter first");
			}
			// These are the numeric Calendar fields 1 YEAR, 2 MONTH (zero-based), 5 DAY_OF_MONTH,
			// 7 DAY_OF_WEEK, 11 HOUR_OF_DAY, 10 HOUR, 12 MINUTE and 13 SECOND.
			int year = cal.get(1);
			int month = cal.get(2);
			int date = cal.get(5);
			int day = cal.get(7);
			int hour = cal.get(11);
			int hour12 = cal.get(10);
			int minute = cal.get(12);
			int second = cal.get(13);
			// HOUR gives 0 at both noon and midnight, and the 12-hour display shows 12 for it.
			if (hour12 == 0)
				hour12 = 12;

			String language = formatSources.languageMap
					.apply(languageCode);
			// The template is looked up by the mapped language and by the format type as a string.
			String dateTimeFormat = formatSources.dateFormats.transform(
					language, String.valueOf(formatType));

			// An unsupported language falls back to the English template.
			if (dateTimeFormat == null) {
				Log.e(ClockFormatSources.TAG,
						"Selected language is not supported, language = "
								+ language);
				Log.d(ClockFormatSources.TAG,
						"Setting language to default, default language = en");
				language = "en";
				dateTimeFormat = formatSources.dateFormats.transform(
						language, String.valueOf(formatType));
			}

			// Placeholders A to C take the year, the one-based month (index 2 is passed as 3) and
			// the day of month.
			dateTimeFormat = dateTimeFormat
					.replace("<<A>>",
							ClockFormatSources.padTwoDigits(year))
					.replace("<<B>>",
							ClockFormatSources.padTwoDigits(month + 1))
					.replace("<<C>>",
							ClockFormatSources.padTwoDigits(date));

			String dayStr = "";
			switch (day) {
			case Calendar.SUNDAY:
				dayStr = "Sun";
				break;
			case Calendar.MONDAY:
				dayStr = "Mon";
				break;
			case Calendar.TUESDAY:
				dayStr = "Tue";
				break;
			case Calendar.WEDNESDAY:
				dayStr = "Wed";
				break;
			case Calendar.THURSDAY:
				dayStr = "Thu";
				break;
			case Calendar.FRIDAY:
				dayStr = "Fri";
				break;
			case Calendar.SATURDAY:
				dayStr = "Sat";
				break;
			}
			// Looked up by language and lowercase abbreviation, such as sun, and a null result
			// keeps the English form for checkDay to replace.
			String localizedDay = formatSources.dateLocalization.apply(
					language, dayStr.toLowerCase());

			dayStr = localizedDay != null ? localizedDay : dayStr;
			// E is the 24-hour hour, F the 12-hour hour, G the minutes and H the seconds.
			dateTimeFormat = dateTimeFormat
					.replace("<<D>>", dayStr)
					.replace("<<E>>",
							ClockFormatSources.padTwoDigits(hour))
					.replace("<<F>>",
							ClockFormatSources.padTwoDigits(hour12))
					.replace("<<G>>",
							ClockFormatSources.padTwoDigits(minute))
					.replace("<<H>>",
							ClockFormatSources.padTwoDigits(second));
			String amPm = "AM";
			// Hours 0 to 11 are AM and 12 to 23 are PM, localized the same way as the day name.
			if (hour < 12) {
				amPm = "AM";
			} else {
				amPm = "PM";
			}

			String localizedAmPm = formatSources.dateLocalization.apply(
					language, amPm.toLowerCase());
			amPm = localizedAmPm != null ? localizedAmPm : amPm;
			dateTimeFormat = dateTimeFormat.replace(
					"<<I>>", amPm);
			return dateTimeFormat;
		}

		private Calendar getTimeZoneCalendar() {
			return DateTimeUtil.getCalendar(timeZoneString);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			try {
				// Redraws only while attached, and the flag tells the base renderer that the
				// bitmap has new content.
				if (!isDetachedFromWindow()) {
					currentBitmap = getCurrentBitmap();
					isCurrentBitmapChanged = true;
				}
				super.onDrawFrame(gl);
			} catch (Throwable e) {
				logger.logPreview("DigitalClockView.DigitalClockRenderer.onDrawFrame() :: catching exception :: e = "
						+ Log.getStackTraceString(e));
				cleanUpAllObjects();
			}
		}
	}

}
