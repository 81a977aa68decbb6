/*
 * Loads the images a weather view draws and converts sizes between a model layout and the actual
 * screen. Icons come from two 40-entry asset path arrays, digit glyphs from assets, and
 * full-screen pictures from files under the device storage root. A numeric condition code picks
 * the icon and the background color. The icon and color lookups fold the code onto 40 slots the
 * same way: codes 9–26 drop by 2 and codes from 27 up drop by 4. Every asset load goes through
 * getBitmapFromAssets or getScaledBitmap, which need the Context given to the constructor.
 */
package com.samsung.player.element.lfd.weather.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import app.media.BitmapDecoder;
import app.media.ClassResolver;
import app.media.IoUtils;
import app.media.PreviewLog;
import app.media.StoragePaths;

public final class WeatherHelper {
    private static int            rotationOffset = 0;
    private static int            rotationState = 1;
	/**
	 * Forty small icon paths; a folded condition code n selects entry n-1, so slot 1 is index 0
	 * and slot 40 is index 39.
	 */
	private static final String[] WEATHER_ICON_PATH_SMALL = { 
        "www/resource/img/widget/weather_icon_s/ic_weather_01_sunny_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_02_mostly_sunny_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_03_partly_sunny_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_04_intermittent_clouds_day_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_05_hazy_sunshine_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_06_mostly_cloudy_day_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_07_cloudy_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_08_dreary_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_09_fog_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_10_showers_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_11_mostly_cloudy_w_showers_day_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_12_partly_sunny_w_showers_day_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_13_t_storms_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_14_mostly_cloudy_w_t_storms_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_15_partly_sunny_w_t_storms_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_16_rain_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_17_flurries_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_18_mostly_cloudy_w_flurries_day_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_19_partly_sunny_w_flurries_day_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_20_snow_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_21_mostly_cloudy_w_snow_day_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_22_ice_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_23_sleet_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_24_freezing_rain_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_25_rain_and_snow_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_26_hot_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_27_cold_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_28_windy_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_29_clear_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_30_mostly_clear_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_31_partly_cloudy_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_32_intermittent_clouds_night_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_33_hazy_moonlight_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_34_mostly_cloudy_night_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_35_partly_cloudy_w_showers_s.png",
        "www/resource/img/widget/weather_icon_s/ic_weather_36_mostly_cloudy_w_showers_s.png",
        "www/resource/img/widget/weather_icon_s/ic_weather_37_partly_cloudy_w_t_storms_s.png",
        "www/resource/img/widget/weather_icon_s/ic_weather_38_mostly_cloudy_w_t_storms_s.png",
        "www/resource/img/widget/weather_icon_s/ic_weather_39_mostly_cloudy_w_flurries_night_s.png", 
        "www/resource/img/widget/weather_icon_s/ic_weather_40_mostly_cloudy_w_snow_night_s.png" };

	/**
	 * Large counterparts of the small paths, in the same slot order, so one folded code selects
	 * the same condition in either size.
	 */
	private static final String[] WEATHER_ICON_PATH_LARGE = { 
        "www/resource/img/widget/weather_icon_l/ic_weather_01_sunny.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_02_mostly_sunny.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_03_partly_sunny.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_04_intermittent_clouds_day.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_05_hazy_sunshine.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_06_mostly_cloudy_day.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_07_cloudy.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_08_dreary.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_09_fog.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_10_showers.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_11_mostly_cloudy_w_showers_day.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_12_partly_sunny_w_showers_day.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_13_t_storms.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_14_mostly_cloudy_w_t_storms.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_15_partly_sunny_w_t_storms.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_16_rain.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_17_flurries.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_18_mostly_cloudy_w_flurries_day.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_19_partly_sunny_w_flurries_day.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_20_snow.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_21_mostly_cloudy_w_snow_day.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_22_ice.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_23_sleet.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_24_freezing_rain.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_25_rain_and_snow.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_26_hot.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_27_cold.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_28_windy.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_29_clear.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_30_mostly_clear.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_31_partly_cloudy.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_32_intermittent_clouds_night.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_33_hazy_moonlight.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_34_mostly_cloudy_night.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_35_partly_cloudy_w_showers.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_36_mostly_cloudy_w_showers.png",
        "www/resource/img/widget/weather_icon_l/ic_weather_37_partly_cloudy_w_t_storms.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_38_mostly_cloudy_w_t_storms.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_39_mostly_cloudy_w_flurries_night.png", 
        "www/resource/img/widget/weather_icon_l/ic_weather_40_mostly_cloudy_w_snow_night.png" };
	
    private boolean               isDebugEnabled = false;
    /**
     * Field initializers run in declaration order, so the logger is built after isDebugEnabled is
     * set and receives false.
     */
    private PreviewLog            logger = new PreviewLog(this, isDebugEnabled);
    /**
     * Set only by the constructor and read for its AssetManager on every asset load, so it must
     * not be null before an icon, glyph or scaled bitmap is requested.
     */
    private Context               context;

    public WeatherHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns null for a null or empty code, otherwise the small icon for the folded code; for
     * example "12" becomes 10 and loads index 9, and "30" becomes 26 and loads index 25.
     */
    public final Bitmap getWeatherStatusBitmapSmall(String state) {
        final Bitmap bm;
        if ((state == null) || (state.length() == 0)) {
            bm = null;
        } else {
            // Integer.parseInt throws NumberFormatException for text that is not a plain decimal
            // integer, such as "sunny" or " 12" with a space, and that exception leaves this
            // method.
            int value = Integer.parseInt(state);
            // Zero and negative codes are clamped to slot 1, the first icon, rather than indexing
            // before the array.
            if (value <= 0) {
                value = 1;
            } else if (value >= 9) {
                // Codes 1–8 pass through unchanged, 9–26 lose 2 (9 becomes 7) and 27 and above
                // lose 4 (27 becomes 23, 44 becomes 40).
                if (value >= 9 && value < 27) {
                    value -= 2;
                } else {
                    value -= 4;
                }
            }
            // Only codes up to 44 fold into the 40 entries; 45 folds to 41, gives index 40 and
            // throws ArrayIndexOutOfBoundsException.
            bm = this.getBitmapFromAssets(WEATHER_ICON_PATH_SMALL[value-1]);
        }
        return bm;
    }

    /**
     * Uses the same null check, clamp and folding as the small variant but indexes the large
     * array; for example "33" becomes 29 and loads index 28.
     */
    public final Bitmap getWeatherStatusBitmapLarge(String state) {
        final Bitmap bm;
        if ((state == null) || (state.length() == 0)) {
            bm = null;
        } else {
            int value = Integer.parseInt(state);
            if (value <= 0) {
                value = 1;
            } else if( value >= 9 ) {
                if (value >= 9 && value < 27) {
                    value -= 2;
                } else {
                    value -= 4;
                }
            }
            bm = this.getBitmapFromAssets(WEATHER_ICON_PATH_LARGE[value-1]);
        }
        return bm;
    }

    /**
     * Opens the asset at the given path through a static method that is resolved by reflection and
     * given the AssetManager and path. It then decodes the stream with BitmapFactory and returns
     * null when an IOException occurs.
     */
    public final Bitmap getBitmapFromAssets(String path) {
    	try {
	        Bitmap bm;
	        InputStream is = null;
	        // A null context fails here with NullPointerException, which reaches the outer catch
	        // and is rethrown unchanged.
	        AssetManager am = this.context.getAssets();
	        try {
	        	try {
	        		// The argument order must match the parameter types passed to getMethod, an
	        		// AssetManager followed by a String, or invoke rejects the call.
	        		Object[] args = { am, path };
					is = (InputStream)((Class)ClassResolver.resolveClass(0, '\ud86a', 3)).getMethod("\u02ca", AssetManager.class, String.class).invoke(null, args);
	        	} catch (Throwable targetException) {
	        		// unwrap the reflective call's exception
	        		Throwable cause = targetException.getCause();
	        		// Method.invoke wraps whatever the invoked method throws in
	        		// InvocationTargetException. Throwing the cause instead lets an IOException
	        		// from opening the asset reach the IOException handler below and become a
	        		// logged null.
	        		if (cause != null) {
	        			throw cause;
	        		}
	        		// A throwable without a cause, such as one from resolving the class or method
	        		// itself, is passed on as it is and leaves through the outer catch.
	        		throw targetException;
	        	}
	            // decodeStream returns null for data it cannot decode, so callers can get null
	            // without any log entry.
	            bm = BitmapFactory.decodeStream(is);
	            int successState = rotationOffset + 87;
	            rotationState = successState % 128;
	        } catch (IOException e) {
	            // Only IOException is turned into a logged null result; any other failure
	            // propagates to the caller.
	            PreviewLog.logPreview(e);
	            bm = null;
	        } finally {
	            // Runs on success and on failure, so the stream is released even when decoding
	            // throws.
	            IoUtils.closeQuietly(is);
	        }
	        try {
	        	int nextState = rotationOffset + 33;
	        	rotationState = nextState % 128;
	        	int parity = nextState % 2;
	        	return bm;
	        } catch (Exception e) {
	        	throw e;
	        }
    	} catch (Throwable thrown) {
    		// Catching Throwable and passing it to rethrow lets checked exceptions leave unchanged
    		// while the method declares no throws clause.
    		throw rethrow(thrown);
    	}
    }

    /**
     * Follows the same open, unwrap, decode and close flow as getBitmapFromAssets, but hands the
     * requested width and height to BitmapDecoder.decodeSampledStream. As there, only an
     * IOException is logged and turned into null.
     */
    public final Bitmap getScaledBitmap(String file, int width, int height) {
    	try {
        	int startState = rotationOffset + 5;
            rotationState = startState % 128;
            boolean evenState = startState % 2 == 0;
            InputStream is = null;
            AssetManager am = this.context.getAssets();
            Bitmap bm;
        	try {
        		try {
        			Object[] args = { am, file };
        			is = (InputStream)((Class)ClassResolver.resolveClass(0, '\ud86a', 3)).getMethod("\u02ca", AssetManager.class, String.class).invoke(null, args);
        		} catch (Throwable targetException) {
        			// unwrap the reflective call's exception
        			Throwable cause = targetException.getCause();
        			if (cause != null) {
        				throw cause;
        			}
        			throw targetException;
        		}
        		// The result depends on BitmapDecoder.decodeSampledStream, which receives the open
        		// stream and both target dimensions.
        		bm = BitmapDecoder.decodeSampledStream(is, width, height);
        	} catch (IOException e) {
        		PreviewLog.logPreview(e);
        		bm = null;
        	} finally {
        		// Closes the stream on every path, including when the sampled decode throws.
        		IoUtils.closeQuietly(is);
        	}
        	try {
        		int currentState = rotationState;
        		int nextState = currentState + 33;
        		int wrappedState = nextState % 128;
        		rotationOffset = wrappedState;
        		int parity = nextState % 2;
        		return bm;
        	} catch (Exception e) {
        		throw e;
        	}
    	} catch (Throwable thrown) {
    		// Any throwable, checked ones included, leaves unchanged without a throws clause.
    		throw rethrow(thrown);
    	}
    }

    public final Bitmap getCharBitmap(char ch) {
        // The character is appended to the file name as it is, so '7' loads wb_weather_num_7.png;
        // a character with no matching asset surfaces as an IOException, which gives null.
        return this.getBitmapFromAssets("www/resource/img/widget/wb_weather_num/wb_weather_num_" + ch + ".png");
    }

    /**
     * A negative modelWidth returns the sentinel -1. Otherwise the width is scaled by actualHeight
     * / modelHeight: 200 with a model height of 1080 and an actual height of 540 gives 100. Float
     * division never throws, so a modelHeight of 0 yields Infinity, or NaN when modelWidth is also
     * 0.
     */
    public final float getActualWidth(float modelWidth, float modelHeight, float actualHeight) {
        if (modelWidth < 0.0F) {
            return -1.0F;
        } else {
            return actualHeight / modelHeight * modelWidth;
        }
    }

    /**
     * This is the inverse of getActualWidth: a negative actualWidth gives -1, otherwise the width
     * is scaled by modelHeight / actualHeight. Using the same numbers, 100 scaled by 1080 / 540
     * gives 200, and an actualHeight of 0 yields Infinity or NaN rather than an exception.
     */
    public final float getModelWidth(float actualWidth, float modelHeight, float actualHeight) {
        if (actualWidth < 0.0F) {
            return -1.0F;
        } else {
            return modelHeight / actualHeight * actualWidth;
        }
    }

    /**
     * The ratio comes from properties: actualWidth is multiplied by properties.getModelWidth() /
     * properties.getWidth(), so a model width of 1920 and a width of 960 turn 50 into 100.
     */
    public final float getModelWidth(float actualWidth, WeatherProperties properties) {
        return this.getModelWidth(actualWidth, properties.getModelWidth(), properties.getWidth());
    }

    /**
     * Uses the same formula as getActualWidth: a negative first argument returns -1, otherwise it
     * is multiplied by actualHeight / modelHeight.
     */
    public final float getActualHeight(float modelWidth, float modelHeight, float actualHeight) {
        if (modelWidth < 0.0F) {
            return -1.0F;
        } else {
            return actualHeight / modelHeight * modelWidth;
        }
    }

    /**
     * Scales modelHeight by properties.getHeight() / properties.getModelHeight(); a model height
     * of 1080 and a height of 540 turn 100 into 50. A negative modelHeight gives -1.
     */
    public final float getActualHeight(float modelHeight, WeatherProperties properties) {
        return this.getActualHeight(modelHeight, properties.getModelHeight(), properties.getHeight());
    }

    /**
     * A negative actualHeight returns the sentinel -1. Otherwise it is scaled by modelWidth /
     * actualWidth.
     */
    public final float getModelHeight(float actualHeight, float modelWidth, float actualWidth) {
        if (actualHeight < 0.0F) {
            return -1.0F;
        } else {
            // For example, actualHeight 50 with a modelWidth of 1080 and an actualWidth of 540
            // gives 100; an actualWidth of 0 yields Infinity or NaN.
            return modelWidth / actualWidth * actualHeight;
        }
    }

    /**
     * Folds the id exactly as the icon lookups do, so a color and an icon for the same code refer
     * to the same slot. The folded slot then picks one of eight packed ARGB ints.
     */
    public final int getBackgroundColor(int id) {
    	// Unlike the icon lookups, zero and negative ids are not clamped to slot 1, so they fall
    	// to the default color.
    	if (id >= 9) {
    		if (id >= 9 && id < 27) {
    			id -= 2;
    		} else {
    			id -= 4;
    		}
    	}
    	
    	int color;
    	// Examples traced through the cases: 30 folds to 26 and takes the first color, 12 folds to
    	// 10 and takes the third, 9 folds to 7 and takes the second, and 44 folds to 40 and takes
    	// its own color. Any id that folds above 40 uses the default.
    	switch (id) {
    		case 1:
    		case 2:
    		case 3:
    		case 4:
    		case 5:
    		case 19:
    		case 26:
    			color = -1457843;
    			break;
    		case 6:
    		case 7:
    		case 8:
    		case 9:
    		case 17:
    		case 18:
    		case 28:
    			color = -7432028;
    			break;
    		case 10:
    		case 11:
    		case 12:
    		case 13:
    		case 14:
    		case 15:
    		case 16:
    			color = -11418685;
    			break;
    		case 20:
    		case 21:
    		case 22:
    		case 23:
    		case 24:
    		case 25:
    		case 27:
    			color = -6566676;
    			break;
    		case 29:
    		case 30:
    		case 31:
    		case 32:
    		case 33:
    			color = -13273699;
    			break;
    		case 34:
    		case 39:
    			color = -12302001;
    			break;
    		case 35:
    		case 36:
    		case 37:
    		case 38:
    			color = -10323077;
    			break;
    		case 40:
    			color = -10453359;
    			break;
    		default:
    			color = -13948117;
    			break;
    	}
    	return color;
    }

    /**
     * Picks a full-screen picture by the raw id, without the folding the icon lookups apply. The
     * picture is then decoded from storage and stretched exactly to screenWidth × screenHeight. It
     * returns null when the id has no picture or the file cannot be decoded.
     */
    public final Bitmap getWeatherBitmap(int id, int screenWidth, int screenHeight) {
        String imagePath = null;
        // Portrait files are used only when the height is strictly greater than the width, so a
        // square screen gets the landscape set.
        if (screenHeight > screenWidth) {
            switch(id) {
                case 1:
                case 2:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/01_02_1080x1920.png";
                    break;
                case 3:
                case 4:
                case 5:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/03_04_05_1080x1920.png";
                    break;
                case 6:
                case 7:
                case 8:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/06_07_08_1080x1920.png";                    
                    break;
                case 10:
                case 12:
                case 13:
                case 39:
                case 40:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/12_13_39_40_1080x1920.png";
                    break;
                case 11:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/11_1080x1920.png";
                    break;
                case 14:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/14_1080x1920.png";
                    break;
                case 15:
                case 41:
                case 42:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/15_41_42_1080x1920.png";
                    break;
                case 16:
                case 17:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/16_17_1080x1920.png";
                    break;
                case 18:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/18_1080x1920.png";
                    break;
                case 19:
                case 43:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/19_43_1080x1920.png";
                    break;
                case 20:
                case 21:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/20_21_1080x1920.png";
                    break;
                case 22:
                case 23:
                case 44:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/22_23_44_1080x1920.png";
                    break;
                case 24:
                case 25:
                case 26:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/24_25_26_1080x1920.png";
                    break;
                case 29:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/29_1080x1920.png";
                    break;
                case 30:
                case 31:
                case 32:
                case 34:
                case 35:
                case 36:
                case 37:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/30_31_32_34_35_36_37_1080x1920.png";
                    break;
                case 33:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/33_1080x1920.png";
                    break;
                case 38:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/38_1080x1920.png";
                    break;
            }
        } else {
            // Landscape set with the same id grouping as the portrait switch; ids 9, 27, 28, 0,
            // negatives and those above 44 match no case and leave imagePath null.
            switch(id) {
                case 1:
                case 2:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/01_02_1920x1080.png";
                    break;
                case 3:
                case 4:
                case 5:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/03_04_05_1920x1080.png";
                    break;
                case 6:
                case 7:
                case 8:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/06_07_08_1920x1080.png";                    
                    break;
                case 10:
                case 12:
                case 13:
                case 39:
                case 40:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/12_13_39_40_1920x1080.png";
                    break;
                case 11:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/11_1920x1080.png";
                    break;
                case 14:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/14_1920x1080.png";
                    break;
                case 15:
                case 41:
                case 42:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/15_41_42_1920x1080.png";
                    break;
                case 16:
                case 17:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/16_17_1920x1080.png";
                    break;
                case 18:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/18_1920x1080.png";
                    break;
                case 19:
                case 43:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/19_43_1920x1080.png";
                    break;
                case 20:
                case 21:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/20_21_1920x1080.png";
                    break;
                case 22:
                case 23:
                case 44:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/22_23_44_1920x1080.png";
                    break;
                case 24:
                case 25:
                case 26:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/24_25_26_1920x1080.png";
                    break;
                case 29:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/29_1920x1080.png";
                    break;
                case 30:
                case 31:
                case 32:
                case 34:
                case 35:
                case 36:
                case 37:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/30_31_32_34_35_36_37_1920x1080.png";
                    break;
                case 33:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/33_1920x1080.png";
                    break;
                case 38:
                    imagePath = "/storage/emulated/0/.ETabletAuthor/WeatherImage/38_1920x1080.png";
                    break;
            }
        }
        
        Bitmap result = null;
        if (imagePath == null) {
            return null;
        }
        // /storage/emulated/0/ is the first user's external storage: the images are in this device's
        imagePath = imagePath.replace("/storage/emulated/0/", StoragePaths.storageRoot);
        this.getScaledBitmap(imagePath, screenWidth, screenHeight);
        // decodeFile reads the file system path directly and returns null if the file is missing
        // or cannot be decoded.
        result = BitmapFactory.decodeFile(imagePath);
        if (result == null) {
            return null;
        }
        // Scaling ignores the aspect ratio, and filter false selects nearest-neighbour sampling
        // instead of bilinear smoothing.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(result, screenWidth, screenHeight, false);
        // createScaledBitmap may return the source itself when the size already matches, so the
        // original is recycled only when a new bitmap replaced it. Recycling the returned bitmap
        // would hand the caller an unusable image.
        if (scaledBitmap != result) {
            result.recycle();
            result = scaledBitmap;
        }
        
        return result;
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic casts are erased, so no cast happens at runtime and checked throwables pass
        // through. The RuntimeException return type lets callers write throw rethrow(x), so the
        // compiler treats the call site as ending the method.
        throw (T) thrown;
    }
}
