/*
 * Copies element properties (clip edges, opacity, rotation, size and the entry effect) onto an
 * EffectImageTextureView and its parent layout, and builds the GL helper object for a named
 * transition. Each setter reads one part of ElementProperties and returns quietly on most null
 * inputs, leaving the view as it was. setInEffect stores an effect name, duration and direction on
 * the view and switches the effect on. getEffectHelper maps a name of the same form to a concrete
 * EffectHelper and picks a fragment shader resource for some of them. It then wires a listener
 * whose callbacks write attribute and uniform locations into, and bind textures from, the shared
 * ImageRenderer fields; a name with no match yields null.
 */
package com.samsung.player.element.image.util;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.widget.RelativeLayout;

import com.samsung.mobile.contentcreator.R;
import com.samsung.player.element.effect.helper.CornorEffectHelper;
import com.samsung.player.element.effect.helper.CurtainEffectHelper;
import com.samsung.player.element.effect.helper.CutFadeEffectHelper;
import com.samsung.player.element.effect.helper.EffectHelper;
import com.samsung.player.element.effect.helper.QuadrantEffectHelper;
import com.samsung.player.element.effect.helper.ShortFadeEastEffectHelper;
import com.samsung.player.element.effect.helper.ShortFadeNorthEffectHelper;
import com.samsung.player.element.effect.helper.ShortFadeSouthEffectHelper;
import com.samsung.player.element.effect.helper.ShortFadeWestEffectHelper;
import com.samsung.player.element.effect.helper.SwissEffectHelper;
import com.samsung.player.element.effect.helper.UncoverEffectHelper;
import com.samsung.player.element.effect.helper.WipeEffectHelper;
import com.samsung.player.element.effect.helper.ZoomUpEffectHelper;
import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.prop.ElementClipParams;
import com.samsung.player.element.prop.ElementEffect;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;

/**
 * Util class for EffectImageTextureView
 */
public final class EffectImageTextureViewUtil {
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private EffectImageTextureViewUtil() {
    }

    /**
     * set image rotation value to given view
     * 
     * @param view the appropriate view to apply the rotation
     * @param angle The angle needs to be applied
     */
    public static void setImageRotation(final EffectImageTextureView view, int angle) {
        // The angle is passed through unchanged; units and range handling are left to the view.
        view.setImageRotationAngle(angle);
    }

    /**
     * set image transformations ClipParams and alpha to the given view
     * 
     * @param view, Instance of the view on which the transformations needs to be applied
     * @param properties, ElementProperties contains the transformations
     */
    public static void setImageTransformations(final EffectImageTextureView view,
            final ElementProperties properties) {

        // Null properties leave the view untouched, clip and alpha alike; a null clip block still
        // lets opacity be applied.
        if (properties != null) {
            ElementClipParams clipParams = properties.getElementClipParams();
            if (clipParams != null) {
                view.setClipEnd(clipParams.getClipEnd());
                view.setClipLeft(clipParams.getClipLeft());
                view.setClipRight(clipParams.getClipRight());
                view.setClipTop(clipParams.getClipTop());
            }
            /* setting viewAlpha */
            view.setViewAlpha(properties.getOpacity());

        }

    }

    /**
     * set view transformations like rotation to the given view
     * 
     * @param viewGroup, Instance of the view on which the transformations needs to be applied
     * @param properties, ElementProperties contains the transformations
     */
    public static void setImageParentTransformations(final RelativeLayout viewGroup,
            final ElementProperties properties) {
        // A null viewGroup and null properties are both no-ops.
        if (viewGroup == null)
            return;

        if (properties != null) {
            long rotationAngle = properties.getRotationAngle();

            // Zero is skipped, so it never resets a rotation already on the layout; a group
            // rotated to 90 earlier stays at 90 when the new angle is 0.
            if (rotationAngle != 0) {
                viewGroup.setRotation(rotationAngle);
            }
        }

    }

    /**
     * Set the size parameters (width and height)
     * 
     * @param view instance of the view to apply size
     * @param elementLayoutParams contains layout parameters
     */
    public static void setSizeParams(final EffectImageTextureView view,
            final ElementLayoutParams elementLayoutParams) {

        // Only the view is null-checked; elementLayoutParams must be non-null.
        if (view == null)
            return;

        view.setViewWidth(elementLayoutParams.getWidth());
        view.setViewHeight(elementLayoutParams.getHeight());
    }

    /**
     * Set the necessary parameters for in effect
     * 
     * @param view instance of the view to apply in effect
     * @param properties contains effect details
     */
    public static void setInEffect(final EffectImageTextureView view,
            final ElementProperties properties) {

        if (view == null)
            return;

        // Any missing link in the chain from properties through effect params and in-effect to
        // name ends the call without touching the view's effect settings.
        if (properties == null || properties.getElementEffectParams() == null)
            return;

        ElementEffect inEffect = properties.getElementEffectParams().getInEffect();
        if (inEffect == null)
            return;

        String effectName = inEffect.getName();
        if (effectName == null)
            return;
        // A blank or whitespace-only name such as "  " also leaves the view unchanged, while a
        // valid name is stored untrimmed.
        if (effectName.trim().length() > 0) {
            view.setDuration(inEffect.getDurationMillis());
            view.setEffectString(inEffect.getName());
            // Direction arrives as text, and a null or blank string skips it. A non-numeric value
            // makes Integer.parseInt throw NumberFormatException after duration and name are
            // already set but before the effect is enabled.
            if (inEffect.getDirection() != null && inEffect.getDirection().trim().length() != 0)
                view.setEffectDirection(Integer.parseInt(inEffect.getDirection()));
            // Marks this configuration as an entry effect rather than an exit one.
            view.setIsOutEffect(false);

            // Compared ignoring case; only this name sets a part count, and every other name
            // leaves the view's count as it was.
            if (effectName.equalsIgnoreCase("Ext_Eff_Push2::PushMoreStrips"))
                view.setNoOfParts(6);

            // Enabling comes last, after duration, name, direction and the out-effect flag are in
            // place.
            view.setIsEffectEnabled(true);
        }

    }

    /**
     * Get effect helper based on effectName
     * 
     * @param effectName , name of the effect
     * @param view view on which the effect helper needs to be applied
     * @param imageRenderer instance of ImageRenderer on which the gl calls will be made
     * @return null if effect not supported or if any parameter is not available
     */
    public static EffectHelper getEffectHelper(String effectName, final EffectImageTextureView view,
            final EffectImageTextureView.ImageRenderer imageRenderer) {

        // Each null argument returns null before any helper is created, so callers cannot tell a
        // bad argument from an unknown name.
        if (effectName == null)
            return null;

        if (view == null)
            return null;

        if (imageRenderer == null)
            return null;

        EffectHelper effectHelper = null;

        // Branches are tried top to bottom and the first match wins; these names are compared
        // ignoring case.
        if (effectName.equalsIgnoreCase("Ext_Eff_Reveal::Cornor")) {
            effectHelper = new CornorEffectHelper(view, imageRenderer);
        } else if (effectName.equalsIgnoreCase("Ext_Eff_Reveal2::Curtain")) {
            effectHelper = new CurtainEffectHelper(view, imageRenderer);
        } else if (effectName.equalsIgnoreCase("Ext_Eff_FlyOn::ShortFadeEast")) {
            effectHelper = new ShortFadeEastEffectHelper(view, imageRenderer);
            // The four fly-on helpers share one fragment shader resource; helpers without a
            // setResourceId call keep whatever resource they start with.
            effectHelper.setResourceId(R.raw.per_pixel_fragment_shader_fly_fade_effect_image);
        } else if (effectName.equalsIgnoreCase("Ext_Eff_FlyOn::ShortFadeWest")) {
            effectHelper = new ShortFadeWestEffectHelper(view, imageRenderer);
            effectHelper.setResourceId(R.raw.per_pixel_fragment_shader_fly_fade_effect_image);
        } else if (effectName.equalsIgnoreCase("Ext_Eff_FlyOn::ShortFadeNorth")) {
            effectHelper = new ShortFadeNorthEffectHelper(view, imageRenderer);
            effectHelper.setResourceId(R.raw.per_pixel_fragment_shader_fly_fade_effect_image);
        } else if (effectName.equalsIgnoreCase("Ext_Eff_FlyOn::ShortFadeSouth")) {
            effectHelper = new ShortFadeSouthEffectHelper(view, imageRenderer);
            effectHelper.setResourceId(R.raw.per_pixel_fragment_shader_fly_fade_effect_image);
        } else if (effectName.equalsIgnoreCase("Ext_Eff_Reveal2::Swiss")) {
            effectHelper = new SwissEffectHelper(view, imageRenderer);
        } else if (effectName.equalsIgnoreCase("Ext_Eff_Reveal::Quadrant")) {
            effectHelper = new QuadrantEffectHelper(view, imageRenderer);
        } else if (effectName.equalsIgnoreCase("Ext_Eff_3D2::Uncover")) {
            effectHelper = new UncoverEffectHelper(view, imageRenderer);
        } else if (effectName.equalsIgnoreCase("Ext_Eff_Reveal::Wipe")) {
            effectHelper = new WipeEffectHelper(view, imageRenderer);
        } else if (effectName != null && (effectName.equals("Ext_Eff_Fade::CutBlackFade") ||
                effectName.equals("Ext_Eff_Fade::CutBlueFade") ||
                effectName.equals("Ext_Eff_Fade::CutGrayFade") ||
                effectName.equals("Ext_Eff_Fade::CutGreenFade") ||
                effectName.equals("Ext_Eff_Fade::CutOrangeFade") ||
                effectName.equals("Ext_Eff_Fade::CutPurpleFade") ||
                effectName.equals("Ext_Eff_Fade::CutRedFade") ||
                effectName.equals("Ext_Eff_Fade::CutWhiteFade") ||
                effectName.equals("Ext_Eff_Fade::CutYellowFade"))) {

            effectHelper = new CutFadeEffectHelper(view, imageRenderer);
            // Each color name maps to RGBA components in 0..1 with alpha 1. For example, gray is
            // 128/255 ≈ 0.502 on red, green and blue, and orange is (1, 165/255 ≈ 0.647, 0).
            if (effectName.equals("Ext_Eff_Fade::CutBlackFade")) {
                ((CutFadeEffectHelper) effectHelper).setColorValue(0, 0, 0, 1);
            } else if (effectName.equals("Ext_Eff_Fade::CutBlueFade")) {
                ((CutFadeEffectHelper) effectHelper).setColorValue(0, 0, 1, 1);
            } else if (effectName.equals("Ext_Eff_Fade::CutGrayFade")) {
                ((CutFadeEffectHelper) effectHelper).setColorValue(128f / 255f, 128f / 255f, 128f / 255f, 1);
            } else if (effectName.equals("Ext_Eff_Fade::CutGreenFade")) {
                ((CutFadeEffectHelper) effectHelper).setColorValue(0, 1, 0, 1);
            } else if (effectName.equals("Ext_Eff_Fade::CutOrangeFade")) {
                ((CutFadeEffectHelper) effectHelper).setColorValue(255f / 255f, 165f / 255f, 0f, 1);
            } else if (effectName.equals("Ext_Eff_Fade::CutPurpleFade")) {
                ((CutFadeEffectHelper) effectHelper).setColorValue(128f / 255f, 0f, 128f / 255f, 1);
            } else if (effectName.equals("Ext_Eff_Fade::CutRedFade")) {
                ((CutFadeEffectHelper) effectHelper).setColorValue(1, 0, 0, 1);
            } else if (effectName.equals("Ext_Eff_Fade::CutWhiteFade")) {
                ((CutFadeEffectHelper) effectHelper).setColorValue(1, 1, 1, 1);
            } else if (effectName.equals("Ext_Eff_Fade::CutYellowFade")) {
                ((CutFadeEffectHelper) effectHelper).setColorValue(1, 1, 0, 1);
            }

            // All nine colors share one fragment shader resource and differ only in the color
            // value set above.
            effectHelper.setResourceId(R.raw.fragment_shader_cut_black_effect);
        } else if (effectName.equalsIgnoreCase("Ext_Eff_Zoom::ZoomUp")) {
            effectHelper = new ZoomUpEffectHelper(view, imageRenderer);
        }

        // The listener is attached only to a created helper; unmatched names return null without
        // touching the renderer.
        if (effectHelper != null) {

            // The callbacks capture imageRenderer and read or write its public fields directly, so
            // the helper and renderer share that state.
            effectHelper.setEffectHelperListener(new EffectHelper.EffectHelperListener() {

                /**
                 * Resets the texture transformation matrix to identity
                 */
                @Override
                public final void initStMatrix() {
                    // Overwrites the renderer's stMatrix array in place from offset 0, so the
                    // array must hold at least 16 floats.
                    Matrix.setIdentityM(imageRenderer.stMatrix, 0);
                }

                /**
                 * Attributes that needs to be bind for GLES20 calls
                 */
                @Override
                public final void getDefaultHandles() {
                    // Locations are looked up in the renderer's current programHandle, so this
                    // must run after that program is linked. A name that is absent or inactive in
                    // the shader yields -1.
                    imageRenderer.positionHandle = GLES20.glGetAttribLocation(imageRenderer.programHandle, "a_position");
                    imageRenderer.textureHandle = GLES20.glGetAttribLocation(imageRenderer.programHandle, "a_texCoords");
                    imageRenderer.texLoc = GLES20.glGetUniformLocation(imageRenderer.programHandle, "u_texId");
                    imageRenderer.mvpMatrixHandle = GLES20.glGetUniformLocation(imageRenderer.programHandle, "uMVPMatrix");
                    imageRenderer.stMatrixHandle = GLES20.glGetUniformLocation(imageRenderer.programHandle, "uSTMatrix");
                }

                /**
                 * The main texture that needs to be bind for GLES20 calls
                 */
                @Override
                public final void bindMainTexture() {
                    // GL calls here need a current GL context on the calling thread.
                    GLES20.glActiveTexture(imageRenderer.textureUnit);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageRenderer.textureId);
                    // The sampler uniform takes a unit index, not the enum, and applies to the
                    // program in use; a textureUnit of GL_TEXTURE1 gives 1.
                    GLES20.glUniform1i(imageRenderer.texLoc, (imageRenderer.textureUnit - GLES20.GL_TEXTURE0));
                }
            });

        }
        // Null when no branch matched.
        return effectHelper;
    }

}
