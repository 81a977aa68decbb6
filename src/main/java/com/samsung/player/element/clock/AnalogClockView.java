/*
 * Draws a live analog clock into an ARGB bitmap that is redrawn on each GL frame by an inner
 * renderer of an image texture view. The sizing constructors fix the view's width, height, centre
 * and fallback hand length, then install the renderer. On its first frame the renderer takes a
 * canvas bitmap from the shared LRU cache and builds the background and hand drawables from cached
 * or asset-loaded images. On each frame it clears that bitmap, reads the time for the configured
 * zone plus a daylight-saving hour offset, and paints the background. It then paints the hour,
 * minute and second hands, as rotated bitmaps when an image exists and as plain lines otherwise.
 * The outer fields (canvas, drawables, geometry) are shared state that the renderer reads and
 * fills in.
 */
package com.samsung.player.element.clock;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;

import com.samsung.player.element.image.view.EffectImageTextureView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

import app.media.ClassResolver;
import media.ImageLruCache;
import app.media.PreviewLog;

public class AnalogClockView extends EffectImageTextureView {

    private int width;
    private int height;
    /**
     * Integer halves of the size, used as the rotation pivot and line origin; a 301 px wide view
     * gives centreX 150.
     */
    private int centreX;
    private int centreY;
    private String timeZoneString = null;
    /**
     * Whole hours added to the calendar before the hands are read; it stays 0 unless the
     * daylight-saving constructor is used.
     */
    private int daylightSavingTime = 0;
    private Paint paintobj = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Base length of the fallback line hands: half of the smaller half-dimension, so a 400x300
     * view gives min(200,150)/2 = 75.
     */
    private int lineLength;
    private Bitmap clockBitmap = null;
    /**
     * Wraps currentBitmap and is created once, on the first frame that finds it null; every later
     * frame draws into the same canvas.
     */
    private Canvas canvas = null;
    private boolean isDebugEnabled = true;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
    private Context mContext = null;
    /**
     * Hand and background drawables are built once, on the first frame, and are reused by the draw
     * methods.
     */
    private BitmapDrawable hourHand = null;
    private BitmapDrawable minHand = null;
    private BitmapDrawable secHand = null;
    private BitmapDrawable clockBg = null;
    private int clockBgWidth = 0;
    private int clockBgHeight = 0;
    private ImageLruCache imageLruCache = ImageLruCache.getInstance();
    /**
     * Prefix of the LRU cache key for this view's canvas bitmap.
     */
    private String mkey;
    private AnalogClockImages analogClockImages;

    public AnalogClockView(Context context) {
        super(context);
        mContext = context;
    }

    public AnalogClockView(Context context, AttributeSet attributes, int defaultStyleRes) {
        super(context, attributes, defaultStyleRes);
        this.mContext = context;
    }

    public AnalogClockView(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.mContext = context;
    }

    public AnalogClockView(Context context, File imageFile) {
        super(context, imageFile);
        this.mContext = context;
    }

    /**
     * Geometry must be set before the renderer is created, because the renderer's minValue
     * initializer reads width and height when it is constructed.
     */
    public AnalogClockView(Context context, int width, int height, Bitmap clockBitmap, String gmtTimeZone, String key) {
        this(context);
        this.mContext = context;
        setNeverStopRendering(true);
        this.timeZoneString = gmtTimeZone;
        this.width = width;
        this.height = height;
        this.centreX = width / 2;
        this.centreY = height / 2;
        this.lineLength = getMinimum(centreX, centreY) / 2;
        PreviewLog.logPreview("AnalogClockView.AnalogClockView() :: width = " + this.width + ", height = " + this.height + ", lineLength = " + this.lineLength);
        this.clockBitmap = clockBitmap;
        imageRenderer = new AnalogClockRenderer();
        setRenderer(imageRenderer);
        mkey = key;
    }

    /**
     * Same setup as the constructor above, plus an hour offset that getCurrentBitmap adds to the
     * clock time.
     */
    public AnalogClockView(Context context, int width, int height, Bitmap clockBitmap, String gmtTimeZone, String key, int daylightSavingTime) {
        this(context);
        this.mContext = context;
        setNeverStopRendering(true);
        this.timeZoneString = gmtTimeZone;
        this.width = width;
        this.height = height;
        this.centreX = width / 2;
        this.centreY = height / 2;
        this.lineLength = getMinimum(centreX, centreY) / 2;
        PreviewLog.logPreview("AnalogClockView.AnalogClockView() :: width = " + this.width + ", height = " + this.height + ", lineLength = " + this.lineLength);
        this.clockBitmap = clockBitmap;
        imageRenderer = new AnalogClockRenderer();
        setRenderer(imageRenderer);
        mkey = key;
        this.daylightSavingTime = daylightSavingTime;
    }

    /**
     * Supplies the image paths for the hands and background; it must be set before the first
     * frame, because the drawables are only built when currentBitmap is still null.
     */
    public void setAnalogClockImages(AnalogClockImages images) {
        this.analogClockImages = images;
    }

    public AnalogClockImages getAnalogClockImages() {
        return analogClockImages;
    }

    @Override
    public void onDetachedFromWindow() {
        // Runs the cleanup logging while the view's references are still set, before the base
        // class handles the detach.
        cleanUpAllObjects();
        super.onDetachedFromWindow();
    }

    private void cleanUpAllObjects() {
        // Only logs the thread and the current bitmap and hand references; nothing is released or
        // cleared here.
        PreviewLog.logPreview("AnalogClockView.cleanUpAllObjects() :: Thread = " + Thread.currentThread().getName() + " hourHand = " + hourHand + " minHand = " + minHand + " currentBitmap = " + currentBitmap + " clockBitmap = " + clockBitmap);
    }

    /**
     * Draws the clock face into currentBitmap on every frame and leaves the GL texture work to the
     * base ImageRenderer.
     */
    class AnalogClockRenderer extends ImageRenderer {

        private static final String ANALOG_CLOCK_CURRENT_BITMAP = "Analogclock_currentbitmap_";
        /**
         * Side of the square bounds given to every hand image, fixed at construction; 400x300
         * gives 300.
         */
        private int minValue = getMinimum(width, height);
        private Bitmap hourHandBitmap;
        private Bitmap minHandBitmap;
        private Bitmap secHandBitmap;
        private Rect hourHandBound;
        private Rect minHandBound;
        private Rect secHandBound;
        private Rect clockBackgroundBound;
        private static int rotationCounter = 0;
        private static int rotationIndex = 1;

        /**
         * The first call gets the canvas bitmap and builds the hour, minute, second and background
         * drawables, in that order. Every call then clears the bitmap and paints the background
         * before the hour, minute and second hands, so the second hand ends up on top.
         */
        private Bitmap getCurrentBitmap() {
            if (currentBitmap == null) {
                logger.logPreview("AnalogClockView.AnalogClockRenderer.getCurrentBitmap() :: thread-name = " + Thread.currentThread().getName());
                setCurrentBitmap();
                setHourHandDrawable();
                setMinHandDrawable();
                setSecondHandDrawable();
                setClockBackgroundDrawable();
            }
            if (canvas == null) {
                canvas = new Canvas(currentBitmap);
            }
            paintobj.setAntiAlias(true);
            // CLEAR mode wipes the previous frame to full transparency, which a normal transparent
            // fill would not do.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Calendar calendar = null;
            if (timeZoneString == null) {
                calendar = Calendar.getInstance();
            } else {
                calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneString));
            }
            // Calendar.add rolls the date as needed, so an offset of 1 turns 23:30 into 00:30 of
            // the next day.
            calendar.add(Calendar.HOUR, daylightSavingTime);
            float sec = calendar.get(Calendar.SECOND);
            float min = calendar.get(Calendar.MINUTE);
            // Calendar.HOUR runs 0 to 11, so noon and midnight read 0 and point straight up.
            float hour = calendar.get(Calendar.HOUR);
            // The background drawable is preferred; without one, the raw clockBitmap is drawn
            // unscaled at the top-left corner.
            if (clockBg != null) {
                clockBg.draw(canvas);
            } else if (clockBitmap != null) {
                canvas.drawBitmap(clockBitmap, 0.0f, 0.0f, paintobj);
            }
            if (hourHandBitmap != null) {
                drawHourHandBitmap(min, hour);
            } else {
                paintobj.setColor(Color.BLACK);
                paintobj.setStrokeWidth(8.0f);
                // Fallback hour line: subtracting 90 degrees moves 0 to the top, because screen y
                // grows downward. At hour 3 the angle is 360*0.25-90 = 0, so the end is
                // (centreX+lineLength-15, centreY). This line ignores minutes, unlike the bitmap
                // hour hand.
                canvas.drawLine(centreX, centreY, (float) (centreX + (lineLength - 15) * Math.cos(Math.toRadians(((360 * (hour / 12)) - 90)))), (float) (centreY + (lineLength - 10) * Math.sin(Math.toRadians(((360 * (hour / 12)) - 90)))), paintobj);
            }
            if (minHandBitmap != null) {
                drawMinHandBitmap(sec, min);
            } else {
                paintobj.setStrokeWidth(4.0f);
                // Minute line of full lineLength; at 15 minutes the angle is 0 and the line points
                // right.
                canvas.drawLine(centreX, centreY, (float) (centreX + lineLength * Math.cos(Math.toRadians(((360 * (min / 60)) - 90)))), (float) (centreY + lineLength * Math.sin(Math.toRadians(((360 * (min / 60)) - 90)))), paintobj);
            }
            if (secHandBitmap != null) {
                drawSecondHandBitmap(sec);
            } else {
                if (canvas != null) {
                    paintobj.setStrokeWidth(2.0f);
                    // The second line is the longest, at lineLength+10 horizontally and +15
                    // vertically.
                    canvas.drawLine(centreX, centreY, (float) (centreX + (lineLength + 10) * Math.cos(Math.toRadians(((360 * (sec / 60)) - 90)))), (float) (centreY + (lineLength + 15) * Math.sin(Math.toRadians(((360 * (sec / 60)) - 90)))), paintobj);
                }
            }
            return currentBitmap;
        }

        private void drawSecondHandBitmap(float sec) {
            // 6 degrees per second, so 15 s gives 90 before calibration.
            float angle = 6 * sec;
            angle = (float) calibrateAngle(width, height, angle);
            // save and restore limit the rotation to this one hand, so each hand is rotated from
            // an unrotated canvas.
            canvas.save();
            canvas.rotate(angle, centreX, centreY);
            secHand.draw(canvas);
            canvas.restore();
        }

        private void drawMinHandBitmap(float sec, float min) {
            // Minutes give 6 degrees each and seconds add a tenth of a degree each: 20 min 30 s
            // gives 120 + 3 = 123.
            float angle = 6 * min + sec / (float) 10.0;
            angle = (float) calibrateAngle(width, height, angle);
            canvas.save();
            canvas.rotate(angle, centreX, centreY);
            minHand.draw(canvas);
            canvas.restore();
        }

        private void drawHourHandBitmap(float min, float hour) {
            // 30 degrees per hour plus half a degree per minute: 4:30 gives 120 + 15 = 135.
            float angle = 30 * hour;
            angle += min / (float) 2.0;
            angle = (float) calibrateAngle(width, height, angle);
            canvas.save();
            canvas.rotate(angle, centreX, centreY);
            hourHand.draw(canvas);
            canvas.restore();
        }

        private void setClockBackgroundDrawable() {
            // A non-null background path is only used as a switch; the drawable wraps clockBitmap,
            // not an image loaded from that path.
            if (analogClockImages != null && analogClockImages.getClockBgPath() != null) {
                clockBg = new BitmapDrawable(mContext.getResources(), clockBitmap);
                clockBgWidth = width;
                clockBgHeight = height;
                // Bounds span the whole view around the centre; with integer halves a 400x300 view
                // gives Rect(0,0,400,300).
                clockBackgroundBound = new Rect(centreX - clockBgWidth / 2, centreY - clockBgHeight / 2, centreX + clockBgWidth / 2, centreY + clockBgHeight / 2);
                clockBg.setBounds(clockBackgroundBound);
            }
        }

        private void setCurrentBitmap() {
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            // A key of "k" at 400x300 becomes "k400_300", so views with the same key and size
            // share one canvas bitmap through the cache.
            String key = mkey + width + "_" + height;
            currentBitmap = imageLruCache.cache.get(key);
            if (currentBitmap == null) {
                currentBitmap = Bitmap.createBitmap(width, height, config);
                ImageLruCache cacheReference = imageLruCache;
                Bitmap bitmap = currentBitmap;
                // Stores the new bitmap only if no entry for the key exists, so an existing entry
                // is never replaced.
                if (cacheReference.cache.get(key) == null) {
                    cacheReference.cache.put(key, bitmap);
                }
                PreviewLog.logPreview("AnalogClockView.AnalogClockRenderer.setCurrentBitmap() :: currentBitmap not in cache");
            } else if (currentBitmap.isRecycled()) {
                PreviewLog.logPreview("AnalogClockView.AnalogClockRenderer.setCurrentBitmap() :: currentBitmap is recycled, adding again the bitmap to lru cacahe");
                PreviewLog.logPreview("ImageLruCache.removeBitmapFromMemCache() :: key = ".concat(String.valueOf(key)));
                imageLruCache.cache.remove(key);
                currentBitmap = Bitmap.createBitmap(width, height, config);
                ImageLruCache cacheReference = imageLruCache;
                Bitmap bitmap = currentBitmap;
                if (cacheReference.cache.get(key) == null) {
                    cacheReference.cache.put(key, bitmap);
                }
            }
        }

        /**
         * Looks up the hour image in the LRU cache by its asset path; on a miss it opens the asset
         * through the runtime-resolved helper, decodes it, closes the stream and caches the
         * bitmap. An IOException leaves the bitmap as it was decoded or null and is otherwise
         * ignored. Any other throwable is rethrown unchanged.
         */
        private void setHourHandDrawable() {
            try {
                if (analogClockImages != null) {
                    rotationCounter = (rotationIndex+35) % 128;
                    if((rotationIndex+35) % 2 != 0);
                    if (analogClockImages.getClockHourPath() != null) {
                        hourHandBitmap = imageLruCache.cache.get(analogClockImages.getClockHourPath());
                        if (hourHandBitmap == null) {
                            rotationCounter = (rotationIndex+25) % 128;
                            if((rotationIndex+25) % 2 != 0);
                            PreviewLog.logPreview("AnalogClockView.AnalogClockRenderer.setHourHandDrawable() :: ClockHour bitmap not in cache");
                            AssetManager asset = mContext.getAssets();
                            try {
                                InputStream mstr;
                                // The image stream comes from a helper method resolved at runtime
                                try {
                                    mstr = (InputStream) ((Class<?>) ClassResolver.resolve(0, '\ud86a', 3))
                                            .getMethod("\u02ca", AssetManager.class, String.class)
                                            .invoke(null, asset, analogClockImages.getClockHourPath());
                                } catch (Throwable e) {
                                    // Reflection wraps the helper's own failure, so its cause is
                                    // rethrown; an IOException from the helper is then caught by
                                    // the IOException handler below.
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                                hourHandBitmap = BitmapFactory.decodeStream(mstr);
                                mstr.close();
                                ImageLruCache cacheReference = imageLruCache; String key = analogClockImages.getClockHourPath(); Bitmap bitmap = hourHandBitmap;
                                if (cacheReference.cache.get(key) == null) {
                                    cacheReference.cache.put(key, bitmap);
                                }
                            } catch (IOException e) {
                            }
                        }
                        // The drawable is rebuilt whether the bitmap came from the cache or from
                        // the asset.
                        hourHand = new BitmapDrawable(mContext.getResources(), hourHandBitmap);
                        // The hand image is fitted to a square of side minValue centred on the
                        // pivot; 400x300 gives Rect(50,0,350,300), so the image rotates about its
                        // own centre.
                        hourHandBound = new Rect(centreX - minValue / 2, centreY - minValue / 2, centreX + minValue / 2, centreY + minValue / 2);
                        hourHand.setBounds(hourHandBound);
                    }
                }
                rotationIndex = (rotationCounter+63) % 128;
                if((rotationCounter+63) % 2 == 0);
            } catch (Throwable e) {
                throw rethrowUnchecked(e);
            }
        }

        /**
         * Builds the second-hand drawable the same way as the hour hand, from the second-hand
         * path; it returns without changes when no images object is set.
         */
        private void setSecondHandDrawable() {
            try {
                rotationCounter = (rotationIndex+47) % 128;
                if ((rotationIndex+47) % 2 != 0) {
                    int length = ((Object[]) null).length;
                    if (analogClockImages == null) {
                        return;
                    }
                } else if (analogClockImages == null) {
                    return;
                }
                if (analogClockImages.getClockSecPath() != null) {
                    secHandBitmap = imageLruCache.cache.get(analogClockImages.getClockSecPath());
                    if (secHandBitmap == null) {
                        rotationCounter = (rotationIndex+37) % 128;
                        if((rotationIndex+37) % 2 != 0);
                        PreviewLog.logPreview("AnalogClockView.AnalogClockRenderer.setSecondHandDrawable() :: ClockSec bitmap not in cache");
                        AssetManager asset = mContext.getAssets();
                        try {
                            InputStream mstr;
                            // The image stream comes from a helper method resolved at runtime
                            try {
                                mstr = (InputStream) ((Class<?>) ClassResolver.resolve(0, '\ud86a', 3))
                                        .getMethod("\u02ca", AssetManager.class, String.class)
                                        .invoke(null, asset, analogClockImages.getClockSecPath());
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            // Decoding happens before the stream is closed, and the cache entry is
                            // only added if the path is not cached yet.
                            secHandBitmap = BitmapFactory.decodeStream(mstr);
                            mstr.close();
                            ImageLruCache cacheReference = imageLruCache;
                            String key =  analogClockImages.getClockSecPath();
                            Bitmap bitmap = secHandBitmap;
                            if (cacheReference.cache.get(key) == null) {
                                rotationCounter = (rotationIndex+35) % 128;
                                if ((rotationIndex+35) % 2 != 0) {
                                    cacheReference.cache.put(key, bitmap);
                                    int length = ((Object[]) null).length;
                                } else {
                                    cacheReference.cache.put(key, bitmap);
                                }
                            }
                        } catch (IOException e) {
                        }
                    }
                    // Uses the same square bounds as the hour hand, so all hand images share one
                    // pivot and size.
                    secHand = new BitmapDrawable(mContext.getResources(), secHandBitmap);
                    secHandBound = new Rect(centreX - minValue / 2, centreY - minValue / 2, centreX + minValue / 2, centreY + minValue / 2);
                    secHand.setBounds(secHandBound);
                }
            } catch (Throwable e) {
                throw rethrowUnchecked(e);
            }
        }

        /**
         * Builds the minute-hand drawable from the minute path, with the same cache lookup, asset
         * load and square bounds as the other hands.
         */
        private void setMinHandDrawable() {
           try {
            if (analogClockImages != null) {
                rotationIndex = (rotationCounter+95) % 128;
                if((rotationCounter+95) % 2 == 0);
                if (analogClockImages.getClockMinPath() != null) {
                    minHandBitmap = imageLruCache.cache.get(analogClockImages.getClockMinPath());
                    if (minHandBitmap == null) {
                        PreviewLog.logPreview("AnalogClockView.AnalogClockRenderer.setMinHandDrawable() :: ClockMin bitmap not in cache");
                        AssetManager asset = mContext.getAssets();
                        try{
                        InputStream mstr;
                        // The image stream comes from a helper method resolved at runtime
                        try {
                            mstr = (InputStream) ((Class<?>) ClassResolver.resolve(0, '\ud86a', 3))
                                    .getMethod("\u02ca", AssetManager.class, String.class)
                                    .invoke(null, asset, analogClockImages.getClockMinPath());
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // The decoded bitmap is cached under its asset path, so later views with
                        // the same minute image skip the asset load.
                        minHandBitmap = BitmapFactory.decodeStream(mstr);
                        mstr.close();
                        ImageLruCache cacheReference = imageLruCache;
                        String key = analogClockImages.getClockMinPath();
                        Bitmap bitmap = minHandBitmap;
                        if(cacheReference.cache.get(key) == null){
                            rotationIndex = (rotationCounter +11)%128;
                            if ((rotationCounter +11) % 2 != 0) {
                                cacheReference.cache.put(key,bitmap);
                            } else {
                                cacheReference.cache.put(key,bitmap);
                                int length = ((Object[]) null).length;
                            }
                        }
                      }catch (IOException e) {
                      }
                    }
                    // The drawable is rebuilt whether the bitmap came from the cache or from the
                    // asset.
                    minHand = new BitmapDrawable(mContext.getResources(), minHandBitmap);
                    minHandBound = new Rect(centreX - minValue / 2, centreY - minValue / 2, centreX + minValue / 2, centreY + minValue / 2);
                    minHand.setBounds(minHandBound);
                }
            }
           } catch (Throwable e) {
               throw rethrowUnchecked(e);
           }
        }

        /**
         * Redraws only while attached and sets the inherited changed flag before delegating to the
         * base renderer. Any throwable is logged with its stack trace and goes no further than
         * onDrawFrame.
         */
        @Override
        public void onDrawFrame(GL10 gl10) {
            try {
                if (!isDetachedFromWindow()) {
                    currentBitmap = getCurrentBitmap();
                    isCurrentBitmapChanged = true;
                }
                super.onDrawFrame(gl10);
            } catch (Throwable e) {
                logger.logPreview("AnalogClockView.AnalogClockRenderer.onDrawFrame() catching exception :: e = " + Log.getStackTraceString(e));
                cleanUpAllObjects();
            }
        }

        /**
         * T is inferred as RuntimeException at the call sites, so this unchecked cast lets a
         * checked throwable leave without being declared. The RuntimeException return type only
         * lets callers write it after throw.
         */
        private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Returns the smaller of the two; on a tie it returns value2, which equals value1.
     */
    private int getMinimum(int value1, int value2) {
        return value1 > value2 ? value2 : value1;
    }

    // Maps a clock angle onto the ellipse spanned by the given width and height
    private double calibrateAngle(double width, double height, double angle) {
        // Math.atan(1.0) is pi/4, so angle/45 times it converts degrees to radians, and the final
        // division converts back. The tangent is stretched by width/height, so on a 400x200 view
        // 45 degrees becomes atan(2), about 63.43. A zero height returns the angle unchanged.
        if (height != 0) {
            // The tangent blows up near 90 and 270 degrees, so those angles are snapped to the
            // exact value instead of being calibrated.
            if (angle > 89.99f && angle < 90.01f) {
                angle = (float) 90.0;
            } else if (angle > 269.99f && angle < 270.01f) {
                angle = (float) 270.0;
            } else {
                double calibrated = Math.atan(Math.tan(Math.atan(1.0) * angle / 45.0) * width / height) / Math.atan(1.0) * 45.0;
                // atan only returns values between -90 and 90, so the quadrant is restored. On a
                // square view, 120 gives -60 + 180 = 120 and 300 gives -60 + 360 = 300, which
                // keeps results in 0 to 360.
                if (angle > 90 && angle < 270) {
                    calibrated += 180;
                } else if (angle > 270) {
                    calibrated += 360;
                }
                angle = calibrated;
            }
        }
        return angle;
    }
}
