/*
 * Fills a GL texture view with one solid RGBA color using OpenGL ES 2.0, then stops redrawing. The
 * constructors store the color as floats, and the inner renderer clears the surface to that color
 * on the GL thread. The detached flag is written from the window callbacks and read by the
 * renderer, so both sides use the synchronized accessors. Rendering runs for about 250 ms after
 * the first frame of each created surface, after which the renderer calls stopRendering.
 */
package com.samsung.player.element.lfd;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.samsung.player.element.GLTextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.media.PreviewLog;
import app.media.ToastHelper;

public class ColorView extends GLTextureView {

    /**
     * Divisor that maps 0–255 integer channels onto the 0–1 range glClearColor uses.
     */
    private static final float MAX_COLOR_COMPONENT = 255;
    private float viewHeight;
    private float viewWidth;
    /**
     * Read in the renderer callbacks on the GL thread and written from the window callbacks,
     * always through the synchronized getter and setter.
     */
    private Boolean isDetachedFromWindow = false;
    private boolean isDebugEnabled = false;
    private PreviewLog logger = new PreviewLog(this, isDebugEnabled);
    private float red;
    private float green;
    private float blue;
    private float alpha;

    public ColorView(Context context) {
        super(context);
        ToastHelper.init();
        setOpaque(false);
        setVersion(GLESVersion.OpenGLES20);
        setRenderer(new ColorRenderer());
    }

    /**
     * Channels are stored as given, so callers pass values already in the 0–1 range; GLES clamps
     * the clear color to that range.
     */
    public ColorView(final Context context, final float red, final float green, final float blue, final float alpha) {
        this(context);
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * Each channel is divided by 255 as a float, e.g. 128 becomes about 0.502 and 255 becomes 1.0.
     */
    public ColorView(final Context context, final int red, final int green, final int blue, final int alpha) {
        this(context);
        this.red = red / MAX_COLOR_COMPONENT;
        this.green = green / MAX_COLOR_COMPONENT;
        this.blue = blue / MAX_COLOR_COMPONENT;
        this.alpha = alpha / MAX_COLOR_COMPONENT;
    }

    @Override
    public void onAttachedToWindow() {
        // Cleared before the superclass handles the attach, while on detach the flag is set only
        // after super returns.
        setIsDetachedFromWindow(false);
        super.onAttachedToWindow();
    }

    synchronized public boolean isDetachedFromWindow() {
        return isDetachedFromWindow;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setIsDetachedFromWindow(true);
    }

    synchronized public void setIsDetachedFromWindow(boolean isDetachedFromWindow) {
        this.isDetachedFromWindow = isDetachedFromWindow;
    }

    public float getViewWidth() {
        return this.viewWidth;
    }

    public void setViewWidth(final float width) {
        this.viewWidth = width;
    }

    public float getViewHeight() {
        return this.viewHeight;
    }

    public void setViewHeight(final float height) {
        this.viewHeight = height;
    }

    class ColorRenderer implements GLTextureView.Renderer {
        private static final float DRAW_TIME_MILLIS = 250;
        static final float FRUSTUM_BOTTOM = -0.5f;
        static final float FRUSTUM_FAR = 100.f;
        static final float FRUSTUM_LEFT = -0.5f;
        static final float FRUSTUM_NEAR = 1.f;
        static final float FRUSTUM_RIGHT = 0.5f;
        static final float FRUSTUM_TOP = 0.5f;
        private float[] projectionMatrix = new float[16];
        /**
         * -1 marks that no frame has been drawn yet on the current surface; both values are reset
         * when a surface is created.
         */
        private float initialTime = -1f;
        private float currentTime = -1f;
        private long startTimeMillis;

        private ColorRenderer() {
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Thread.currentThread().setName("GL Thread color");
            // While detached, surface creation leaves rendering and timing untouched; otherwise
            // rendering resumes and the 250 ms window restarts with the next frame.
            if (!isDetachedFromWindow()) {
                resumeRendering();
                initialTime = -1f;
                currentTime = -1f;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if (!isDetachedFromWindow()) {
                try {
                    // The viewport size comes from setViewWidth and setViewHeight, cast to int,
                    // not from the width and height passed in.
                    GLES20.glViewport(0, 0, (int) getViewWidth(), (int) getViewHeight());
                    Matrix.frustumM(projectionMatrix, 0, FRUSTUM_LEFT, FRUSTUM_RIGHT, FRUSTUM_BOTTOM, FRUSTUM_TOP, FRUSTUM_NEAR, FRUSTUM_FAR);
                } catch (Exception ex) {
                    logger.logPreviewText("Exception in onSurfaceChanged");
                } catch (Error err) {
                    logger.logPreviewText("Error in onSurfaceChanged");
                }
            }
        }

        @Override
        public void onDrawFrame(GL10 unused) {
            // The clear uses whatever clear color is current, so the color set on the next line is
            // applied by the following frames' clears.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glClearColor(red, green, blue, alpha);
            GLES20.glFinish();
            // The first frame after a reset records the wall-clock start and sets initialTime to
            // 0, so currentTime is the elapsed milliseconds since that frame.
            if (initialTime == -1) {
                startTimeMillis = System.currentTimeMillis();
                initialTime = 0f;
            }
            currentTime = System.currentTimeMillis() - startTimeMillis;
            // For example, a frame 260 ms after the first gives 260 - 0 > 250 and stopRendering
            // ends the loop, while a frame at exactly 250 ms continues.
            if ((currentTime - initialTime) > DRAW_TIME_MILLIS) {
                stopRendering();
            }
        }

        @Override
        public void onSurfaceDestroyed(GL10 gl) {
        }
    }
}
