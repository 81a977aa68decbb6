/*
 * Shares one lock between the UI thread and the render thread. UI-thread callbacks set the flags
 * rendering, paused and hidden, and the render thread's sizeChanged and done. The render thread
 * waits on the lock until it may draw, and sets drawing while a frame is in progress.
 * onSurfaceTextureAvailable creates and starts a new RenderThread; onSurfaceTextureDestroyed marks
 * it done and joins it. The render thread owns the EGL display, context and surface from initEgl
 * until releaseEgl, and calls the renderer only between them.
 */
package com.samsung.player.element;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.AttributeSet;
import android.view.TextureView;

import com.samsung.player.element.egl.EGLException;

import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that draws with OpenGL ES on a render thread of its own. The thread starts when
 * the view's surface becomes available and ends when it is destroyed. While rendering is on and
 * the view is not paused, the renderer draws a frame about every 16 ms; stopRendering halts the
 * frames until resumeRendering, and a window that is gone halts them too. The renderer gets no GL10
 * or EGL config object: it calls GLES20.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * The sleep follows each swap, so the period is the draw and swap time plus 16 ms: a frame
     * taking 10 ms repeats about every 26 ms.
     */
    private static final long FRAME_MILLIS = 16;

    public enum GLESVersion {
        OpenGLES20
    }

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        void onSurfaceDestroyed(GL10 gl);
    }

    private final Object lock = new Object();
    /**
     * Read by initEgl on the render thread, so a change takes effect only for a surface that
     * becomes available afterwards.
     */
    private GLESVersion version = GLESVersion.OpenGLES20;
    /**
     * The render thread copies this once when it starts. Setting a renderer later does not reach a
     * running thread, and a thread that started with null waits until done without drawing.
     */
    private Renderer renderer = null;
    private RenderThread renderThread = null;
    /**
     * These four flags are read and written only while holding lock.
     */
    private boolean rendering = true;
    private boolean paused = false;
    private boolean hidden = false;
    private boolean drawing = false;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setVersion(GLESVersion version) {
        this.version = version;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void resumeRendering() {
        synchronized (lock) {
            rendering = true;
            lock.notifyAll();
        }
    }

    /**
     * No notify is needed: clearing the flag only adds a reason to wait, and a frame already under
     * way finishes.
     */
    public void stopRendering() {
        synchronized (lock) {
            rendering = false;
        }
    }

    public void onResume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    public void onPause() {
        synchronized (lock) {
            paused = true;
        }
    }

    /**
     * A view leaving its window hears GONE here before onDetachedFromWindow, where subclasses free
     * what their frames draw into, so the frame being drawn is waited for and no other starts.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        synchronized (lock) {
            // Only GONE halts frames; INVISIBLE and VISIBLE both clear hidden.
            hidden = visibility == GONE;
            lock.notifyAll();
            // lock.wait releases the lock so the render thread can finish its frame, clear drawing
            // and notify.
            while (hidden && drawing) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // On interrupt it restores the flag and returns without waiting for the frame
                    // to end.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            renderThread = new RenderThread(surface, width, height);
        }
        renderThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            if (renderThread != null) {
                renderThread.width = width;
                renderThread.height = height;
                // The flag wakes the wait loop and makes the next frame call onSurfaceChanged
                // first, even while paused or stopped.
                renderThread.sizeChanged = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * Waits for the render thread to hand its surface back, so the texture may be released.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        RenderThread thread;
        synchronized (lock) {
            // Taking and clearing the field under the lock means later size changes find no
            // thread.
            thread = renderThread;
            renderThread = null;
            if (thread != null) {
                thread.done = true;
                lock.notifyAll();
            }
        }
        // A thread cannot join itself; joining from any other thread waits until EGL is released.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class RenderThread extends Thread {
        private final SurfaceTexture surfaceTexture;
        private int width;
        private int height;
        private boolean sizeChanged = false;
        private boolean done = false;
        private EGLDisplay display;
        private EGLContext eglContext;
        private EGLSurface eglSurface;

        RenderThread(SurfaceTexture surfaceTexture, int width, int height) {
            super("GLTextureView");
            this.surfaceTexture = surfaceTexture;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            Renderer renderer = GLTextureView.this.renderer;
            // initEgl runs before the try, so when it throws EGLException the thread ends without
            // calling the renderer.
            initEgl();
            try {
                if (renderer != null) {
                    renderer.onSurfaceCreated(null, null);
                    renderer.onSurfaceChanged(null, width, height);
                }
                while (true) {
                    boolean resized;
                    synchronized (lock) {
                        // Example: paused and sizeChanged both true, hidden false and a renderer
                        // set. The inner clause is false, so one frame is drawn. hidden true keeps
                        // the thread waiting whatever else holds, and done breaks out first.
                        while (!done && (hidden || renderer == null || !sizeChanged && (paused || !rendering))) {
                            lock.wait();
                        }
                        if (done) {
                            break;
                        }
                        // The flag is cleared under the lock, so a resize arriving during this
                        // frame sets it again and is handled on the next loop.
                        resized = sizeChanged;
                        sizeChanged = false;
                        // Set before the lock is left, so onWindowVisibilityChanged waits for this
                        // frame.
                        drawing = true;
                    }
                    if (resized) {
                        renderer.onSurfaceChanged(null, width, height);
                    }
                    renderer.onDrawFrame(null);
                    EGL14.eglSwapBuffers(display, eglSurface);
                    synchronized (lock) {
                        drawing = false;
                        lock.notifyAll();
                    }
                    Thread.sleep(FRAME_MILLIS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                // Also reached when the renderer throws, so no waiter stays blocked on drawing.
                synchronized (lock) {
                    drawing = false;
                    lock.notifyAll();
                }
                if (renderer != null) {
                    // Called while the EGL context is still current, before releaseEgl tears it
                    // down.
                    renderer.onSurfaceDestroyed(null);
                }
                releaseEgl();
            }
        }

        private void initEgl() {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] versions = new int[2];
            // eglInitialize writes the major version to versions[0] and the minor to versions[1].
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, versions, 0, versions, 1)) {
                throw new EGLException("eglInitialize failed: " + EGL14.eglGetError());
            }
            // Asks for an ES 2 renderable config with 8 bits each for red, green, blue and alpha.
            int[] attributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Only one config is requested; count[0] of 0 means none matched.
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                throw new EGLException("eglChooseConfig failed: " + EGL14.eglGetError());
            }
            int clientVersion = version == GLESVersion.OpenGLES20 ? 2 : 1;
            eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE}, 0);
            if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
                throw new EGLException("eglCreateContext failed: " + EGL14.eglGetError());
            }
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surfaceTexture, new int[] {EGL14.EGL_NONE}, 0);
            if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
                throw new EGLException("eglCreateWindowSurface failed: " + EGL14.eglGetError());
            }
            if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)) {
                throw new EGLException("eglMakeCurrent failed: " + EGL14.eglGetError());
            }
        }

        private void releaseEgl() {
            if (display == null) {
                return;
            }
            // Unbinding first lets the surface and context be destroyed at once, rather than when
            // they stop being current.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != null) {
                EGL14.eglDestroySurface(display, eglSurface);
            }
            if (eglContext != null) {
                EGL14.eglDestroyContext(display, eglContext);
            }
            EGL14.eglTerminate(display);
        }
    }
}
