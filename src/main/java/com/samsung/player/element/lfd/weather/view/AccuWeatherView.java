/*
 * Renders a weather widget into an offscreen ARGB bitmap, which the parent texture view then shows
 * as an image. There are three layouts: a portrait hourly forecast (layout type 0), a landscape
 * view of today (type 1), and a wide strip with the current weather plus six day columns (type 2).
 * Every position and size is given in a fixed model space and converted to real bitmap pixels
 * through the helper's actual-width and actual-height methods. The inner renderer rebuilds the
 * bitmap on the GL thread whenever the shared changed flag is set. That flag is set by callers and
 * by a once-a-minute timer, and the properties object is the state both threads read.
 */
package com.samsung.player.element.lfd.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.samsung.mobile.contentcreator.R;
import com.samsung.player.element.image.view.EffectImageTextureView;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

import app.media.BitmapDecoder;
import app.media.DateTimeUtil;
import app.media.PreviewLog;
import app.media.TypefaceCache;

/**
 * Holds the weather data, a change flag and a helper. The drawing itself is done by the inner
 * renderer, which the properties constructor installs.
 */
public class AccuWeatherView extends EffectImageTextureView {

    /**
     * Supplies the icons, asset images, per-icon background colors and model-to-actual coordinate
     * conversion. It is only created by the constructor that takes weather properties.
     */
    private WeatherHelper weatherHelper = null;
    /**
     * Calendar cached for the time zone in the properties. It is cleared before each redraw so
     * that getCalendar rebuilds it with the current time.
     */
    private Calendar      calendar      = null;
    private Context       context       = null;

    /**
     * Starts true so that the first frame draws the bitmap. The renderer clears it after a redraw
     * and sets it again after a minute; callers can also set it.
     */
    private           boolean           isWeatherPropertiesChanged = true;
    private           WeatherProperties weatherProperties;
    private static    PreviewLog        logger                     = new PreviewLog();
    /**
     * Shared by every instance and loaded lazily by the first layout that draws.
     */
    private static    Typeface          font;
    private static    boolean           isDebugEnabled             = true;

    /** Character corresponding to the degree sign. */
    private static final String DEGREE = "\u00b0";
    private static final String ELLIPSIS = "\u2026";

    /**
     * PATCH_1 plus 74 gives 84, half of the 168-unit day column in the weekly layout, so text
     * drawn at that offset is centered in its column.
     */
    private static final int PATCH_1 = 10;
    private static final int PATCH_2 = 5;
    private static final int PATCH_4 = 2;
    

    /**
     * Create a new weather effect view for the given file.
     * 
     * @param context
     *            The application's environment.
     * @param imageFile
     *            The File containing an image
     */
    public AccuWeatherView(Context context, File imageFile) {
        super(context, imageFile);
    }

    /**
     * Create a new weather effect view
     * 
     * @param context
     *            The application's environment.
     * @param weatherProperties
     *            Object containing details about weather and display properties
     */
    public AccuWeatherView(Context context, WeatherProperties weatherProperties) {
        // This is the only constructor that wires up the helper and the forecast renderer. The
        // other constructors leave both unset and rely on the parent class for rendering.
        this(context);
        // The minute-based redraw in checkForPropertyChange only runs when onDrawFrame is called,
        // so it depends on frames continuing to come.
        setNeverStopRendering(true);
        this.context = context;
        this.weatherProperties = weatherProperties;
        this.weatherHelper = new WeatherHelper(context);
        this.imageRenderer = new WeatherForecastRenderer();
        setRenderer(imageRenderer);
    }

    /**
     * Create a new weather effect view
     * 
     * @param context
     *            The application's environment.
     */
    public AccuWeatherView(Context context) {
        super(context);
    }

    /**
     * Create a new weather effect view
     * 
     * @param context
     *            The application's environment.
     * @param attrs
     *            An AttributeSet configuring the weather effect view
     */
    public AccuWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Create a new weather effect view
     * 
     * @param context
     *            The application's environment.
     * @param attrs
     *            An AttributeSet configuring the weather effect view
     * @param defStyle
     *            The style code for the view
     */
    public AccuWeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        // The bitmap is released before the parent detaches. onDrawFrame also checks
        // isDetachedFromWindow, so no new bitmap is built after this.
        cleanUpAllObjects();
        super.onDetachedFromWindow();
    }

    /**
     * Called both from the UI thread on detach and from the render thread after a drawing failure.
     * Setting the field to null makes the next redraw allocate and size a fresh bitmap.
     */
    private void cleanUpAllObjects() {
        PreviewLog.logPreview("AccuWeatherView.cleanUpAllObjects() :: currentBitmap = " + currentBitmap);

        // Skips bitmaps that are already recycled, so a second call does nothing.
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
    }

    /**
     * Checks if the weather properties have changed
     * 
     * @return true if weather properties have changed, false otherwise
     */
    public boolean isWeatherPropertiesChanged() {
        return isWeatherPropertiesChanged;
    }

    /**
     * Set the flag for property change
     * 
     * @param isWeatherPropertiesChanged
     *            Whether or not the properties have changed (i.e. require
     *            redraw of the image)
     */
    public void setWeatherPropertiesChanged(boolean isWeatherPropertiesChanged) {
        // Setting this to true makes the next frame redraw the bitmap with the current properties.
        // The bitmap keeps its size unless it has been released.
        this.isWeatherPropertiesChanged = isWeatherPropertiesChanged;
    }

    /**
     * Maintainer of data values corresponding to rendering of the weather
     * effect view.
     * 
     * @return The properties associated with the weather view
     */
    public WeatherProperties getWeatherProperties() {
        return weatherProperties;
    }

    /**
     * Set the properties for the weather view
     * 
     * @param weatherProperties
     *            Object containing details about weather and display properties
     */
    public void setWeatherProperties(WeatherProperties weatherProperties) {
        // Only swaps the object; nothing is redrawn until the change flag is set or the minute
        // timer fires.
        this.weatherProperties = weatherProperties;
    }

    /**
     * Renderer that fills the parent's current bitmap with the selected layout before each parent
     * draw. It also tracks when the last redraw happened.
     */
    class WeatherForecastRenderer extends ImageRenderer {

        /**
         * Both start at -1. initialTime gets a real value on the first frame, because the change
         * flag starts true.
         */
        private long currentTime = -1;
        private long initialTime = -1;
        
        private WeatherForecastRenderer() {
            super();
        }

        @Override
        public void onDrawFrame(GL10 unused) {
            try {
                // While the view is detached the flag stays set, so the redraw is postponed rather
                // than lost.
                if (isWeatherPropertiesChanged && !isDetachedFromWindow()) {
                    getCurrentBitmap();
                    // Marks the bitmap as new so that the parent draw in super.onDrawFrame picks
                    // up the new content.
                    isCurrentBitmapChanged = true;
                    isWeatherPropertiesChanged = false;

                    // Resets the one-minute timer to the moment of this redraw.
                    initialTime = System.currentTimeMillis();
                }

                // The parent draws the bitmap first; only then is the redraw timer checked, so a
                // redraw is at most one frame late.
                super.onDrawFrame(unused);
                checkForPropertyChange();

            } catch (Throwable e) {

                PreviewLog.logPreview("AccuWeatherView.WeatherForecastRenderer.onDrawFrame() :: catching exception :: e = "
                        + Log.getStackTraceString(e));

                // Any failure, including a bad number in the properties, ends here. Recycling the
                // bitmap forces a new allocation at the next redraw. If the failure happened
                // before the flag was cleared, the next frame tries again.
                cleanUpAllObjects();
            }
        }
        
        private void checkForPropertyChange() {
            // For example, with initialTime at 10,000 ms a frame at 70,001 ms sets the flag, and
            // the next frame redraws.
            currentTime = System.currentTimeMillis();

            // redraw once a minute
            if (currentTime - initialTime > 60000L) {
                isWeatherPropertiesChanged = true;

                initialTime = currentTime;
            }
        }
        
        /**
         * Fixes the bitmap size only when no bitmap exists; later redraws reuse the same bitmap
         * and only repaint its content. The layout type chooses both the size and the drawing
         * routine.
         */
        private Bitmap getCurrentBitmap() {

            logger.logPreview("getCurrentBitmap");

            int type = weatherProperties.getType();
            if (currentBitmap == null) {
                PreviewLog.logPreview("AccuWeatherView.WeatherForecastRenderer.getCurrentBitmap() :: currentBitmap is null");
                // Case order matters here: default has no break and sits before case 1, so an
                // unknown type logs and then takes the 1920 by 1080 branch.
                switch (type) {
                case 0:
                    weatherProperties.setWidth(1080);
                    weatherProperties.setHeight(1920);
                    weatherProperties.setModelWidth(1080);
                    weatherProperties.setModelHeight(1920);
                    scaleWidthAndHeight();
                    break;
                default:
                    PreviewLog.logPreview("AccuWeatherView.WeatherForecastRenderer.getCurrentBitmap() :: unknown type = " + type);
                    // unknown types are laid out like the today view
                case 1:
                    weatherProperties.setWidth(1920);
                    weatherProperties.setHeight(1080);
                    weatherProperties.setModelWidth(1920);
                    weatherProperties.setModelHeight(1080);
                    scaleWidthAndHeight();
                    break;
                case 2:
                    // For the strip, the actual size is twice the model size (2624 by 460 against
                    // 1312 by 230), so the content is first drawn at double resolution before any
                    // scaling.
                    weatherProperties.setWidth(2624);
                    weatherProperties.setHeight(460);
                    weatherProperties.setModelWidth(1312);
                    weatherProperties.setModelHeight(230);
                    scaleWidthAndHeight();
                    break;
                }

                Bitmap.Config config = Bitmap.Config.ARGB_8888;

                currentBitmap = null;
                // Halves the size after each OutOfMemoryError until allocation succeeds. The model
                // size stays the same, so coordinates still map onto the smaller bitmap. Any other
                // failure goes to onDrawFrame's catch.
                while (currentBitmap == null) {
                    try {
                        currentBitmap = Bitmap.createBitmap(weatherProperties.getWidth(), weatherProperties.getHeight(), config);
                    } catch (OutOfMemoryError e) {
                        PreviewLog.logPreviewText( "out of memory error furtherScaleWidthAndHeight");
                        furtherScaleWidthAndHeight();
                    }
                }
            }

            // Forces getCalendar to build a new calendar, so the date and hours drawn reflect this
            // redraw's time.
            calendar = null;
            // Choose the weather type
            switch (type) {
            case 0:
                getHourlyBitmap();
                break;
            // As with sizing, default falls through to case 1 and draws the today layout.
            default:
                PreviewLog.logPreview("AccuWeatherView.WeatherForecastRenderer.getCurrentBitmap() :: unknown weatherType = " + type);
                // unknown types are drawn like the today view
            case 1:
                getTodayBitmap();
                break;
            case 2:
                getWeeklyBitmap();
                break;
            }

            return currentBitmap;
        }

        /**
         * Sets up final bitmap object for six days.
         */
        private void getWeeklyBitmap() {
            // Model space is 1312 by 230. A 304-unit summary panel on the left is followed by six
            // 168-unit day columns: 304 + 6 × 168 = 1312. The weekly status, status text and both
            // value lists need at least six entries.
            logger.logPreview("getWeeklyBitmap");

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);

            // The typeface is loaded only once and reused by every later redraw and every
            // instance.
            if (font == null) {
                font = TypefaceCache.getFont(context, "SamsungSVDMedium_Latin");
            }

            paint.setTypeface(font);

            Canvas bitmapCanvas = null;
            if (currentBitmap != null) {
                bitmapCanvas = new Canvas(currentBitmap);
            } else {
                PreviewLog.logPreviewText( "could not create bitmap");
            }

            // With no canvas nothing is drawn, and the bitmap keeps its previous or cleared
            // content.
            if (weatherProperties != null && bitmapCanvas != null) {

                // clear the canvas with transparent color
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // Keeps only the RGB of the icon's background color and puts the fill opacity in
                // the alpha byte. For example, opacity 128 gives 0x80RRGGBB. The opacity is
                // expected to be between 0 and 255. parseInt fails on a non-numeric icon number.
                drawRect(bitmapCanvas, 0, 304, 0, 230, paint,
                        (weatherHelper.getBackgroundColor(Integer.parseInt(weatherProperties.getWeatherIconNo())) & 0xFFFFFF)
                                | (weatherProperties.getFillOpacity() << 24), weatherProperties);

                // rectangles
                for (int i = 0; i < 6; i++) {
                    // Column i covers 304 + 168i to 472 + 168i. For example, column 5 covers 1144
                    // to 1312, the right edge of the model.
                    drawRect(bitmapCanvas, i * 168 + 304, (i + 1) * 168 + 304, 0,
                            230, paint, (weatherHelper.getBackgroundColor(
                                    Integer.parseInt(weatherProperties.getWeeklyStatusList().get(i))) & 0xFFFFFF)
                                    | (weatherProperties.getFillOpacity() << 24), weatherProperties);
                }

                // drawRect left the paint set to the last column's color, so white must be set
                // again before any text is drawn.
                paint.setColor(Color.WHITE);

                // top labels (align: 1 = centered, 2 = left, 3 = right)
                drawText(DateTimeUtil.formatDate(weatherProperties.getTimeFormat(), getCalendar()), bitmapCanvas, 6, 31, 20,
                        2, paint, weatherProperties);
                // Right-aligned at x = 298 and cut with an ellipsis when it is wider than the
                // fixed sample string passed beside it.
                drawText(getLocationString(), "Navassa Island," + ELLIPSIS, bitmapCanvas, 298, 31, 20, 3,
                        paint, weatherProperties);

                
                // weather icon
                Bitmap bitmap = weatherHelper.getWeatherStatusBitmapSmall(weatherProperties.getWeatherIconNo());
                // The icon is recycled right after drawing because a new one is fetched for each
                // redraw.
                drawBitmap(bitmap, bitmapCanvas, 158, 268, 46, 156, paint, weatherProperties);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                // weather text
                drawText(weatherProperties.getTodayWeatherStatus1(), "Intermittent cl" + ELLIPSIS, bitmapCanvas, 214, 174, 20, 1,
                        paint, weatherProperties);

                drawBitmap("www/resource/img/widget/weather_icon_others/icon_precipitation.png", bitmapCanvas, 190, 201, 194, 209,
                        paint, weatherProperties);

                drawText(weatherProperties.getTodayWeatherStatusValue1(), bitmapCanvas, 205, 210, 20, 2, paint, weatherProperties);

                // copyright icon
                drawBitmap("www/resource/img/widget/cp_icon/cp_icon_accuweather_7.png", bitmapCanvas, 6, 118, 186, 214, paint,
                        weatherProperties);

                // temperature unit
                if (weatherProperties.getTemperatureUnit() == 'c') {
                    drawBitmap('c', bitmapCanvas, 113, 148, 84, 136, paint, weatherProperties);
                } else {
                    drawBitmap('f', bitmapCanvas, 113, 148, 84, 136, paint, weatherProperties);
                }


                // temperature value, drawn right to left in front of the unit
                String temperatureString = String.valueOf(weatherProperties.getTemperature());
                // Each digit is 35 units wide and ends where the next one starts, with the unit at
                // 113. For "-12", the "2" goes at 78–113, the "1" at 43–78 and the "-" at 8–43.
                for (int i = temperatureString.length() - 1; i >= 0; i--) {
                    float left = 113 - (temperatureString.length() - i) * 35;
                    drawBitmap(temperatureString.charAt(i), bitmapCanvas, left, left + 35, 84,
                            136, paint, weatherProperties);
                }

                String weatherPropertyString;
                // Each day's texts are centered at 388 + 168i, the middle of its column. The
                // offset passed to the weekday lookup runs from 1 to 6, so the columns start with
                // the next day.
                for (int i = 0; i < 6; i++) {

                    // day name of the following days
                    switch (DateTimeUtil.getWeekdayOffset(i + 1, getCalendar())) {
                    case 0:
                        weatherPropertyString = getResources().getString(R.string.COM_SID_SUNDAY);
                        break;
                    case 1:
                        weatherPropertyString = getResources().getString(R.string.COM_SID_MONDAY);
                        break;
                    case 2:
                        weatherPropertyString = getResources().getString(R.string.COM_SID_TUESDAY);
                        break;
                    case 3:
                        weatherPropertyString = getResources().getString(R.string.COM_SID_WEDNESDAY);
                        break;
                    case 4:
                        weatherPropertyString = getResources().getString(R.string.COM_SID_THURSDAY);
                        break;
                    case 5:
                        weatherPropertyString = getResources().getString(R.string.COM_SID_FRIDAY);
                        break;
                    case 6:
                        weatherPropertyString = getResources().getString(R.string.COM_SID_SATURDAY);
                        break;
                    default:
                        weatherPropertyString = getResources().getString(R.string.COM_SID_SUNDAY);
                        break;
                    }

                    // dates
                    drawText(weatherPropertyString, bitmapCanvas, i * 168 + 304 + PATCH_1 + 74,
                            31, 20, 1, paint, weatherProperties);

                    // status1
                    drawText(weatherProperties.getWeeklyStatusList1().get(i), "Intermittent cl" + ELLIPSIS, bitmapCanvas, i * 168
                            + 304 + PATCH_1 + 74, 160, 20, 1, paint,
                            weatherProperties);

                    // temperature
                    drawText(weatherProperties.getWeeklyValueList1().get(i), bitmapCanvas, i * 168 + 304 + PATCH_1
                            + 74, 184, 20, 1, paint, weatherProperties);

                    // status2
                    drawText(weatherProperties.getWeeklyValueList2().get(i), bitmapCanvas, i * 168 + 304 + PATCH_1
                            + 74, 208, 20, 1, paint, weatherProperties);

                    // weather icon
                    bitmap = weatherHelper.getWeatherStatusBitmapSmall(weatherProperties.getWeeklyStatusList().get(i));
                    // The 110-unit icon runs from 30 to 140 units into the column, so its center
                    // is at 85, next to the text center at 84.
                    drawBitmap(bitmap, bitmapCanvas, i * 168 + 304 + 30, i * 168 + 304
                            + 30 + 110, 32, 142, paint, weatherProperties);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }

                // vertical lines
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Drawn last so that the separators lie above the panel fills. The stroke width is
                // converted from model units.
                drawLine(bitmapCanvas, 0.25f, 304, 0, 304, 230, paint, weatherProperties);

                for (int i = 0; i < 6; i++) {
                    // Each line sits at 167 units into a column, one unit before the next column
                    // starts.
                    drawLine(bitmapCanvas, 0.25f, i * 168 + 304 + 167, 0, i * 168 + 304
                                    + 167, 230, paint, weatherProperties);
                }
            }
        }

        /**
         * Subroutine for hourly bitmap: paints location, current weather,
         * temperatures, date and the forecast for the next hours
         */
        private void getHourlyBitmap() {
            // Model space is 1080 by 1920. The hourly status and value lists need at least six
            // entries, and the properties list needs at least three.
            logger.logPreview("getHourlyBitmap");

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            if (font == null) {
                font = TypefaceCache.getFont(context, "SamsungSVDMedium_Latin");
            }
            paint.setTypeface(font);

            Canvas bitmapCanvas = null;
            if (currentBitmap != null) {
                bitmapCanvas = new Canvas(currentBitmap);
            } else {
                PreviewLog.logPreviewText( "could not create bitmap");
            }

            if (weatherProperties != null && bitmapCanvas != null) {
                // Clearing first keeps pixels of the previous minute from showing through a
                // transparent background.
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // Must run before anything else is drawn, because the background covers the whole
                // bitmap.
                drawBackground(bitmapCanvas, paint);

                // Location String  -  top of screen
                drawText(getLocationString(), bitmapCanvas, 540, 195, 70, 1, paint, weatherProperties);

                Bitmap bitmap = getScaledLargeBitmap(weatherProperties.getWeatherIconNo());    // Use helper routine to ensure program is robust when large icons not available.
                drawBitmap(bitmap, bitmapCanvas, 290, 794, 420, 924, paint, weatherProperties);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                drawText(weatherProperties.getTodayWeatherStatus1(), bitmapCanvas, 540, 1009, 60, 1,
                        paint, weatherProperties);

            // Temperature
                String temperatureString = String.valueOf(weatherProperties.getTemperature());
                // Temperatures are drawn with per-character images, and their layout depends only
                // on the length of the string. A length above three draws no value and no unit.
                if (temperatureString.length() == 1) {

                    // value
                    drawBitmap(temperatureString.charAt(0), bitmapCanvas, 267, 389,
                            1084, 1262, paint, weatherProperties);

                    // unit
                    if (weatherProperties.getTemperatureUnit() == 'c') {
                        drawBitmap('c', bitmapCanvas, 402, 549, 1084, 1262, paint, weatherProperties);
                    } else {
                        drawBitmap('f', bitmapCanvas, 402, 549, 1084, 1262, paint, weatherProperties);
                    }
                    
                } else if (temperatureString.length() == 2) {

                    // The first digit goes at 132–254 and the second at 267–389, the same slot a
                    // single digit uses. The unit then follows at 402.
                    float left = 132;
                    float startLeft = -1;
                    for (int i = 0; i < temperatureString.length(); i++) {
                        char char_number = temperatureString.charAt(i);
                        if (startLeft == -1) {
                            drawBitmap(char_number, bitmapCanvas, left, left + 122, 1084, 1262, paint, weatherProperties);
                        } else {
                            drawBitmap(char_number, bitmapCanvas, 267, 389, 1084, 1262, paint, weatherProperties);
                            left = 267;
                        }
                        startLeft = left;
                    }

                    // unit
                    if (weatherProperties.getTemperatureUnit() == 'c') {
                        drawBitmap('c', bitmapCanvas, 402, 549, 1084, 1262, paint, weatherProperties);
                    } else {
                        drawBitmap('f', bitmapCanvas, 402, 549, 1084, 1262, paint, weatherProperties);
                    }
                   
                } else if (temperatureString.length() == 3) {

                    // Narrower 91-unit digits step by 101: 123–214, 224–315, 325–416. The unit
                    // moves to 426 so that the three digits fit.
                    float left = 123;
                    float startLeft = -1;
                    for (int i = 0; i < temperatureString.length(); i++) {
                        char char_number = temperatureString.charAt(i);
                        if (startLeft == -1) {
                            drawBitmap(char_number, bitmapCanvas, left, left + 91, 1104, 1238, paint, weatherProperties);
                        } else {
                            left = startLeft + 101;
                            drawBitmap(char_number, bitmapCanvas, left, left + 91, 1104, 1238, paint, weatherProperties);
                        }
                        startLeft = left;
                    }

                    // unit
                    if (weatherProperties.getTemperatureUnit() == 'c') {
                        drawBitmap('c', bitmapCanvas, 426, 549, 1104, 1238, paint, weatherProperties);
                    } else {
                        drawBitmap('f', bitmapCanvas, 426, 549, 1104, 1238, paint, weatherProperties);
                    }
                }

                // line
                drawLine(bitmapCanvas, 4.0f, 586, 1078, 586, 1271, paint, weatherProperties);

                // min max
                drawBitmap("www/resource/img/widget/weather_icon_others/icon_mt_s.png", bitmapCanvas, 645, 661, 1062, 1132, paint,
                        weatherProperties);
                // The maximum is left-aligned at 677. Its measured width is converted back to
                // model units, and the minimum icon is placed 73 units past its end.
                String maxTemperatureString = weatherProperties.getMaxTemperature() + DEGREE;
                drawText(maxTemperatureString, bitmapCanvas, 677, 1126, 58, 2, paint, weatherProperties);
                // paint.measureText gives actual pixels, so the helper turns the width back into
                // model units before it is added to the model x of 677.
                float modelWidth = 677 + weatherHelper.getModelWidth(paint.measureText(maxTemperatureString), weatherProperties);
                float left = modelWidth + 73;
                float right = left + 16;
                drawBitmap("www/resource/img/widget/weather_icon_others/icon_lt_s.png", bitmapCanvas, left, right, 1062, 1132, paint,
                        weatherProperties);
                drawText(weatherProperties.getMinTemperature() + DEGREE, bitmapCanvas, right + 16, 1126, 58, 2, paint,
                        weatherProperties);

            // list
                drawText(weatherProperties.getWeatherPropertiesList().get(0), bitmapCanvas, 646, 1175,
                        38, 2, paint, weatherProperties);
                
                // The ": %d%" placeholder is removed from the localized label, and the English
                // word is removed from the value, before the two are joined.
                drawText(getResources().getString(R.string.MIA_SID_MIX_PRECIPITATION_A_PERCENT).replace(": %d%" , "")   + weatherProperties.getWeatherPropertiesList().get(1).replace("Precipitation", ""), bitmapCanvas,
                        646, 1223, 38, 2,
                        paint, weatherProperties);
                // The same pattern as above for wind: a localized label plus the value with the
                // English word removed.
                drawText(getResources().getString(R.string.COM_BDP_SID_WEATHER_INFO_WIND) + weatherProperties.getWeatherPropertiesList().get(2).replace("Wind", ""), bitmapCanvas,
                        646, 1271, 38, 2,
                        paint, weatherProperties);

            // calendar
                String timeString = DateTimeUtil.formatDate(weatherProperties.getTimeFormat(), getCalendar());
                // The else-if chain replaces only the first English weekday abbreviation it finds
                // with its localized form.
                if (timeString.indexOf("Sun") != -1) {
                    timeString = timeString.replace("Sun",getResources().getString(R.string.COM_SID_SUN));
                }else if (timeString.indexOf("Mon") != -1) {
                    timeString = timeString.replace("Mon",getResources().getString(R.string.COM_SID_MON));
                }else if (timeString.indexOf("Tue") != -1) {
                    timeString = timeString.replace("Tue",getResources().getString(R.string.COM_SID_TUE));
                }else if (timeString.indexOf("Wed") != -1) {
                    timeString = timeString.replace("Wed",getResources().getString(R.string.COM_SID_WED));
                }else if (timeString.indexOf("Thu") != -1) {
                    timeString = timeString.replace("Thu",getResources().getString(R.string.COM_SID_THU));
                }else if (timeString.indexOf("Fri") != -1) {
                    timeString = timeString.replace("Fri",getResources().getString(R.string.COM_SID_FRI));
                }else if (timeString.indexOf("Sat") != -1) {
                    timeString = timeString.replace("Sat",getResources().getString(R.string.COM_SID_SAT));
                }
                // Adds the localized word for today, then swaps AM and PM for their localized
                // texts.
                drawText((timeString + ", " + getResources().getString(R.string.VC_IDS_DATEPICKER_TODAY)).replace("AM",getResources().getString(R.string.COM_BDP_SID_AM_TEXT)).replace("PM",getResources().getString(R.string.COM_BDP_SID_PM_TEXT)), bitmapCanvas,
                        35, 1611, 60, 2, paint, weatherProperties);

                // separator line above the hourly forecast
                drawLine(bitmapCanvas, 1f, 30, 1633, 1020, 1633, paint, weatherProperties);
                // Six slots centered at 105 + 174i, from 105 to 975. Slot 0 shows a localized word
                // for now instead of an hour.
                for (int i = 0; i < 6; i++) {

                    // hours: Displays Now
                String hourString;
                float hourLeft;
                    if (i == 0) {
                        hourLeft = 105;
                        hourString =   getResources().getString(R.string.COM_IDS_STR_NOW);
                     } else {
                        // This reads the calendar field directly, which works only because
                        // getCalendar was called for the date line above during the same redraw.
                        // For example, at 22:00 slot 3 passes 25 to formatHour12.
                        int offset = DateTimeUtil.getHourOfDay(calendar) + i;    // The offset is the sum of hour of day with steps from 1 to 5.
                        hourString = DateTimeUtil.formatHour12(offset);
                        hourLeft = i * 174.0f + 105;
                        hourString =  hourString.replace("AM",getResources().getString(R.string.COM_BDP_SID_AM_TEXT)).replace("PM",getResources().getString(R.string.COM_BDP_SID_PM_TEXT));  // localized AM/PM
                    }

                drawText(hourString, bitmapCanvas, hourLeft, 1691, 36, 1, paint,
                            weatherProperties);
                }

                // Slot 0 shows the current temperature with a degree sign; the other slots take
                // list entries as they are.
                for (int i = 0; i < 6; i++) {

                    String temperatureItem;
                    float temperatureLeft;
                    // temperature
                    if (i == 0) {
                        temperatureLeft = 105;
                        temperatureItem = weatherProperties.getTemperature() + DEGREE;
                    } else {
                        temperatureLeft = 105 + i * 174.0f;
                        // Entry i of the hourly lists is hour i; entry 0 holds the current values,
                        // drawn above. The lists need at least six entries.
                        temperatureItem = weatherProperties.getHourlyWeatherValuesList().get(i);
                    }
                    drawText(temperatureItem, bitmapCanvas, temperatureLeft, 1845, 36, 1, paint,
                            weatherProperties);
                }

                // Icons span 50 + 174i to 160 + 174i, sharing the 105 + 174i center with the hour
                // and temperature texts.
                for (int i = 0; i < 6; i++) {

                    left = 50 + i * 174;
                    right = left + 110;

                    if (i == 0) {
                        bitmap = weatherHelper.getWeatherStatusBitmapSmall(weatherProperties.getWeatherIconNo());
                    } else {
                        bitmap = weatherHelper.getWeatherStatusBitmapSmall(weatherProperties.getHourlyWeatherStatusList().get(i));
                    }

                    drawBitmap(bitmap, bitmapCanvas, left, right, 1701, 1811, paint,
                            weatherProperties);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }

                // copy icon
                drawBitmap("www/resource/img/widget/cp_icon/cp_icon_accuweather_s.png",bitmapCanvas, 823, 1054, 1871,
                        1897, null, weatherProperties);
                                    
                // The source string is drawn only for background type 1, which uses a background
                // image file.
                if (weatherProperties.getBackgroundType() == 1) {
                    drawText(weatherProperties.getSourceString(), bitmapCanvas, 26, 1898, 26, 2, paint, weatherProperties);
                }

            }
        }

        /**
         * Catches Error as well as Exception, so an OutOfMemoryError while loading the large icon
         * also falls back to the small one.
         */
        private Bitmap getScaledLargeBitmap(String weatherIconNo) {
            Bitmap scaledBitmap;

            try {
                scaledBitmap = weatherHelper.getWeatherStatusBitmapLarge(weatherIconNo);
            } catch (Exception | Error nothrow) {    // Fall back to the small icon if the large one cannot be loaded
            scaledBitmap = weatherHelper.getWeatherStatusBitmapSmall(weatherIconNo);
            }

            return scaledBitmap;
        }

        /**
         * Subroutine for active day bitmap: paints time of day, date,
         * location, weather icon, copyright icon and temperature units
         */
        private void getTodayBitmap()
        {
            // Model space is 1920 by 1080. The icon, status and precipitation are on the left,
            // with temperature, date and location on the right from x = 1104.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);

            if (font == null) {
                font = TypefaceCache.getFont(context, "SamsungSVDMedium_Latin");
            }

            paint.setTypeface(font);

            Canvas bitmapCanvas = null;
            logger.logPreview("getTodayBitmap");

            if (currentBitmap != null) {
                bitmapCanvas = new Canvas(currentBitmap);
            } else {
                PreviewLog.logPreviewText( "could not create bitmap");
            }

            if (weatherProperties != null && bitmapCanvas != null) {
                // clear the canvas with transparent color
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                logger.logPreview("getTodayBitmap before background");

                drawBackground(bitmapCanvas, paint);
                logger.logPreview("getTodayBitmap after background");
                // weather icon
                Bitmap bitmap = getScaledLargeBitmap(weatherProperties.getWeatherIconNo());
                // A 504 by 504 square icon starting at (318, 160).
                float left = 318;
                float right = left + 504;
                float top = 160;
                float bottom = top + 504;
                drawBitmap(bitmap, bitmapCanvas, left, right, top, bottom, paint, weatherProperties);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                drawText(weatherProperties.getTodayWeatherStatus1(), bitmapCanvas, 555, 720, 56, 1, paint, weatherProperties);

                drawBitmap("www/resource/img/widget/weather_icon_others/icon_precipitation_basic.png",
                        bitmapCanvas, 494, 522, 734, 804, paint, weatherProperties);

                drawText(weatherProperties.getTodayWeatherStatusValue1(), bitmapCanvas, 540,
                        790, 56, 2, paint, weatherProperties);

            // Temperature
                String temperatureString = String.valueOf(weatherProperties.getTemperature());
                // Same length-based layout as the hourly view, but on the right half. A length
                // above three draws no value and no unit.
                if (temperatureString.length() == 1) {

                    // temperature value - digits
                    drawBitmap(temperatureString.charAt(0), bitmapCanvas, 1104,
                            1226, 270,
                            448, paint, weatherProperties);

                    // temperature unit
                    if (weatherProperties.getTemperatureUnit() == 'c') {
                        drawBitmap('c', bitmapCanvas, 1239,
                                1386,
                                270, 448, paint, weatherProperties);

                    } else {
                        drawBitmap('f', bitmapCanvas, 1239,
                                1386,
                                270, 448, paint, weatherProperties);
                }
                } else if (temperatureString.length() == 2) {

                    // The first digit goes at 1104–1226 and the second at 1239–1361. The unit
                    // follows at 1374–1521.
                    left = 1104;
                    float startLeft = -1;
                    for (int i = 0; i < temperatureString.length(); i++) {
                        char nextChar = temperatureString.charAt(i);
                        if (startLeft == -1) {
                            right = left + 122;
                            drawBitmap(nextChar, bitmapCanvas, left, right, 270, 448,
                                    paint, weatherProperties);
                        } else {
                            left = 1239;
                            right = 1361;
                            drawBitmap(nextChar, bitmapCanvas, left, right, 270, 448,
                                    paint, weatherProperties);
                        }
                        startLeft = left;
                    }

                    // temperature unit
                    if (weatherProperties.getTemperatureUnit() == 'c') {
                        drawBitmap('c', bitmapCanvas, 1374, 1521, 270, 448, paint,
                                weatherProperties);
                    } else {
                        drawBitmap('f', bitmapCanvas, 1374, 1521, 270, 448, paint,
                                weatherProperties);
                }
                } else if (temperatureString.length() == 3) {
                    

                    // Digits step by 101 from 1108: 1108–1199, 1209–1300, 1310–1401. They are
                    // drawn lower and smaller (315–449) than one or two digits.
                    left = 1108;
                    float startLeft = -1;
                    for (int i = 0; i < temperatureString.length(); i++) {
                        char char_number = temperatureString.charAt(i);
                        if (startLeft == -1) {
                            drawBitmap(char_number, bitmapCanvas, left, left + 91, 315, 449, paint, weatherProperties);
                        } else {
                            left = startLeft + 101;
                            drawBitmap(char_number, bitmapCanvas, left, left + 91, 315, 449, paint, weatherProperties);
                        }
                        startLeft = left;
                    }

                    // temperature unit
                    if (weatherProperties.getTemperatureUnit() == 'c') {
                        drawBitmap('c', bitmapCanvas, 1423, 1546, 315, 449, paint,
                                weatherProperties);
                    } else {
                        drawBitmap('f', bitmapCanvas, 1423, 1546, 315, 449, paint,
                                weatherProperties);
                    }
                }

                // line
                drawLine(bitmapCanvas, 2.0f, 1108, 480, 1526, 480, paint, weatherProperties);

                // min max images
                drawBitmap("www/resource/img/widget/weather_icon_others/icon_mt.png", bitmapCanvas, 1108,
                        1127, 482, 562, paint, weatherProperties);

                // min max values
                String maxTemperatureString = weatherProperties.getMaxTemperature() + DEGREE;
                drawText(maxTemperatureString, bitmapCanvas, 1144, 552, 70, 2, paint,
                        weatherProperties);
                // The measured pixel width is turned back into model units so that the minimum
                // icon starts 60 units after the maximum text.
                left = 1144 + weatherHelper.getModelWidth(paint.measureText(maxTemperatureString), weatherProperties) + 60;
                right = left + 19;
                drawBitmap("www/resource/img/widget/weather_icon_others/icon_lt.png", bitmapCanvas, left, right, 482, 562,
                        paint, weatherProperties);

                drawText(weatherProperties.getMinTemperature() + DEGREE, bitmapCanvas, right + 17, 552, 70, 2, paint,
                        weatherProperties);

                // calendar
                String timeString = DateTimeUtil.formatDate(weatherProperties.getTimeFormat(), getCalendar());
                drawText(timeString, bitmapCanvas, 1108, 688, 100, 2, paint,
                        weatherProperties);

                // city string
                drawText(getLocationString(), bitmapCanvas, 1108, 788, 63, 2, paint, weatherProperties);

                // copyright image
                drawBitmap("www/resource/img/widget/cp_icon/cp_icon_accuweather.png", bitmapCanvas, 1581, 1879, 1013,
                        1046, null, weatherProperties);

                // Same rule as the hourly layout: the source string is shown only with a
                // background image file.
                if (weatherProperties.getBackgroundType() == 1) {
                    drawText(weatherProperties.getSourceString(), bitmapCanvas, 58, 1048, 34, 2, paint, weatherProperties);
                }

            }

        }

        /**
         * Retrieve cityString and countryString from weatherProperties.
         * Display "--, --" if cityString is missing or "--". Else,
         * display string comprising cityString, ", ", countryString.
         * 
         * @return the location text
         */
        private String getLocationString() {
            // A null city and the "--" placeholder both produce the same dashed text.
            String locationString;
            if (weatherProperties.getCityString() == null) {
                locationString = "--, --";
            } else if (weatherProperties.getCityString().equals("--")) {
                locationString = "--, --";
            } else {
                locationString = weatherProperties.getCityString() + ", " + weatherProperties.getCountryString();
            }

            return locationString;
        }

        /**
         * Draws a bitmap into the rectangle given in model coordinates, converted
         * to actual bitmap coordinates. Does not recycle the bitmap.
         *
         * @param bitmap: Image to be drawn
         * @param left: Left of drawing area; model coordinate
         * @param right: Right of drawing area; model coordinate
         * @param top: Top of drawing area; model coordinate
         * @param bottom: Bottom of drawing area; model coordinate
         * @param paint: Parameters used in drawing
         * @param modelWidth: Model width
         * @param modelHeight: Model height
         * @param width: Actual bitmap width
         * @param height: Actual bitmap height
         */
        private void drawBitmap(Bitmap bitmap, Canvas canvas, float left, float right, float top, float bottom,
                Paint paint, float modelWidth, float modelHeight, float width, float height) {

            // Each edge goes through the helper with the model size and the actual size for its
            // own axis, so x and y can scale differently.
            float actualLeft = weatherHelper.getActualWidth(left, modelWidth, width);
            float actualRight = weatherHelper.getActualWidth(right, modelWidth, width);
            float actualTop = weatherHelper.getActualHeight(top, modelHeight, height);
            float actualBottom = weatherHelper.getActualHeight(bottom, modelHeight, height);
            RectF bound = new RectF(actualLeft, actualTop, actualRight, actualBottom);

            // A null bitmap still costs the coordinate conversion but draws nothing. Passing null
            // as the source rectangle stretches the whole bitmap into the bound.
            if (bitmap != null && canvas != null) {

                // Draw the bitmap to the current canvas
                canvas.drawBitmap(bitmap, null, bound, paint);
            }
        }

        /**
         * Draws a bitmap using the sizes from the given properties. Does not
         * recycle the bitmap.
         */
        private void drawBitmap(Bitmap bitmap, Canvas canvas, float left, float right, float top, float bottom,
                Paint paint, WeatherProperties weatherProperties) {

            // Reads both sizes from the properties at call time, so drawing made after a size
            // change in getCurrentBitmap uses the new mapping.
            float modelWidth = weatherProperties.getModelWidth();
            float modelHeight = weatherProperties.getModelHeight();
            float width = weatherProperties.getWidth();
            float height = weatherProperties.getHeight();

            drawBitmap(bitmap, canvas, left, right, top, bottom, paint, modelWidth, modelHeight, width, height);
        }

        /**
         * Draws an asset image using the sizes from the given properties.
         */
        private void drawBitmap(String pathString, Canvas canvas, float left, float right, float top, float bottom, Paint paint,
                WeatherProperties weatherProperties) {

            float modelWidth = weatherProperties.getModelWidth();
            float modelHeight = weatherProperties.getModelHeight();
            float width = weatherProperties.getWidth();
            float height = weatherProperties.getHeight();

            drawBitmap(pathString, canvas, left, right, top, bottom, paint, modelWidth, modelHeight, width, height);
        }

        /**
         * Draws an asset image, scaled to the target size, using the sizes from
         * the given properties.
         */
        private void drawScaledBitmap(String pathString, Canvas canvas, float left, float right, float top, float bottom, Paint paint,
                WeatherProperties weatherProperties) {

            float modelWidth = weatherProperties.getModelWidth();
            float modelHeight = weatherProperties.getModelHeight();
            float width = weatherProperties.getWidth();
            float height = weatherProperties.getHeight();

        drawScaledBitmap(pathString, canvas, left, right, top, bottom, paint, modelWidth, modelHeight, width, height);
    }

    /**
         * Loads an asset image, draws it and recycles it.
         */
        private void drawBitmap(String pathString, Canvas canvas, float left, float right, float top, float bottom, Paint paint,
                float modelWidth, float modelHeight, float width, float height) {

            // Loads the asset on every call and recycles it after drawing, so nothing is kept
            // between redraws.
            Bitmap bitmap = weatherHelper.getBitmapFromAssets(pathString);
                drawBitmap(bitmap, canvas, left, right, top, bottom, paint, modelWidth, modelHeight, width, height);
            if (bitmap != null) {
                bitmap.recycle();
        }
    }

    /**
         * Loads an asset image scaled to the actual size of the target rectangle,
         * draws it and recycles it.
         */
        private void drawScaledBitmap(String pathString, Canvas canvas, float left, float right, float top, float bottom, Paint paint,
                float modelWidth, float modelHeight, float width, float height) {

            // Converts the target width and height to pixels first, so the asset is loaded at the
            // size it will be drawn at. The casts truncate fractions.
            float actualWidth = weatherHelper.getActualWidth(right - left, modelWidth, width);
            float actualHeight = weatherHelper.getActualHeight(bottom - top, modelHeight, height);
            Bitmap scaledBitmap = weatherHelper.getScaledBitmap(pathString, (int) actualWidth, (int) actualHeight);
            drawBitmap(scaledBitmap, canvas, left, right, top, bottom, paint, modelWidth, modelHeight, width, height);
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
        }
    }

    /**
         * Draws the image of a single character using the sizes from the given
         * properties.
         */
        private void drawBitmap(char character, Canvas bitmapCanvas, float left, float right, float top, float bottom, Paint paint,
                WeatherProperties weatherProperties) {

            float modelWidth = weatherProperties.getModelWidth();
            float modelHeight = weatherProperties.getModelHeight();
            float width = weatherProperties.getWidth();
            float height = weatherProperties.getHeight();

        drawBitmap(character, bitmapCanvas, left, right, top, bottom, paint, modelWidth, modelHeight, width, height);
    }

    /**
         * Loads the image of a single character, draws it and recycles it.
         */
        private void drawBitmap(char character, Canvas bitmapCanvas, float left, float right, float top, float bottom, Paint paint,
                float modelWidth, float modelHeight, float width, float height) {

            // One image per character, loaded and recycled on each call. A character with no image
            // gives null and leaves a gap.
            Bitmap bitmap = weatherHelper.getCharBitmap(character);
                drawBitmap(bitmap, bitmapCanvas, left, right, top, bottom, paint, modelWidth, modelHeight, width, height);
            if (bitmap != null) {
                bitmap.recycle();
        }
    }

    /**
         * Draws text at a model position. Text wider than <code>filteredText</code>
         * is cut and ended with an ellipsis.
         *
     * @param text
         *            Text to be drawn
         * @param filteredText
         *            Sample text whose width is the maximum width
         * @param indent
         *            x position in model coordinates
         * @param column
         *            Baseline y position in model coordinates
         * @param row
         *            Text size in model coordinates
     * @param fontSize
         *            Alignment: 1 = centered, 2 = left, 3 = right
     */
        private void drawText(String text, String filteredText, Canvas bitmapCanvas, float indent, float column, float row, int fontSize, Paint paint,
                WeatherProperties weatherProperties) {

            // Unlike drawText3, this version limits centered and right-aligned text to the pixel
            // width of filteredText. Left-aligned text is never cut.
            float modelWidth = weatherProperties.getModelWidth();
            float modelHeight = weatherProperties.getModelHeight();
            float width = weatherProperties.getWidth();
            float height = weatherProperties.getHeight();

        float x = weatherHelper.getActualWidth(indent, modelWidth, width);
        float y = weatherHelper.getActualHeight(column, modelHeight, height);
        float textSize = weatherHelper.getActualHeight(row, modelHeight, height);

        paint.setTextSize(textSize);
        float drawX = -1f;
        float scaleX;
        // This simplifies to (width / height) / (modelWidth / modelHeight), the actual aspect
        // ratio over the model aspect ratio. For example, with model 1920 by 1080 drawn into 960
        // by 540 the factor is 1; drawn into 960 by 600 it is 0.9, narrowing the glyphs.
        scaleX = textSize / (modelWidth / modelHeight * height) * width;

        float inOutWidth = paint.measureText(filteredText);

            if (fontSize == 1) {

                // JUSTIFY CENTRE
            
                paint.setTextScaleX(scaleX / textSize);
                float textWidth = paint.measureText(text);
            
                // Finds the first prefix that is too wide, then keeps one character less before
                // adding the ellipsis. For example, if 14 characters fit but 15 do not, i is 14
                // and 13 characters stay.
                if (textWidth > inOutWidth) {
                    int i = 0;
                    while (i < text.length()) {
                        float letterWidth = paint.measureText(text.substring(0, i + 1));
                        if (letterWidth > inOutWidth) {
                            break;
                        }
                        i++;
                    }
                
                    text = text.substring(0, i - 1);                         // one character less to leave room for the ellipsis
                    text = text.trim();
                    text += ELLIPSIS;

                
                    // Truncated text is centered on the sample width rather than on its own width.
                    drawX = x - (inOutWidth / 2.0f);
                } else {
                    drawX = x - (textWidth / 2.0f);
                }
            } else if (fontSize == 2) {

                // JUSTIFY LEFT
                paint.setTextScaleX(scaleX / textSize);
                // x is the left edge, so the text starts exactly at the converted position.
                drawX = x;
            } else if (fontSize == 3) {

                // JUSTIFY RIGHT
                paint.setTextScaleX(scaleX / textSize);
                float textWidth = paint.measureText(text);

                if (textWidth > inOutWidth) {
                    int i = 0;
                    while (i < text.length()) {
                        float letterWidth = paint.measureText(text.substring(0, i + 1));
                        if (letterWidth > inOutWidth) {
                            break;
                        }
                        i++;
                    }
                
                    text = text.substring(0, i - 1);                        // one character less to leave room for the ellipsis
                    text = text.trim();
                    text += ELLIPSIS;

                    // After truncation the right edge is placed at x using the sample width.
                    drawX = x - (inOutWidth);
                } else {
                    drawX = x - (textWidth);                                          // text should end at x
                }
            }

            // For alignment values other than 1, 2 or 3, drawX stays at -1, so the text starts
            // just off the left edge.
            bitmapCanvas.drawText(text, drawX, y, paint);
    }

    /**
         * Draws text at a model position using the sizes from the given properties.
         *
     * @param text
         *            Text to be drawn
         * @param indent
         *            x position in model coordinates
         * @param column
         *            Baseline y position in model coordinates
         * @param row
         *            Text size in model coordinates
     * @param fontSize
         *            Alignment: 1 = centered, 2 = left, 3 = right
     */
        private void drawText(String text, Canvas bitmapCanvas, float indent, float column, float row, int fontSize, Paint paint,
                WeatherProperties weatherProperties) {

            float modelWidth = weatherProperties.getModelWidth();
            float modelHeight = weatherProperties.getModelHeight();
            float width = weatherProperties.getWidth();
            float height = weatherProperties.getHeight();

        // This uses the variant without a width limit, so text at any of these call sites is never
        // cut.
        drawText3(text, bitmapCanvas, indent, column, row, fontSize, paint, modelWidth, modelHeight, width, height);
    }

    /**
         * Converts the model position and size to actual ones and draws the text
         * with the given alignment (1 = centered, 2 = left, 3 = right).
         */
        private void drawText3(String text, Canvas canvas, float indent, float column, float row, int fontSize, Paint paint, float modelWidth,
                float modelHeight, float width, float height) {
        // get boundary vertices

        float x_initial = weatherHelper.getActualWidth(indent, modelWidth, width);             // x
        float y_initial = weatherHelper.getActualHeight(column, modelHeight, height);          // y

        // Extract text size from coordinates

        float textSize = weatherHelper.getActualHeight(row, modelHeight, height);

        paint.setTextSize(textSize);
        float scaleX;

        // horizontal text scale for the ratio between model and actual size

        scaleX = textSize / (modelWidth / modelHeight * height) * width;

            // The scale is set before measuring, so the width used for centering already includes
            // any horizontal stretch.
            if (fontSize == 1) {
            paint.setTextScaleX(scaleX / textSize);

            float textWidth = paint.measureText(text);

            x_initial = x_initial - (textWidth / 2.0f);
        } else if (fontSize == 2) {
        
            // JUSTIFY LEFT
            paint.setTextScaleX(scaleX / textSize);
            // do not disturb
            } else if (fontSize == 3) {
                //JUSTIFY RIGHT
                paint.setTextScaleX(scaleX / textSize);
                float textWidth = paint.measureText(text);
                x_initial = x_initial - (textWidth);           
                    } else {
        
                    //set x_initial to point outside allowed array
                        x_initial = -1f;
                                
                    }
            // The alignment code has already changed x; y is the baseline, so descenders fall
            // below the model y.
            canvas.drawText(text, x_initial, y_initial, paint);
    }

    /**
         * Draws a line between two model points with a stroke width given in
         * model units.
         *
     * @param canvas
     *            Canvas upon which line is drawn to
         * @param thickness
         *            Stroke width in model units
         * @param indent
         *            Start x
         * @param margin_top
         *            Start y
         * @param borderRight
         *            Stop x
         * @param margin_bottom
         *            Stop y
     */
        private void drawLine(Canvas canvas, float thickness, float indent, float margin_top, float borderRight, float margin_bottom, Paint paint,
                float model_width, float model_height, float app_width, float app_height) {

            logger.logPreview("drawLine startx is " + indent);
            logger.logPreview("drawLine stopX is " + borderRight);
        float x;
        float x2;
        float y;
        float y2;

        x = weatherHelper.getActualWidth(indent, model_width, app_width);
        x2 = weatherHelper.getActualWidth(borderRight, model_width, app_width);
        y = weatherHelper.getActualHeight(margin_top, model_height, app_height);
        y2 = weatherHelper.getActualHeight(margin_bottom, model_height, app_height);

        // Thickness is converted on the x axis only, so horizontal and vertical lines get the same
        // pixel stroke.
        paint.setStrokeWidth(weatherHelper.getActualWidth(thickness, model_width, app_width));  // Set line thickness

        canvas.drawLine(x, y, x2, y2, paint);

            logger.logPreview("drawLine startx is " + x);
            logger.logPreview("drawLine stopX is " + x2);
    }

    private void drawLine(Canvas bitmapCanvas, float thickness, float indent, float column, float row, float borderRight, Paint paint,
                WeatherProperties weatherProperties) {

            // The parameters are used in call order as start x, start y, stop x and stop y,
            // whatever their names.
            float model_width = weatherProperties.getModelWidth();
            float model_height = weatherProperties.getModelHeight();
            float app_width = weatherProperties.getWidth();
            float app_height = weatherProperties.getHeight();

        drawLine(bitmapCanvas, thickness, indent, column, row, borderRight, paint, model_width, model_height, app_width, app_height);
    }


    /**
         * Fills a rectangle given in model coordinates with the given color.
         */
        private void drawRect(Canvas canvas, float initial_x, float final_x, float initial_y, float final_y, Paint paint, final int color,
                WeatherProperties weatherProperties) {

        // This color stays on the paint after the call, so callers must reset it before drawing
        // text.
        paint.setColor(color);

            float x1 = weatherHelper
                    .getActualWidth(initial_x, weatherProperties.getModelWidth(), weatherProperties.getWidth());
            float x2 = weatherHelper
                    .getActualWidth(final_x, weatherProperties.getModelWidth(), weatherProperties.getWidth());
            float y1 = weatherHelper
                    .getActualHeight(initial_y, weatherProperties.getModelHeight(), weatherProperties.getHeight());
            float y2 = weatherHelper
                    .getActualHeight(final_y, weatherProperties.getModelHeight(), weatherProperties.getHeight());

        canvas.drawRect(x1, y1, x2, y2, paint);
    }

        /**
         * Halves the bitmap dimensions while they exceed the view in both
         * directions; when halving would go below the view size, the view size
         * is used instead.
         */
        private void scaleWidthAndHeight() {
            // Halves only while both sides exceed the view. When a half would not exceed it, the
            // view size is used. For example, 1920 by 1080 in a 500 by 300 view becomes 960 by
            // 540, then 500 by 300. In a 960 by 540 view it becomes 960 by 540 at once.
            float scaledWidth, scaledHeight;
            while (weatherProperties.getWidth() > getViewWidth() && weatherProperties.getHeight() > getViewHeight()) {
                scaledWidth = weatherProperties.getWidth() / 2.0f;
                scaledHeight = weatherProperties.getHeight() / 2.0f;
                if (scaledWidth > getViewWidth() && scaledHeight > getViewHeight()) {
                    weatherProperties.setWidth((int) (weatherProperties.getWidth() / 2.0f));
                    weatherProperties.setHeight((int) (weatherProperties.getHeight() / 2.0f));
                } else {
                    weatherProperties.setWidth((int) getViewWidth());
                    weatherProperties.setHeight((int) getViewHeight());
                    break;
                }
            } 
        } 

        /**
         * Halves the bitmap dimensions, used when the bitmap cannot be allocated.
         */
        private void furtherScaleWidthAndHeight() {
            // Integer truncation applies, so 1081 becomes 540. The model size is left as it is.
            weatherProperties.setWidth((int) (weatherProperties.getWidth() / 2.0f));
            weatherProperties.setHeight((int) (weatherProperties.getHeight() / 2.0f));
        }

        /**
         * Draws the background: 0 = color, 2 = predefined weather image,
         * 1 = background image file (with a default image as fallback).
         *
         * @param canvas,
         *            canvas used to draw graphics
         * @param paint,
         *            paint for the drawing
         */
        private void drawBackground(Canvas canvas, Paint paint) {
        // Background type 0 fills the whole canvas with the icon's color, with the fill opacity as
        // the alpha.
        if (weatherProperties.getBackgroundType() == 0) {
                canvas.drawColor(
                        (weatherHelper.getBackgroundColor(Integer.parseInt(weatherProperties.getWeatherIconNo())) & 0xFFFFFF) | (weatherProperties
                                .getFillOpacity() << 24));
        } else if (weatherProperties.getBackgroundType() == 2) {
            // The paint alpha makes the background image translucent. It is reset to 255
            // afterwards because the same paint is used for the text drawn later.
            paint.setAlpha(weatherProperties.getFillOpacity());

                Bitmap bitmap = weatherHelper
                        .getWeatherBitmap(Integer.parseInt(weatherProperties.getWeatherIconNo()), weatherProperties.getWidth(), weatherProperties.getHeight());
                drawBitmap(bitmap, canvas, 0, weatherProperties.getModelWidth(), 0, weatherProperties.getModelHeight(), paint, weatherProperties.getModelWidth(),
                        weatherProperties.getModelHeight(), weatherProperties.getWidth(), weatherProperties.getHeight());
            if (bitmap != null) {
                bitmap.recycle();
                }

            // Restores full opacity before text and icons use this paint.
            paint.setAlpha(255);
        } else if (weatherProperties.getBackgroundType() == 1) {
            paint.setAlpha(weatherProperties.getFillOpacity());

                getContext();
                Bitmap bitmap = BitmapDecoder.decodeSampledFile(weatherProperties.getBackgroundImageFile(), weatherProperties.getWidth(),
                        weatherProperties.getHeight());
            // If the file cannot be decoded, a default image is used for the hourly and today
            // layouts.
            if (bitmap != null) {
                drawBitmap(bitmap, canvas, 0, weatherProperties.getModelWidth(), 0, weatherProperties.getModelHeight(), paint,
                        weatherProperties.getModelWidth(), weatherProperties.getModelHeight(), weatherProperties.getWidth(), weatherProperties.getHeight());
                    bitmap.recycle();
            } else {

                // Only types 0 and 1 have a default image. The weekly layout never draws a
                // background, and unknown types are only logged here.
                int type = weatherProperties.getType();
                switch (type) {
                case 0:
                        drawScaledBitmap("www/resource/img/widget/weather_icon_others/BG_WeatherHourly.png", canvas, 0,
                                weatherProperties.getModelWidth(), 0, weatherProperties.getModelHeight(), paint, weatherProperties);
                    break;
                case 1:
                        drawScaledBitmap("www/resource/img/widget/weather_icon_others/BG_WeatherBasic.png", canvas, 0,
                                weatherProperties.getModelWidth(), 0, weatherProperties.getModelHeight(), paint, weatherProperties);
                    break;
                default:
                    PreviewLog.logPreview("AccuWeatherView.WeatherForecastRenderer.drawBackground() :: unknown weatherType = " + type);
                    break;
                }
            }

            paint.setAlpha(255);
        }
    }

        /**
         * Delivers a calendar for the time zone offset (in hours) given by
         * weatherProperties.
         *
         * @return calendar
         */
        private Calendar getCalendar() {
            // Built once per redraw, because getCurrentBitmap clears the field. Later calls during
            // the same redraw share the same instant and zone.
            if (calendar == null) {
                String desiredTZ = "";
                if (weatherProperties.getTimeZone() != null) {
                    // The offset is in fractional hours. For example, "5.5" gives 05:30 and
                    // "-3.75" gives 03:45 with the minus sign kept, so the zone IDs are
                    // "GMT+05:30" and "GMT-03:45".
                    double value = Math.abs(Double.parseDouble(weatherProperties.getTimeZone()));
                    int hour = (int) Math.floor(value);
                    int minutes = (int) ((value - hour) * 60.0);
                    String output = String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", minutes);
                    if (!weatherProperties.getTimeZone().startsWith("-")) {
                        desiredTZ = "+" + output;
                    } else {
                        desiredTZ = "-" + output;
                    }
                }

                String gmtString = "GMT" + desiredTZ;
                logger.logPreview("desiredTZ " + gmtString);
                // With no time zone in the properties the ID is plain "GMT", so the calendar uses
                // UTC.
                TimeZone mTimeZone = TimeZone.getTimeZone(gmtString);
                calendar = Calendar.getInstance(mTimeZone);
            }

            return calendar;
        }

    } // END OF INNER CLASS of WeatherForecastRenderer
}
