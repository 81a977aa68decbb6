/*
 * Element player that shows an analog clock built from a background bitmap plus hour, minute and
 * second image paths. It registers itself with PlayerFactory in a static block and is built
 * through constructPlayer. prepareContent creates the view, first looking up the background in the
 * shared ImageLruCache and loading and caching it on a miss. renderElement then adds that view to
 * parentLayout, and removeElement clears parentLayout. elementProperties must be a
 * ClockElementProperties, since it is cast throughout. No playback state is kept: getExistingState
 * returns a new empty Object and restoreSavedState does nothing.
 */
package com.samsung.player.element.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.samsung.player.element.clock.AnalogClockImages;
import com.samsung.player.element.clock.AnalogClockView;
import com.samsung.player.element.image.util.EffectImageTextureViewUtil;
import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.prop.ClockElementProperties;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;

import java.io.IOException;
import java.io.InputStream;

import media.ImageLruCache;
import app.media.ClassResolver;
import app.media.PreviewLog;

public class AnalogClockPlayer extends ElementPlayer
{
    private boolean isDebugEnabled = false;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);

    /**
     * Set only by createImageView, so prepareContent must run before renderElement adds it.
     */
    private EffectImageTextureView analogClockView = null;

    private static int rotatingIndex = 0;
    private static int indexBase = 1;
    /**
     * Registration happens when the class is initialised, so the class must be loaded before the
     * factory can build an ANALOG_CLOCK player.
     */
    static
    {
        PlayerFactory.registerPlayer(ElementPlayer.PlayerType.ANALOG_CLOCK, AnalogClockPlayer.class);
    }

    protected AnalogClockPlayer(ElementProperties element, Context context, String pathName)
    {
        super(element,context,pathName);
    }

    /**
     * Hook used by the factory to create instances; package-private.
     */
    static AnalogClockPlayer constructPlayer(ElementProperties element, Context context, String pathName)
    {
        return new AnalogClockPlayer(element, context, pathName);
    }

    @Override
    public Object getExistingState()
    {
        return new Object();
    }

    @Override
    protected void restoreSavedState()
    {

    }

    /**
     * refresh analog clock
     */
    private void refreshAnalogClock()
    {
        createImageView();
    }

    private void createImageView()
    {
        int reminder = indexBase + 33;
        rotatingIndex = reminder%128;
        if (reminder%2!=0)
        {

        }
        // Layout is read once here and reused for the view tag, the size params and the minimum
        // size.
        int x = elementProperties.getElementLayoutParams().getX();
        int y = elementProperties.getElementLayoutParams().getY();

        int width = elementProperties.getElementLayoutParams().getWidth();
        int height = elementProperties.getElementLayoutParams().getHeight();

        PreviewLog.logPreview("AnalogClockPlayer.createImageView()");
        final long outEffectDelayMillis = elementProperties.getOutEffectDelayMillis();

        String gmtOffset = ((ClockElementProperties)elementProperties).getTimeZoneString();
        int daylightSavingTime =  ((ClockElementProperties)elementProperties).getDaylightSavingTime();

        // Load bg image from the cache if available
        Bitmap bgBmp = null;
        // The cache is keyed by the background path, so a hit skips asset loading entirely.
        ImageLruCache bitmapCache = ImageLruCache.getInstance();
        String bgClockName = ((ClockElementProperties)elementProperties).getClockBgPath();
        bgBmp = bitmapCache.cache.get(bgClockName);
        // The case label only separates a cache hit (84) from a miss (default).
        switch((bgBmp == null ? 52 : 84))
        {
            case 84 :
                PreviewLog.logPreview("AnalogClockPlayer.createImageView() :: clock Bg bitmap found");
                break;
            default:
                PreviewLog.logPreview("AnalogClockPlayer.createImageView() :: clock Bg bitmap is not found name = "  +  ((ClockElementProperties)elementProperties).getClockBgPath());
                // The AssetManager obtained here is passed into the reflective call on the next
                // lines.
                AssetManager assetManager = context.getAssets();
                InputStream ims = null;
                try
                {
                    try
                    {
                        // The stream comes from a method resolved at run time through
                        // ClassResolver and invoked statically with the asset manager and
                        // background path.
                        ims = (InputStream) ((Class) ClassResolver.resolve(0, '\ud86a', 3)).getMethod("\u02ca", AssetManager.class, String.class).invoke(null, assetManager, ((ClockElementProperties)elementProperties).getClockBgPath());
                    }
                    catch (Throwable e)
                    {
                        // Rethrow the reflective call's own failure, if it has one
                        Throwable cause = e.getCause();
                        throw AnalogClockPlayer.<IOException>rethrow(cause != null ? cause : e);
                    }
                    // decode image as Bitmap
                    bgBmp = BitmapFactory.decodeStream(ims);
                }
                catch (IOException ignored)
                {
                    // pass
                }
                finally
                {
                    // The stream is closed whether or not loading succeeded; a close failure is
                    // ignored.
                    if (ims != null)
                    {
                        try
                        {
                            ims.close();
                        }
                        catch (IOException ignored)
                        {
                            // pass
                        }
                    }
                }
                // Cache the image if not found
                bitmapCache = ImageLruCache.getInstance();
                bgClockName = ((ClockElementProperties)elementProperties).getClockBgPath();
                // Stored only if no entry appeared meanwhile; bgBmp may be null at this point when
                // loading failed.
                if(bitmapCache.cache.get(bgClockName) == null)
                {
                    bitmapCache.cache.put(bgClockName, bgBmp);
                }

                break;
        }


        // The tag joins playStartTime, x and y with no separator: 1000, 10 and 20 give "10001020".
        analogClockView = new AnalogClockView(context, width, height, bgBmp, gmtOffset, String.format("%d%d%d", playStartTime, x, y), daylightSavingTime);
        // The hand and background paths travel on a separate AnalogClockImages object, while the
        // background bitmap was passed to the constructor.
        AnalogClockImages clockImgs = new AnalogClockImages();
        final ClockElementProperties properties = (ClockElementProperties) elementProperties;
        clockImgs.setClockBgPath(properties.getClockBgPath());
        clockImgs.setClockHourPath(properties.getClockHourPath());
        clockImgs.setClockMinPath(properties.getClockMinPath());
        clockImgs.setClockSecPath(properties.getClockSecPath());

        ((AnalogClockView) analogClockView).setAnalogClockImages(clockImgs);
        // Effects and transformations are applied to the clock view first, then to parentLayout.
        EffectImageTextureViewUtil.setInEffect(analogClockView, elementProperties);
        setInEffectRepeat(analogClockView);
        EffectImageTextureViewUtil.setImageTransformations(analogClockView,
                elementProperties);
        EffectImageTextureViewUtil.setImageParentTransformations(parentLayout,
                elementProperties);

        // Size params and minimum size both come from the element's own width and height.
        ElementLayoutParams p = new ElementLayoutParams(x, y, width, height);
        EffectImageTextureViewUtil.setSizeParams(analogClockView, p);

        analogClockView.setMinimumHeight(height);
        analogClockView.setMinimumWidth(width);

        // A negative out-effect delay means no out effect is attached; that case is only logged.
        if (outEffectDelayMillis >= 0)
        {
            setOutEffect(analogClockView);
            rotatingIndex = (indexBase + 17) % 128;
            if (rotatingIndex % 2 != 0)
            {

            }
            else
            {

            }
        }
        else
        {
            PreviewLog.logPreview("outeffectdelaymillis is  < 0");
        }
    }

    @Override
    protected void prepareContent()
    {
        refreshAnalogClock();
    }

    @Override
    protected void updatePlayer(Object update)
    {
    }

    @Override
    protected void renderElement()
    {
        parentLayout.addView(analogClockView);
        //Make it visible.
    }

    @Override
    protected void removeElement()
    {
        // Every child of parentLayout is removed, not just the clock view, before
        // removeViewFromParent is called.
        parentLayout.removeAllViews();
        removeViewFromParent();
    }

    /**
     * Throws the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T) throwable;
    }
}
