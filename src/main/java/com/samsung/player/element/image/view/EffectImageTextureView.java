/*
 * Shows one image, taken from a non-GIF file decoded to the view size, a supplied bitmap, or
 * frames of an animated GIF, as an OpenGL ES 2.0 textured quad inside an effect-capable texture
 * view. Callers on the UI side raise flags (file reset, first draw, bitmap changed), and the inner
 * renderer reads them on the GL thread in checkForUpdate to rebuild the texture and shader program
 * before it draws. Each frame either hands off to an effect helper built from the effect string or
 * draws the plain quad, with blending chosen from the current alpha. Static images stop rendering
 * after a plain draw unless a reset is pending, while GIFs keep rendering and pick a frame from
 * elapsed wall-clock time. When the surface is destroyed, GL objects are deleted and all held
 * references are dropped through releaseResources.
 */
package com.samsung.player.element.image.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.samsung.player.element.GLTextureView;
import com.samsung.player.element.StateListener;
import com.samsung.player.element.effect.helper.EffectHelper;
import com.samsung.player.element.effect.view.EffectView;
import com.samsung.player.element.image.util.EffectImageTextureViewUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.media.BitmapDecoder;
import media.ShaderUtils;
import app.media.PreviewLog;
import app.media.FileUtils;

/**
 * An effect view whose renderer is an ImageRenderer; image state lives here and is read from the
 * GL thread by the inner renderer.
 */
public class EffectImageTextureView extends EffectView {

    private static boolean isDebugEnabled = true;
    private static PreviewLog logger = new PreviewLog();

    /**
     * Caller-supplied source image. initMainTexture prefers it to currentBitmap while it is not
     * recycled, and recycleIfNotHeld skips it; it is recycled only in onDetachedFromWindow.
     */
    protected Bitmap bitmap = null;
    /**
     * Holds the latest GIF frame chosen by getGifCurrentBitmap, or a bitmap set from outside
     * together with isCurrentBitmapChanged; initMainTexture uses it when neither a non-GIF file
     * nor a live bitmap is available.
     */
    public Bitmap currentBitmap = null;
    private File file = null;
    private GifDecoder mGifDecoder;
    protected ImageRenderer imageRenderer = null;
    private StateListener stateListener = null;
    /**
     * Set by updateImage and cleared on the GL thread once checkForUpdate has reloaded the texture
     * and program; its accessors are synchronized because the two threads share it.
     */
    private boolean isFileReset = false;
    /**
     * Set in onSurfaceCreated so that the first onDrawFrame builds the texture and program; GL
     * setup is deferred to that point rather than done in the surface callback.
     */
    private boolean isFirstOnDraw = false;
    /**
     * True for GIF content, so drawDefaultImageView does not stop continuous rendering and the
     * frame texture keeps advancing.
     */
    private boolean isNeverStopRendering = false;
    /**
     * Used only for single-frame GIFs, so their texture is uploaded once per reset instead of on
     * every frame.
     */
    private boolean isGifImageInited = false;
    /**
     * Set in onSurfaceDestroyed and cleared in onSurfaceCreated; while set, onDrawFrame stops
     * rendering and returns at once.
     */
    private boolean isSurfaceDestroyed = false;
    /**
     * Tells checkForUpdate to re-upload the texture from the current sources when no reset or
     * first draw is pending; it is cleared after the upload.
     */
    public boolean isCurrentBitmapChanged = false;
    private boolean isExcpetionPrinted = false;
    /**
     * Within this class it is only read by its accessor and printed in onSurfaceDestroyed.
     */
    private boolean isToRelease = true;
    /**
     * Pixel insets trimmed from the left, right, top and bottom edges of the source before upload;
     * 0 leaves that edge untouched.
     */
    private int clipLeft = 0;
    private int clipRight = 0;
    private int clipTop = 0;
    private int clipEnd = 0;
    /**
     * Rotation in degrees applied with Matrix.postRotate after cropping; 0 skips the rotation step
     * entirely.
     */
    private int imageRotationAngle = 0;
    private EffectHelper effectHelper = null;
    /**
     * Frame delay used when the GIF reports no positive per-frame delay, so the duration math does
     * not divide by zero.
     */
    private final static int GIF_IMAGE_DEFAULT_DELAY_MILLIS = 20;

    /**
     * Must match the uniform name in the blending fragment shader, or viewAlphaHandle resolves to
     * -1 and the alpha upload is ignored by GL.
     */
    public static final String VIEW_ALPHA_HANDLE_NAME = "viewAlpha";
    public static final int VIEW_ALPHA_OFFSET = 0;
    public static final int VIEW_ALPHA_COUNT = 1;
    /**
     * One-element uniform array; slot VIEW_ALPHA_OFFSET holds alpha divided by MAX_ALPHA before
     * each plain draw.
     */
    private float[] viewAlpha = new float[VIEW_ALPHA_COUNT];
    /**
     * Uniform location refreshed by each initProgram; it is -1 with the opaque shader, which
     * declares no viewAlpha, and GL ignores uniform uploads to location -1.
     */
    private int viewAlphaHandle = -1;

    /**
     * Makes the view transparent and requests GLES 2.0; the constructors that take a File or
     * Bitmap chain through here before installing the renderer.
     */
    public EffectImageTextureView(Context context) {
        super(context);
        super.setBackgroundDrawable(null);
        super.setOpaque(false);
        super.setVersion(GLTextureView.GLESVersion.OpenGLES20);
    }

    /**
     * Unlike the Context-only constructor, this one does not clear the background, set opacity or
     * version, or install a renderer.
     */
    public EffectImageTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectImageTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Bitmap fields are cleared, so initMainTexture decodes from the file. A GIF file is decoded
     * in full up front and marked for continuous rendering before the renderer is installed.
     */
    public EffectImageTextureView(Context context, File file) {
        this(context);
        setFile(file);
        this.bitmap = null;
        this.currentBitmap = null;
        if (file == null) {
            PreviewLog.logPreview("file is null");
        } else {
            PreviewLog.logPreview("file is " + file.getName());
        }

        if (FileUtils.isGifFile(file)) {
            setNeverStopRendering(true);
            initGifDecoder();
        }

        initRenderer();
    }

    /**
     * The file is cleared, so initMainTexture falls through to the bitmap branch; a null image
     * leaves no source, and the first frame draws white.
     */
    public EffectImageTextureView(Context context, Bitmap image) {
        this(context);
        bitmap = image;
        setFile(null);
        this.currentBitmap = null;

        if (image == null) {
            PreviewLog.logPreview("bitmap is null");
        } else {
            PreviewLog.logPreview("bitmap constructor");
        }
        initRenderer();
    }

    @Override
    public void onAttachedToWindow() {
        // The flag is cleared before the superclass call, so any renderer check of
        // isDetachedFromWindow during or after that call sees the view as attached.
        boolean isDetachedFromWindow = false;
        this.setIsDetachedFromWindow(isDetachedFromWindow);
        super.onAttachedToWindow();
        if (stateListener != null) {
            stateListener.onViewAttached();
        }
    }

    @Override
    public void onDetachedFromWindow() {

        if (file != null) {
            PreviewLog.logPreview("EffectImageTextureView.onDetachedFromWindow() :: " + file.getName());
        }
        // Once this flag is set, the next onDrawFrame stops rendering; the bitmap is then
        // recycled, so later texture builds skip it as recycled.
        boolean isDetachedFromWindow = true;
        this.setIsDetachedFromWindow(isDetachedFromWindow);
        super.onDetachedFromWindow();
        if (stateListener != null) {
            stateListener.onViewDetached();
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }

    /**
     * The renderer is created after the file or bitmap is set, so its first frame can find a
     * source.
     */
    private void initRenderer() {
        imageRenderer = new ImageRenderer();
        this.setRenderer(imageRenderer);
    }

    /**
     * Opens the current file and replaces any existing decoder with a fresh one that reads all
     * frames. An OutOfMemoryError while reading is logged and the new decoder is kept; the stream
     * is closed afterward when it was opened.
     */
    private void initGifDecoder() {
        InputStream gifInputStream = null;
        try {
            gifInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            PreviewLog.logException(e);
        }

        // The old decoder is released before the new one is assigned, so its frames are not kept
        // alongside the new ones.
        releaseGifDecoder();
        mGifDecoder = new GifDecoder();
        try {
            mGifDecoder.read(gifInputStream);
        } catch (OutOfMemoryError e) {
            PreviewLog.logPreview("EffectImageTextureView.initGifDecoder() :: OutOfMemory error while reading frames of gif");
        }
        if (gifInputStream != null) {
            try {
                gifInputStream.close();
            } catch (IOException e) {
                PreviewLog.logException(e);
            }
        }
    }

    /**
     * Runs from onSurfaceDestroyed on the GL thread. It drops the image sources, lets the renderer
     * drop its arrays and buffers, clears the effect string and helper, and frees the GIF frames;
     * imageRenderer is null afterward.
     */
    private void releaseResources() {

        if (file != null) {
            PreviewLog.logPreview("EffectImageTextureView.releaseResources() :: file name = " + file.getName());
        } else {
            PreviewLog.logPreview("EffectImageTextureView.releaseResources() :: Releasing resources for Thread = " + Thread.currentThread().getName());
        }

        this.bitmap = null;
        this.currentBitmap = null;
        this.file = null;
        if (imageRenderer != null) {
            imageRenderer.release();
        }
        imageRenderer = null;
        setEffectString(null);
        effectHelper = null;
        releaseGifDecoder();
    }

    private void releaseGifDecoder() {
        if (mGifDecoder != null) {
            mGifDecoder.release();
            mGifDecoder = null;
        }
    }

    public ImageRenderer getmRenderer() {
        return imageRenderer;
    }

    /**
     * Advances the in-effect or out-effect repeat counter and ends the effect on its last repeat.
     * Example: with a repeat count of 3, indexes 0 and 1 only increment; at index 2 (2 >= 3 - 1)
     * the effect is disabled, its helper and mask textures are dropped, and the index then becomes
     * 3.
     */
    @Override
    public void initEffectData() {

        if (getIsOutEffect()) {

            if (getOutEffectRepeatIndex() >= getOutEffectRepeatCount() - 1) {

                setIsEffectEnabled(Boolean.FALSE);
                setDuration(-1);
                setIsOutEffect(false);

                // Makes the next onDrawFrame stop rendering; resumeRendering clears it again.
                isOutEffectFinished = true;
                setEffectDirection(-1);
                effectHelper = null;
                if (imageRenderer != null) {
                    imageRenderer.initRendererEffectData();
                }
                setIsMaskImageInited(Boolean.FALSE);
            }

            setOutEffectRepeatIndex(getOutEffectRepeatIndex() + 1);
        } else {
            if (getInEffectRepeatIndex() >= getInEffectRepeatCount() - 1) {
                setIsEffectEnabled(Boolean.FALSE);
                setDuration(-1);
                setEffectDirection(-1);
                effectHelper = null;
                if (imageRenderer != null) {
                    imageRenderer.initRendererEffectData();
                }
                setIsMaskImageInited(Boolean.FALSE);
            }
            setInEffectRepeatIndex(getInEffectRepeatIndex() + 1);
        }
    }

    /**
     * GL-thread renderer for the image. It shares the outer view's flags and fields, and it is the
     * lock object that updateImage uses through its synchronized callbacks.
     */
    public class ImageRenderer extends EffectViewRenderer {

        /**
         * Timing for GIF playback in milliseconds; -1 means not measured yet.
         */
        private long gifInitialTime = -1l;
        private long gifCurrentTime = -1l;
        private long gifDuration = -1l;
        private long gifDelay = -1l;
        private float currentFrameNo = -1l;
        /**
         * False when initMainTexture finds no usable source, which makes onDrawFrame draw white
         * instead of the quad.
         */
        private boolean isMainTextureInitialised = true;

        /**
         * One-element array holding the GL name of the main image texture; it is replaced on each
         * rebuild.
         */
        private int[] textures = null;

        /**
         * Installs default pass-through shaders and copies the inherited quad and
         * texture-coordinate arrays into direct, native-order float buffers that GL can read.
         */
        public ImageRenderer() {
            super();

            vertexShader = "uniform mat4 uMVPMatrix;\n" + "uniform mat4 uSTMatrix;\n"
                    + "attribute vec4 a_position;\n" + "attribute vec4 a_texCoords;\n" + "varying vec2 v_texCoords;\n"
                    + "void main() {\n"
                    + "  gl_Position = uMVPMatrix * a_position;\n"
                    + "  v_texCoords = (uSTMatrix * a_texCoords).xy;\n" + "}\n";

            fragmentShader = "precision mediump float;" +
                    "varying vec2 v_texCoords;" +
                    "uniform sampler2D u_texId;" +
                    "void main()" +
                    "{" +
                    "gl_FragColor = texture2D(u_texId, v_texCoords);" +
                    "}";

            // 4 bytes per float
            squareVerticesBuffer = ByteBuffer
                    .allocateDirect(squareVerticesData.length * FLOAT_SIZE_BYTES)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();

            this.squareVerticesBuffer
                    .put(squareVerticesData).position(0);

            // Texture coordinates get their own buffer; its position is reset to 0 so GL reads
            // from the first coordinate.
            textureVerticesBuffer = ByteBuffer.allocateDirect(
                    textureSquareVerticesData.length * FLOAT_SIZE_BYTES)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            textureVerticesBuffer.put(
                    textureSquareVerticesData)
                    .position(0);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            // The shaders are null only after release, so a renderer that has already been torn
            // down ignores a new surface.
            if (this.vertexShader != null && this.fragmentShader != null) {

                if (file != null) {
                    logger.logPreview("EffectImageTextureView.ImageRenderer.onSurfaceCreated() :: Using file = "
                            + file.getName() + ", Thread = " + Thread.currentThread().getName());
                } else {
                    logger.logPreview("EffectImageTextureView.ImageRenderer.onSurfaceCreated() :: " +
                            "Using Bitmap, Thread = " + Thread.currentThread().getName());
                }

                // Only an attached view restarts: it clears the destroyed flag, resumes rendering
                // and schedules a full texture and program build on the next frame.
                if (!isDetachedFromWindow()) {
                    isSurfaceDestroyed = false;
                    resumeRendering();
                    setFirstOnDraw(true);
                }
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

            if (file != null) {
                logger.logPreview("EffectImageTextureView.ImageRenderer.onSurfaceChanged() :: Using file = "
                        + file.getName() + ", Thread = " + Thread.currentThread().getName());
            } else {
                logger.logPreview("EffectImageTextureView.ImageRenderer.onSurfaceChanged() :: Using bitmap, Thread =  " + Thread.currentThread().getName());
            }

            if (!isDetachedFromWindow()) {
                try {
                    // The viewport comes from the view-size getters rather than the width and
                    // height passed in; a failure is logged and not thrown on the GL thread.
                    GLES20.glViewport(0, 0, (int) getViewWidth(),
                            (int) getViewHeight());
                } catch (Exception e) {
                    logger.logPreviewText("Exception in onSurfaceChanged");
                } catch (Error e) {
                    logger.logPreviewText("Error in onSurfaceChanged");
                }
            }
        }

        /**
         * Synchronized on the renderer, the same lock updateImage takes, so a file swap and its
         * reset flag cannot interleave with a frame. Checks for a finished out-effect, detachment
         * and a destroyed surface each stop rendering. checkForUpdate then builds GL state, and
         * the frame draws white, handles an in/out-effect overlap, or draws the effect or plain
         * image.
         */
        @Override
        public synchronized void onDrawFrame(GL10 gl) {

            if (isOutEffectFinished) {
                stopRendering();
                logger.logPreview("EffectImageTextureView.ImageRenderer.onDrawFrame() :: "
                        + "returning from is isOutEffectFinished");
                return;
            }

            if (isDetachedFromWindow()) {
                stopRendering();
                logger.logPreview("EffectImageTextureView.ImageRenderer.onDrawFrame() :: returning from is isDetachedFromWindow()");
                return;
            }
            if (isSurfaceDestroyed) {
                stopRendering();
                logger.logPreview("EffectImageTextureView.ImageRenderer.onDrawFrame() :: returning from is isSurfaceDestroyed");
                return;
            }
            checkForUpdate();
            // No texture could be built from any source, so a white frame is shown instead.
            if (!isMainTextureInitialised) {
                drawWhite();
                return;
            }

            // On overlap, listeners are notified, effect geometry and the program are restored,
            // and this frame draws nothing; the flag is cleared so the next frame draws normally.
            if (isInEffectOutEffectOverlapDetected()) {
                logger.logPreview("EffectImageTextureView.ImageRenderer.onDrawFrame() :: "
                        + "isInEffectOutEffectOverlapDetected() = true");
                notifyInEffectOutEffectOverlapDetected();
                resetEffectData();
                inEffectOutEffectOverlapDetected = false;
                return;

            }

            if (stateListener != null) {
                stateListener.onViewDrawFrame();
            }

            try {
                // An enabled effect with no effect string draws the plain image once, advances the
                // repeat counter and disables the effect.
                if (getIsEffectEnabled()) {
                    if (getEffectString() != null) {
                        drawEffectImage();
                    } else {
                        drawDefaultImageView();
                        initEffectData();
                        setIsEffectEnabled(false);
                    }
                } else {
                    drawDefaultImageView();
                }
            } catch (Exception e) {
                if (!isExcpetionPrinted) {
                    logger.logPreviewText(
                            "EffectImageTextureView.ImageRenderer.onDrawFrame() :: Thread = " + Thread.currentThread().getName()
                            + ", Exception = " + Log.getStackTraceString(e));
                }
            } catch (Error e) {
                logger.logPreviewText(
                        "EffectImageTextureView.ImageRenderer.onDrawFrame() :: Thread = " + Thread.currentThread().getName()
                        + ", Error = " + Log.getStackTraceString(e));
            }
        }

        /**
         * Applies pending changes in priority order: file reset, then first draw, then bitmap
         * change. Example: after updateImage with a GIF, the reset branch clears isGifImageInited,
         * recomputes timing, rebuilds the shader and program, and drops the effect helper so it is
         * rebuilt for the new image. For a GIF, the last step then uploads the current frame.
         */
        private void checkForUpdate() {
            if (isFileReset()) {
                if (FileUtils.isGifFile(file)) {
                    isGifImageInited = false;
                    this.initGifDuration();
                } else {
                    this.initMainTexture();
                }
                // The fragment shader is regenerated before linking because its source depends on
                // the current alpha.
                this.initFragmentShader();
                this.initProgram();
                effectHelper = null;
                setFileReset(false);
            } else if (isFirstOnDraw()) {
                logger.logPreview("EffectImageTextureView.ImageRenderer.checkForUpdate() :: Thread = "
                        + Thread.currentThread().getName());
                if (FileUtils.isGifFile(file)) {
                    this.initGifDuration();
                } else {
                    this.initMainTexture();
                }
                this.initFragmentShader();
                this.initProgram();
                setFirstOnDraw(false);
            } else if (isCurrentBitmapChanged) {
                this.initMainTexture();
                isCurrentBitmapChanged = false;
            }
            // For GIFs, the frame texture is refreshed after whichever branch ran, including when
            // none did.
            if (FileUtils.isGifFile(file)) {
                this.initGifMainTexture();
            }
        }

        /**
         * Drops references to geometry arrays, shaders, matrices and buffers; GL objects are
         * deleted separately in onSurfaceDestroyed while the context is still current.
         */
        private void release() {
            logger.logPreview("EffectImageTextureView.ImageRenderer.release() :: thread =  " + Thread.currentThread().getName());
            squareVerticesData = null;
            copyOfSquareVerticesData = null;
            textureSquareVerticesData = null;
            copyOfTextureSquareVerticesData = null;
            vertexShader = null;
            fragmentShader = null;
            maskImageTextures = null;
            textures = null;

            mvpMatrix = null;
            stMatrix = null;

            projectionMatrix = null;
            viewMatrix = null;
            modelMatrix = null;
            squareVerticesBuffer = null;
            textureVerticesBuffer = null;

        }

        @Override
        public void initFragmentShader() {

            // An alpha outside [0, MAX_ALPHA) selects the opaque shader with blending off; any
            // value inside it selects a shader that scales texel alpha by viewAlpha[0] with
            // blending on. Example: alpha equal to MAX_ALPHA / 2 takes the blending path and draws
            // at 0.5 opacity.
            if ((alpha >= MAX_ALPHA) || (alpha < 0f)) {
                disableAlphaBlend();
                fragmentShader = "precision mediump float;" +
                        "varying vec2 v_texCoords;" +
                        "uniform sampler2D u_texId;" +
                        "void main()" +
                        "{" +
                        "gl_FragColor = texture2D(u_texId, v_texCoords);" +
                        "}";
            } else {
                enableAlphaBlend();
                fragmentShader = "precision mediump float;" +
                        "varying vec2 v_texCoords;" +
                        "uniform sampler2D u_texId; " +
                        "uniform float viewAlpha[" + VIEW_ALPHA_COUNT + "];" +
                        "void main()" +
                        "{" +
                        "vec4 texture1 = texture2D(u_texId, v_texCoords); " +
                        "texture1.a = " + " texture1.a * (viewAlpha[" + VIEW_ALPHA_OFFSET + "]) ; " +
                        "gl_FragColor = texture1;" +
                        "}";
            }

        }

        /**
         * Deletes the effect's mask textures and clears their init flag, so a later effect
         * rebuilds them.
         */
        @Override
        public void initRendererEffectData() {
            deleteMaskImageTextures();
            maskImageTextures = null;
            setIsMaskImageInited(false);
        }

        /**
         * Deletes the current main texture before a new one is generated, so repeated rebuilds,
         * one per GIF frame, do not pile up texture names.
         */
        private void deleteMainImageTextures() {
            if (textures != null) {
                GLES20.glActiveTexture(textureUnit);
                GLES20.glDeleteTextures(1, textures, 0);
            }
        }

        /**
         * Links the current vertex and fragment shader and resolves every attribute and uniform
         * location used by drawDefaultImageView. A missing location is logged, not thrown; the
         * viewAlpha lookup must run on each link because only the blending shader declares it.
         */
        @Override
        public void initProgram() {

            programHandle = ShaderUtils.createProgram(vertexShader,
                    fragmentShader);

            positionHandle = GLES20.glGetAttribLocation(programHandle,
                    "a_position");
            checkGlError("glGetAttribLocation aPosition");
            if (positionHandle == -1) {
                logger.logPreview(
                        "Could not get attrib location for aPosition");
            }

            textureHandle = GLES20.glGetAttribLocation(programHandle,
                    "a_texCoords");
            checkGlError("glGetAttribLocation aTextureCoord");
            if (textureHandle == -1) {
                logger.logPreview(
                        "Could not get attrib location for aTextureCoord");
            }

            texLoc = GLES20.glGetUniformLocation(programHandle,
                    "u_texId");
            checkGlError("glGetUniformLocation u_texId");
            if (texLoc == -1) {
                logger.logPreview(
                        "Could not get attrib location for sTexture");
            }

            mvpMatrixHandle = GLES20.glGetUniformLocation(programHandle,
                    "uMVPMatrix");

            stMatrixHandle = GLES20.glGetUniformLocation(programHandle,
                    "uSTMatrix");

            viewAlphaHandle = GLES20.glGetUniformLocation(programHandle, VIEW_ALPHA_HANDLE_NAME);

            checkGlError("glGetUniformLocation uMVPMatrix");
            if (mvpMatrixHandle == -1) {
                logger.logPreview(
                        "Could not get attrib location for uMVPMatrix");
            }

        }

        /**
         * glFinish blocks until the GPU has run every queued command, after the flush submits
         * them.
         */
        private void runAllCommands() {
            GLES20.glFlush();
            GLES20.glFinish();
        }

        /**
         * Recycles an intermediate bitmap unless it is one of the two view-held sources, which
         * must survive for later rebuilds.
         */
        private void recycleIfNotHeld(Bitmap b) {
            if (b != EffectImageTextureView.this.bitmap && b != EffectImageTextureView.this.currentBitmap) {
                b.recycle();
            }
        }

        /**
         * Picks a source in order: a non-GIF file decoded and sampled to the view size, then a
         * live bitmap, then a live currentBitmap. It then crops, rotates and scales the source,
         * uploads it with nearest filtering and edge clamping, and recycles each intermediate
         * bitmap that is distinct and not held by the view.
         */
        private void initMainTexture() {
            try {

                Bitmap currentBitmap = null;

                if (file != null && !FileUtils.isGifFile(file)) {
                    getContext();
                    currentBitmap = BitmapDecoder.decodeSampledFile(file, (int) getViewWidth(),
                            (int) getViewHeight());
                } else if (bitmap != null && !bitmap.isRecycled()) {
                    currentBitmap = bitmap;
                } else if (EffectImageTextureView.this.currentBitmap != null && !EffectImageTextureView.this.currentBitmap.isRecycled()) {
                    currentBitmap = EffectImageTextureView.this.currentBitmap;
                }

                // With no source, the flag goes false so onDrawFrame draws white; the old texture
                // is left in place.
                if (currentBitmap == null) {
                    isMainTextureInitialised = false;
                    logger.logPreview("isMainTextureInitialised " + isMainTextureInitialised);
                    return;
                } else {
                    isMainTextureInitialised = true;
                }

                deleteMainImageTextures();

                textures = new int[1];

                GLES20.glActiveTexture(textureUnit);
                GLES20.glGenTextures(1, textures, 0);
                // The right and bottom values are passed as edges, not insets. Example: a 400x300
                // source with clipLeft 10, clipRight 20, clipTop 5 and clipEnd 15 passes 10, 380,
                // 5 and 285.
                Bitmap croppedBitmap = BitmapDecoder.cropBitmap(currentBitmap, getClipLeft(),
                        currentBitmap.getWidth() - getClipRight(), getClipTop(),
                        currentBitmap.getHeight() - getClipEnd());
                if (currentBitmap != croppedBitmap) {
                    recycleIfNotHeld(currentBitmap);
                }

                // The rotated bitmap is created with filtering on; cropping runs first, so the
                // clip insets refer to the unrotated image.
                if (imageRotationAngle != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(imageRotationAngle);

                    Bitmap rotatedImage = Bitmap.createBitmap(croppedBitmap,
                            0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);

                    if (croppedBitmap != rotatedImage) {
                        recycleIfNotHeld(croppedBitmap);
                    }
                    croppedBitmap = rotatedImage;
                }

                // Scaled to the view size so the texture matches the quad it fills.
                Bitmap scaledBitmap = BitmapDecoder.scaleBitmap(croppedBitmap, (int) getViewWidth(),
                        (int) getViewHeight());
                if (croppedBitmap != scaledBitmap) {
                    recycleIfNotHeld(croppedBitmap);
                }

                // textureId is the name that drawDefaultImageView binds for the plain draw.
                textureId = textures[0];

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                // Clamp-to-edge wrapping with no mipmaps is what OpenGL ES 2.0 requires for
                // non-power-of-two textures such as a view-sized bitmap.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

                // texImage2D copies the pixels into GL, so the scaled bitmap can be recycled right
                // after unless the view still holds it.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, scaledBitmap, 0);
                if (scaledBitmap != null) {
                    if ((scaledBitmap != EffectImageTextureView.this.bitmap) && (scaledBitmap != EffectImageTextureView.this.currentBitmap)) {
                        scaledBitmap.recycle();
                    }
                }
            } catch (OutOfMemoryError e) {
                logger.logPreview("OutOfMemoryError initTextures");
            }

        }

        /**
         * A GIF with one frame or none is uploaded once per reset; a multi-frame GIF gets a fresh
         * upload of its time-selected frame on every call.
         */
        private void initGifMainTexture() {
            if (mGifDecoder.getFrameCount() <= 1) {
                if (!isGifImageInited) {
                    EffectImageTextureView.this.currentBitmap = getGifCurrentBitmap();
                    initMainTexture();
                    isGifImageInited = true;
                }
            } else {
                EffectImageTextureView.this.currentBitmap = getGifCurrentBitmap();
                initMainTexture();
            }
        }

        /**
         * Clears the frame, binds the program and both vertex attributes, binds the image texture
         * and alpha uniform, sets identity matrices with an optional vertical shift, draws a
         * four-vertex strip and waits for the GPU.
         */
        private void drawDefaultImageView() {

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                    | GLES20.GL_DEPTH_BUFFER_BIT);

            GLES20.glUseProgram(programHandle);
            checkGlError("glUseProgram");
            if (this.squareVerticesBuffer == null) {
                logger.logPreviewText("EffectImageTextureView.ImageRenderer.drawDefaultImageView() :: " +
                        "squareVerticesBuffer is null, Thread = " + Thread.currentThread().getName());
            } else {
                this.squareVerticesBuffer.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
                // stride: 3 floats of 4 bytes
                GLES20.glVertexAttribPointer(positionHandle, TRIANGLE_VERTEX_SIZE, GLES20.GL_FLOAT,
                        false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, squareVerticesBuffer);
            }
            checkGlError("glVertexAttribPointer maPosition");

            GLES20.glEnableVertexAttribArray(positionHandle);
            checkGlError("glEnableVertexAttribArray maPositionHandle");

            this.textureVerticesBuffer.position(TEXTURE_VERTICES_DATA_POS_OFFSET);
            // stride: 2 floats of 4 bytes
            GLES20.glVertexAttribPointer(textureHandle, TEXTURE_VERTEX_SIZE, GLES20.GL_FLOAT,
                    false, TEXTURE_VERTICES_DATA_STRIDE_BYTES, textureVerticesBuffer);
            checkGlError("glVertexAttribPointer maTextureHandle");

            GLES20.glEnableVertexAttribArray(textureHandle);
            checkGlError("glEnableVertexAttribArray maTextureHandle");

            GLES20.glActiveTexture(textureUnit);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // The sampler uniform takes the unit index, not the enum; for example, GL_TEXTURE0
            // gives 0.
            GLES20.glUniform1i(texLoc, (textureUnit - GLES20.GL_TEXTURE0));

            // Example: an alpha equal to MAX_ALPHA gives 1.0, but that value is only read by the
            // blending shader.
            viewAlpha[VIEW_ALPHA_OFFSET] = alpha / MAX_ALPHA;

            GLES20.glUniform1fv(viewAlphaHandle, VIEW_ALPHA_COUNT, viewAlpha, VIEW_ALPHA_OFFSET);

            android.opengl.Matrix.setIdentityM(mvpMatrix, 0);
            android.opengl.Matrix.setIdentityM(stMatrix, 0);
            // Moves the quad down when the view size is taller than the visible height. Example: a
            // view height of 1200 and a height of 900 give (300 / 1200) * 2 = 0.5, in a clip space
            // that spans 2 units.
            if (getViewHeight() > getHeight()) {
                float zHeightCorrection1 = ((getViewHeight() - getHeight()) / getViewHeight()) * 2.0f;
                android.opengl.Matrix.translateM(imageRenderer.mvpMatrix, 0, 0.0f, -zHeightCorrection1, 0.0f);
            }

            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);
            applyAlphaBlend();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            checkGlError("glDrawArrays");
            runAllCommands();

            // A static image is drawn once and rendering stops; a pending reset or GIF content
            // keeps frames coming.
            if (!isFileReset() && !isNeverStopRendering()) {
                logger.logPreview("EffectImageTextureView.ImageRenderer.drawDefaultImageView() :: "
                        + "stop rendering");
                stopRendering();
            }
        }

        /**
         * Color is blended by source alpha, while destination alpha accumulates as src + dst * (1
         * - srcAlpha), so the transparent view composites correctly.
         */
        @Override
        public void applyAlphaBlend() {
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        @Override
        public void enableAlphaBlend() {
            GLES20.glEnable(GLES20.GL_BLEND);
        }

        @Override
        public void disableAlphaBlend() {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        /**
         * The effect helper is built lazily from the effect string and kept until a reset, end of
         * effect or release drops it. If none can be built, an error is reported, the plain image
         * is drawn and the effect is ended.
         */
        private void drawEffectImage() {

            if (effectHelper == null) {
                effectHelper = EffectImageTextureViewUtil.getEffectHelper(
                        getEffectString(), EffectImageTextureView.this, this);
                logger.logPreview("EffectImageTextureView.ImageRenderer.drawEffectImage() :: effectHelper = " + effectHelper + " effectString = " + getEffectString());
            }

            if (effectHelper != null) {
                effectHelper.drawEffect();
            } else {
                notifyEffectError();
                drawDefaultImageView();
                initEffectData();
                setIsEffectEnabled(false);
            }
        }

        /**
         * Synchronized with onDrawFrame. The destroyed flag is set first so later frames stop, GL
         * objects are deleted while the context still exists, and then every view resource is
         * released.
         */
        @Override
        public synchronized void onSurfaceDestroyed(GL10 gl) {

            if (file != null) {
                PreviewLog.logPreview("EffectImageTextureView.ImageRenderer.onSurfaceDestroyed() :: "
                        + "file name = " + file.getName()
                        + " isDetachedFromWindow = " + isDetachedFromWindow() + " isToRelease = " + isToRelease);
            } else {
                PreviewLog.logPreview("EffectImageTextureView.ImageRenderer.onSurfaceDestroyed :: "
                        + "isDetachedFromWindow = " + isDetachedFromWindow() + " isToRelease = " + isToRelease);
            }

            isSurfaceDestroyed = true;

            deleteMaskImageTextures();
            deleteMainImageTextures();
            GLES20.glDeleteProgram(programHandle);
            EffectImageTextureView.this.releaseResources();
        }

        /**
         * Computes the frame index as (elapsed mod duration) / delay, truncated. Example: 10
         * frames at 100 ms give a duration of 1000, so 2350 ms elapsed gives 350 / 100 = 3.5,
         * which is frame 3. The first call records the start time, so playback begins at frame 0;
         * a zero duration or delay selects frame 1.
         */
        private Bitmap getGifCurrentBitmap() {
            if (gifInitialTime == -1) {
                gifInitialTime = System.currentTimeMillis();
            }
            gifCurrentTime = System.currentTimeMillis();

            if (gifDuration == 0 || gifDelay == 0) {
                currentFrameNo = 1;
            } else {
                currentFrameNo = (float) ((gifCurrentTime - gifInitialTime) % gifDuration) / gifDelay;
            }
            return mGifDecoder.getFrame((int) currentFrameNo);
        }

        /**
         * Uses the first positive frame delay as the delay for all frames, or the default when the
         * scan ends on zero. Example: delays of 0, 0 and 80 over 12 frames give a gifDelay of 80
         * and a gifDuration of 960.
         */
        private void initGifDuration() {

            /**
             * getting gifDelay
             */
            for (int i = 0; i < mGifDecoder.getFrameCount(); i++) {
                gifDelay = mGifDecoder.getDelay(i);
                if (gifDelay > 0) {
                    break;
                }
            }

            if (gifDelay == 0) {
                gifDelay = GIF_IMAGE_DEFAULT_DELAY_MILLIS;
            }

            gifDuration = mGifDecoder.getFrameCount() * gifDelay;

            PreviewLog.logPreview("gifDuration is " + gifDuration);
            PreviewLog.logPreview("gifDelay is " + gifDelay);
            PreviewLog.logPreview("gifFrameCount is " + mGifDecoder.getFrameCount());

        }

        @Override
        public String getVertexShader() {
            return this.vertexShader;
        }

        @Override
        public void setVertexShader(String vertexShader) {
            this.vertexShader = vertexShader;
        }

        @Override
        public String getFragmentShader() {
            return this.fragmentShader;
        }

        /**
         * A shader set here is overwritten by initFragmentShader at the next reset, first draw or
         * effect reset.
         */
        @Override
        public void setFragmentShader(String fragmentShader) {
            this.fragmentShader = fragmentShader;
        }

    }

    @Override
    public void resumeRendering() {
        isOutEffectFinished = false;
        super.resumeRendering();
    }

    /**
     * When any clip inset is positive, each decoded GIF frame is replaced in the decoder by its
     * cropped copy, and the original frame is recycled if a new bitmap was made. An
     * OutOfMemoryError is logged and leaves the remaining frames uncropped.
     */
    public void clipGifFrames() {
        try {
            if (getClipLeft() > 0 || getClipRight() > 0 || getClipTop() > 0 || getClipEnd() > 0) {
                PreviewLog.logPreview("EffectImageTextureView.clipGifFrames() :: "
                        + "Clipping values: left = " + getClipLeft()
                        + ", right = " + getClipRight()
                        + ", top = " + getClipTop()
                        + ", end = " + getClipEnd());
                if (mGifDecoder != null) {
                    PreviewLog.logPreview("EffectImageTextureView.clipGifFrames() :: "
                            + "mGifDecoder.get_Frame_Count() is " + mGifDecoder.getFrameCount());
                    for (int i = 0; i < mGifDecoder.getFrameCount(); i++) {
                        Bitmap frameBitmap = mGifDecoder.getFrame(i);
                        if (frameBitmap != null) {
                            Bitmap croppedBitmap = BitmapDecoder.cropBitmap(frameBitmap, getClipLeft(),
                                    frameBitmap.getWidth() - getClipRight(), getClipTop(),
                                    frameBitmap.getHeight() - getClipEnd());
                            mGifDecoder.setFrame(croppedBitmap, i);
                            if (frameBitmap != croppedBitmap) {
                                frameBitmap.recycle();
                            }
                        }
                    }
                } else {
                    PreviewLog.logPreview("EffectImageTextureView.clipGifFrames() :: mGifDecoder is null");
                }
            } else {
                PreviewLog.logPreview("EffectImageTextureView.clipGifFrames() :: no clipping");
            }
        } catch (OutOfMemoryError e) {
            PreviewLog.logPreview("EffectImageTextureView.clipGifFrames() :: OutOfMemoryError clipGifFrames");
        }
    }

    /**
     * Refills the GPU-facing buffer after the renderer regenerates its vertex array; the position
     * is reset to 0 so GL reads from the first vertex.
     */
    private void setSquareVerticesBufferFromData() {
        this.imageRenderer.squareVerticesBuffer
                .put(this.imageRenderer.squareVerticesData).position(0);
    }

    private void setTextureVerticesBufferFromData() {
        this.imageRenderer.textureVerticesBuffer.put(
                this.imageRenderer.textureSquareVerticesData)
                .position(0);
    }

    /**
     * Runs only when both a renderer and an effect helper exist. It advances the repeat state,
     * restores the default quad and texture coordinates, relinks the program for the current alpha
     * and disables the effect.
     */
    @Override
    public void resetEffectData() {
        PreviewLog.logPreview("EffectImageTextureView resetEffectData() imageRenderer:" + imageRenderer + " effectHelper:" + effectHelper);
        if (this.imageRenderer != null && this.effectHelper != null) {
            this.initEffectData();
            this.imageRenderer.initSquareVerticesData();
            this.imageRenderer.initTextureVerticesData();
            setSquareVerticesBufferFromData();
            setTextureVerticesBufferFromData();
            this.imageRenderer.initFragmentShader();
            this.imageRenderer.initProgram();
            this.setIsEffectEnabled(false);
        }

    }

    /**
     * Takes the renderer lock that onDrawFrame holds, or the view lock once the renderer is gone,
     * so the new file, decoder and reset flag are seen together by the next frame. A missing or
     * null file still triggers a reset, so the next frame falls back to the bitmap sources or
     * draws white.
     */
    public void updateImage(File file) {
        ImageRenderer renderer = imageRenderer;
        synchronized (renderer != null ? renderer : this) {
            if (file != null && file.exists()) {
                setFile(file);
                if (FileUtils.isGifFile(file)) {
                    setNeverStopRendering(true);
                    initGifDecoder();
                } else {
                    releaseGifDecoder();
                    setNeverStopRendering(false);
                }
                // Rendering resumes before the reset flag is set; both happen under the lock, so
                // no frame sees one without the other.
                resumeRendering();
                setFileReset(true);
                PreviewLog.logPreview("file reset " + file.getName());
            } else {
                PreviewLog.logPreview("EffectImageTextureView.updateImage():: file is null, draw white");
                setFile(file);
                releaseGifDecoder();
                setNeverStopRendering(false);
                resumeRendering();
                setFileReset(true);
            }
        }
    }

    public int getImageRotationAngle() {
        return imageRotationAngle;
    }

    /**
     * Takes effect at the next texture build, such as a reset or a bitmap change.
     */
    public void setImageRotationAngle(int imageRotationAngle) {
        this.imageRotationAngle = imageRotationAngle;
    }

    public int getClipLeft() {
        return clipLeft;
    }

    /**
     * Like the other clip setters, it takes effect at the next texture build; for GIFs it also
     * applies through clipGifFrames.
     */
    public void setClipLeft(int clipLeft) {
        this.clipLeft = clipLeft;
    }

    public int getClipRight() {
        return clipRight;
    }

    public void setClipRight(int clipRight) {
        this.clipRight = clipRight;
    }

    public int getClipTop() {
        return clipTop;
    }

    public void setClipTop(int clipTop) {
        this.clipTop = clipTop;
    }

    public int getClipEnd() {
        return clipEnd;
    }

    public void setClipEnd(int clipEnd) {
        this.clipEnd = clipEnd;
    }

    public boolean isToRelease() {
        return isToRelease;
    }

    public void setToRelease(boolean isToRelease) {
        this.isToRelease = isToRelease;
    }

    /**
     * Synchronized on the view, the same monitor updateImage uses once the renderer has been
     * released.
     */
    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        this.file = file;
    }

    public StateListener getStateListener() {
        return stateListener;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Synchronized because updateImage sets the flag on the caller's thread while checkForUpdate
     * and drawDefaultImageView read and clear it on the GL thread.
     */
    public synchronized boolean isFileReset() {
        return isFileReset;
    }

    public synchronized void setFileReset(boolean isFileReset) {
        this.isFileReset = isFileReset;
    }

    /**
     * Set in onSurfaceCreated and cleared by checkForUpdate, both on the renderer's callbacks.
     */
    public boolean isFirstOnDraw() {
        return isFirstOnDraw;
    }

    public void setFirstOnDraw(boolean isFirstOnDraw) {
        this.isFirstOnDraw = isFirstOnDraw;
    }

    /**
     * Read by drawDefaultImageView to decide whether to stop rendering after a plain draw.
     */
    public boolean isNeverStopRendering() {
        return isNeverStopRendering;
    }

    public void setNeverStopRendering(boolean isNeverStopRendering) {
        this.isNeverStopRendering = isNeverStopRendering;
    }

    @Override
    public synchronized void setIsEffectEnabled(Boolean isEffectEnabled) {
        super.setIsEffectEnabled(isEffectEnabled);
        this.resumeRendering();
    }

}
