/*
 * Static helpers that copy an element's properties onto an EffectVideoTextureView and its parent
 * layout. They cover the entrance effect, position and size, opacity and parent rotation. Each
 * method reads from ElementProperties or ElementLayoutParams and pushes the values through the
 * view's setters. The class holds no per-call state, and getEffectHelper supplies no helper.
 */
package com.samsung.player.element.video.util;

import android.widget.RelativeLayout;

import com.samsung.player.element.effect.helper.EffectHelper;
import com.samsung.player.element.prop.ElementEffect;
import com.samsung.player.element.prop.ElementLayoutParams;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.video.view.EffectVideoTextureView;

import app.media.PreviewLog;

public final class EffectVideoTextureViewUtil {
    /**
     * Logger instance
     */
    private static PreviewLog logger = new PreviewLog();

    /**
     * Debug logging flag
     */
    private static boolean isDebugEnabled = true;


    /**
     * Private constructor for the class
     */
    private EffectVideoTextureViewUtil() {

    }

    /**
     * Sets up the entrance effect only when both arguments and an in-effect are present. Otherwise
     * the view is left exactly as it was.
     */
    public static void setInEffect(EffectVideoTextureView mVideoTextureView, ElementProperties properties) {

        if (mVideoTextureView == null || properties == null) {
            return;
        }

        if (properties.getElementEffectParams() == null
                || properties.getElementEffectParams().getInEffect() == null) {
            return;
        }

        ElementEffect effect = properties.getElementEffectParams().getInEffect();

        String name = effect.getName();
        // A blank or whitespace-only name turns the effect off and returns before duration, name
        // or direction are set.
        if (name == null || name.trim().length() <= 0) {
            mVideoTextureView.setIsEffectEnabled(false);
            return;
        }

        mVideoTextureView.setDuration(effect.getDurationMillis());
        mVideoTextureView.setEffectString(effect.getName());

        // The direction is applied only when non-blank and must be a decimal integer, since
        // Integer.parseInt throws NumberFormatException otherwise.
        if (effect.getDirection() != null && effect.getDirection().trim().length() != 0) {
            mVideoTextureView.setEffectDirection(Integer.parseInt(effect.getDirection()));
        }

        // These settings always describe the entrance effect, so the out-effect flag is cleared.
        mVideoTextureView.setIsOutEffect(false);
        // Only this effect name, matched without regard to case, sets the strip count to 6. Other
        // names keep whatever count the view already had.
        if (name.equalsIgnoreCase("Ext_Eff_Push2::PushMoreStrips")) {
            mVideoTextureView.setNoOfParts(6);
        }

        PreviewLog.logPreview("EffectVideoTextureViewUtil.setInEffect() :: setting effect enabled to true");
        // Enabling comes last, after duration, name and direction are set.
        mVideoTextureView.setIsEffectEnabled(true);


    }

    /**
     * Set the x, y, width and height of the video view element based on its layout
     *
     * @param mVideoTextureView View element
     * @param layoutParams Layout params to set
     */
    public static void setSizeParams(EffectVideoTextureView mVideoTextureView,
                                     ElementLayoutParams layoutParams) {
        // With a null view nothing happens. Otherwise all four values are copied straight from
        // layoutParams.
        if (mVideoTextureView != null) {
            mVideoTextureView.setViewX(layoutParams.getX());
            mVideoTextureView.setViewY(layoutParams.getY());
            mVideoTextureView.setViewWidth(layoutParams.getWidth());
            mVideoTextureView.setViewHeight(layoutParams.getHeight());
        }

    }

    public static void setVideoTransformations(EffectVideoTextureView mVideoTextureView, ElementProperties properties) {
        if (properties != null) {
            // Only opacity is copied. With null properties the view keeps its current alpha.
            mVideoTextureView.setViewAlpha(properties.getOpacity());
        }
    }

    /**
     * Get the effect helper for an effect
     *
     * @param effectName        Name of the effect
     * @param mVideoTextureView View element
     * @param videoRenderer     Video renderer instance
     * @return always null, no effect helper is provided
     */
    public static EffectHelper getEffectHelper(String effectName,
                                               EffectVideoTextureView mVideoTextureView,
                                               EffectVideoTextureView.VideoRenderer videoRenderer) {
        return null;
    }

    public static void setVideoParentTransformations(RelativeLayout mParent, ElementProperties properties) {
        if (mParent != null) {
            // A zero angle is skipped, so the parent keeps any rotation it already has rather than
            // being reset to 0.
            if (properties != null && properties.getRotationAngle() != 0l) {
                mParent.setRotation(properties.getRotationAngle());
            }
        }
    }
}
