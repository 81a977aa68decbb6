/*
 * Holds the per-element effect state for a GL texture view: effect name, duration, direction,
 * strip count, repeat counters and alpha. The two inner runnables fill that state from an
 * ElementProperties, mark the effect as enabled and resume rendering. The isEffectEnabled and
 * inEffectOutEffectOverlapDetected fields are shared by both runnables and decide whether a new
 * effect may start. Results go back to an ElementPlayer through the notify methods. The inner
 * renderer provides the GL constants, quad vertex data, mask texture creation, error draining and
 * a white clear; its surface and draw callbacks are left empty.
 */
package com.samsung.player.element.effect.view;

import android.content.Context;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.samsung.player.element.GLTextureView;
import com.samsung.player.element.player.ElementPlayer;
import com.samsung.player.element.prop.ElementEffect;
import com.samsung.player.element.prop.ElementProperties;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.media.PreviewLog;

public class EffectView extends GLTextureView {

	/**
	 * Upper end of the alpha scale; alpha starts at this fully opaque value.
	 */
	public static final float MAX_ALPHA = 255.0f;
	private String effectString = null;
	/**
	 * Acts as a busy gate: a runnable configures a new effect only while this is false, then sets
	 * it true. Nothing in this class sets it back to false.
	 */
	private Boolean isEffectEnabled = false;
	/**
	 * Tells in and out effects apart; notifyEffectError passes it to the player so the player
	 * knows which phase failed.
	 */
	private Boolean isOutEffect = false;
	/**
	 * Set true by the renderer's initMaskImage once the mask texture has been created and
	 * configured.
	 */
	private Boolean isMaskImageInited = false;

	private float viewX;
	private float viewY;
	private float viewWidth;
	private float viewHeight;

	/**
	 * Strip count used by the effect. It defaults to 8, and either runnable sets it to 6 for the
	 * push-more-strips effect name. It is not restored here afterwards.
	 */
	private int noOfParts = 8;

	/*
	 * default value is -1, till it is explicitly set to have some other value.
	 */
	private int effectDirection = -1;

	/*
	 * defaults to 1, till it is explicitly set to have some other value
	 */
	private int inEffectRepeatCount = 1;
	/**
	 * The repeat counters are only stored and returned in this class; the index starts at 0 and
	 * the count at 1.
	 */
	private int inEffectRepeatIndex = 0;
	private int outEffectRepeatCount = 1;
	private int outEffectRepeatIndex = 0;

	/**
	 * Stays -1 until a runnable copies the chosen effect's getDurationMillis into it.
	 */
	private long duration = -1;

	/**
	 * Public and the same value that getViewAlpha and setViewAlpha read and write.
	 */
	public float alpha = MAX_ALPHA;

	/**
	 * Both runnables check this before touching any state. While it is true, they only log and
	 * leave the effect unchanged.
	 */
	private Boolean isDetachedFromWindow = false;
	/**
	 * Null until setElementPlayerCallback is called; each notify method and resetInEffect does
	 * nothing but log while it is null.
	 */
	private ElementPlayer player = null;

	private boolean isDebugEnabled = true;
	private PreviewLog logger = new PreviewLog(this,isDebugEnabled);
	
	public EffectView(Context context) {
		super(context);
	}

	public EffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EffectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void initEffectData() {

	}

	public float getViewWidth() {
		return viewWidth;
	}

	public void setViewWidth(float viewWidth) {
		this.viewWidth = viewWidth;
	}

	public float getViewHeight() {
		return viewHeight;
	}

	public void setViewHeight(float viewHeight) {
		this.viewHeight = viewHeight;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/*
	 * to set the direction of item entry/exit
	 */
	public int getEffectDirection() {
		return effectDirection;
	}

	public void setEffectDirection(int effectDirection) {
		this.effectDirection = effectDirection;
	}

	public Boolean getIsEffectEnabled() {
		return isEffectEnabled;
	}

	public void setIsEffectEnabled(Boolean isEffectEnabled) {
		this.isEffectEnabled = isEffectEnabled;
	}

	public float getViewAlpha() {
		return alpha;
	}

	public void setViewAlpha(float alpha) {
		this.alpha = alpha;
	}

	public String getEffectString() {
		return effectString;
	}

	public void setEffectString(String effectString) {
		this.effectString = effectString;
	}

	public int getNoOfParts() {
		return noOfParts;
	}

	public void setNoOfParts(int noOfParts) {
		this.noOfParts = noOfParts;
	}

	public Boolean getIsOutEffect() {
		return isOutEffect;
	}

	public void setIsOutEffect(Boolean isOutEffect) {
		this.isOutEffect = isOutEffect;
	}

	public float getViewX() {
		return viewX;
	}

	public void setViewX(float viewX) {
		this.viewX = viewX;
	}

	public float getViewY() {
		return viewY;
	}

	public void setViewY(float viewY) {
		this.viewY = viewY;
	}

	public Boolean getIsMaskImageInited() {
		return isMaskImageInited;
	}

	public void setIsMaskImageInited(Boolean isMaskImageInited) {
		this.isMaskImageInited = isMaskImageInited;
	}

	public int getInEffectRepeatCount() {
		return inEffectRepeatCount;
	}

	public void setInEffectRepeatCount(int inEffectRepeatCount) {
		this.inEffectRepeatCount = inEffectRepeatCount;
	}

	public int getInEffectRepeatIndex() {
		return inEffectRepeatIndex;
	}

	public void setInEffectRepeatIndex(int inEffectRepeatIndex) {
		this.inEffectRepeatIndex = inEffectRepeatIndex;
	}

	public int getOutEffectRepeatCount() {
		return outEffectRepeatCount;
	}

	public void setOutEffectRepeatCount(int outEffectRepeatCount) {
		this.outEffectRepeatCount = outEffectRepeatCount;
	}

	public int getOutEffectRepeatIndex() {
		return outEffectRepeatIndex;
	}

	public void setOutEffectRepeatIndex(int outEffectRepeatIndex) {
		this.outEffectRepeatIndex = outEffectRepeatIndex;
	}

	/**
	 * Returns a new runnable bound to this view and the given properties on every call; nothing
	 * happens until the caller runs it.
	 */
	public InEffectRunnable getInEffectRunnable(ElementProperties properties) {
		InEffectRunnable runnable = new InEffectRunnable();
		runnable.setElement(properties);
		runnable.setEffectImageSurfaceView(this);
		return runnable;
	}

	public void resetEffectData() {
		PreviewLog.logPreview("EffectView.resetEffectData()");
	}

	public OutEffectRunnable getOutEffectRunnable(ElementProperties properties) {

		OutEffectRunnable runnable = new OutEffectRunnable();

		runnable.setElement(properties);
		runnable.setEffectImageSurfaceView(this);

		return runnable;
	}

	public Boolean isDetachedFromWindow() {
		return isDetachedFromWindow;
	}

	/**
	 * Only the write is synchronized; isDetachedFromWindow reads the field without taking the
	 * lock.
	 */
	public synchronized void setIsDetachedFromWindow(boolean detachedFromWindow) {
		isDetachedFromWindow = detachedFromWindow;
	}

	public void setElementPlayerCallback(ElementPlayer elementPlayer) {
		PreviewLog.logPreview("EffectView.setElementPlayerCallback() :: elementPlayer  = "
				+ elementPlayer);
		this.player = elementPlayer;
	}

	public void notifyEffectFinished() {
		PreviewLog.logPreview("EffectView.notifyEffectFinished() :: player = " + player);
		if (player != null) {
			player.effectFinished();
		}
	}

	public void notifyInEffectOutEffectOverlapDetected() {
		PreviewLog.logPreview("EffectView.notifyInEffectOutEffectOverlapDetected() :: player = " + player);
		if (player != null) {
			player.effectOverlapDetected();
		}
	}	

	/**
	 * Forwards isOutEffect so the player can tell whether the in effect or the out effect failed.
	 */
	public void notifyEffectError() {
		PreviewLog.logPreview("EffectView.notifyEffectError() :: player = " + player
				+ " isOutEffect = " + getIsOutEffect());
		if (player != null) {
			player.effectError(isOutEffect);
		}
	}

	/**
	 * Set by either runnable when it finds an effect already enabled. Once true, both runnables
	 * skip all configuration. Nothing in this class clears it, so one overlap blocks every later
	 * effect on this view.
	 */
	public boolean inEffectOutEffectOverlapDetected = false;
	public boolean isInEffectOutEffectOverlapDetected() {
		return inEffectOutEffectOverlapDetected;
	}

	public boolean isOutEffectFinished = false;
	
	/**
	 * Asks the player to remove the in-effect repeat. OutEffectRunnable calls it before loading
	 * the out effect, so repeats of the in effect stop before the out effect is loaded.
	 */
	public void resetInEffect() {
		PreviewLog.logPreview("EffectView.resetInEffect() :: player = " + player);
		if (player != null) {
			player.removeInEffectRepeat();
		}
	}

	/**
	 * Loads the element's in effect into the bound view and starts it, unless the view is
	 * detached, the properties are missing or an overlap was already recorded.
	 */
	public class InEffectRunnable implements Runnable {

		private EffectView effectView = null;
		private ElementProperties elementProperties = null;

		public void setEffectImageSurfaceView(EffectView effectImageSurfaceView) {
			this.effectView = effectImageSurfaceView;
		}

		public void setElement(ElementProperties overlayElement) {
			this.elementProperties = overlayElement;
		}

		@Override
		public void run() {
			PreviewLog.logPreview("EffectView.InEffectRunnable.run()");

			// set in effect
			if (effectView != null && !isDetachedFromWindow()) {
				PreviewLog.logPreview("EffectView.InEffectRunnable.run() :: elementProperties = "
						+ elementProperties);
				if (elementProperties != null) {
					PreviewLog.logPreview("EffectView.InEffectRunnable.run() :: effectImageSurfaceView.getIsEffectEnabled() "
							+ effectView.getIsEffectEnabled()
							+ " inEffectOutEffectOverlapDetected:"
							+ inEffectOutEffectOverlapDetected);
					if(!inEffectOutEffectOverlapDetected)
					{					
						// An effect that is still enabled means another one is running. Instead of
						// replacing it, the runnable records an overlap, which blocks both
						// runnables from then on.
						if (!effectView.getIsEffectEnabled()) {
							ElementEffect inEffect = null;
							
							// With no effect params, inEffect stays null and the run ends with the
							// effect still disabled.
							if (elementProperties.getElementEffectParams() != null) {
								inEffect = elementProperties
										.getElementEffectParams().getInEffect();
							}
							
							if (inEffect != null) {
								effectView.setDuration(inEffect.getDurationMillis());
								effectView.setEffectString(inEffect.getName());
								// A null or blank direction keeps the previous value (-1 by
								// default). Otherwise the text is parsed as an int; for example "
								// 2" has a non-blank trimmed form, but parseInt(" 2") throws
								// NumberFormatException out of run because parseInt itself does
								// not trim.
								if (inEffect.getDirection() != null
										&& inEffect.getDirection().trim()
												.length() != 0) {
									effectView.setEffectDirection(Integer
											.parseInt(inEffect.getDirection()));
								}

								// A case-insensitive match on this one effect name sets 6 strips;
								// any other name keeps the current count, which may still be 6
								// from an earlier match.
								if(inEffect.getName() != null && inEffect.getName().equalsIgnoreCase("Ext_Eff_Push2::PushMoreStrips"))
								{
									effectView.setNoOfParts(6);
								}
									
								// The phase and enabled flags are set before resumeRendering so
								// that rendering resumed by the call already sees the new effect
								// state.
								effectView.setIsOutEffect(false);
								effectView.setIsEffectEnabled(true);							
								effectView.resumeRendering();						
							}
						}
						else
						{
							inEffectOutEffectOverlapDetected = true;
						}
					}
				} else {
					PreviewLog.logPreview("EffectView.InEffectRunnable.run() :: content is null");
				}
			} else {
				PreviewLog.logPreview("EffectView.InEffectRunnable.run() :: out effect could not be set");
			}

		}
	}

	/**
	 * Mirrors InEffectRunnable for the out effect. It also resets the in-effect repeat first and
	 * detaches itself from the view after one attempt.
	 */
	public class OutEffectRunnable implements Runnable {

		private EffectView effectView = null;
		private ElementProperties elementProperties = null;

		public void setEffectImageSurfaceView(EffectView effectImageSurfaceView) {
			this.effectView = effectImageSurfaceView;
		}

		public void setElement(ElementProperties overlayElement) {
			this.elementProperties = overlayElement;
		}

		@Override
		public void run() {
			PreviewLog.logPreview("EffectView.OutEffectRunnable.run()");

			// set out effect
			if (effectView != null && !isDetachedFromWindow()) {
				PreviewLog.logPreview("EffectView.OutEffectRunnable.run() :: elementProperties = "
						+ elementProperties);
				if (elementProperties != null) {
					PreviewLog.logPreview("EffectView.OutEffectRunnable.run() :: effectImageSurfaceView.getIsEffectEnabled() "
							+ effectView.getIsEffectEnabled()
							+ " inEffectOutEffectOverlapDetected:"
							+ inEffectOutEffectOverlapDetected);
					if(!inEffectOutEffectOverlapDetected)
					{
						if (!effectView.getIsEffectEnabled()) {
							ElementEffect outEffect = null;
							// Runs even when the element has no out effect, so the in-effect
							// repeat is removed in that case too.
							EffectView.this.resetInEffect();
							if (elementProperties.getElementEffectParams() != null) {
								outEffect = elementProperties
										.getElementEffectParams().getOutEffect();
							}
							
							if (outEffect != null) {
								effectView.setDuration(outEffect.getDurationMillis());
								PreviewLog.logPreview("EffectView.OutEffectRunnable.run() :: outEffect duration = "
										+ outEffect.getDurationMillis());
								
								effectView.setEffectString(outEffect.getName());
		
								if (outEffect.getDirection() != null
										&& outEffect.getDirection().trim()
												.length() != 0) {
									effectView
											.setEffectDirection(Integer
													.parseInt(outEffect
															.getDirection()));
								}								
								
								if(outEffect.getName() != null && outEffect.getName().equalsIgnoreCase("Ext_Eff_Push2::PushMoreStrips"))
								{
									effectView.setNoOfParts(6);
								}
								
								// Marking the phase as out here is what makes a later
								// notifyEffectError report an out-effect failure.
								effectView.setIsOutEffect(true);
								effectView.setIsEffectEnabled(true);
								effectView.resumeRendering();							
							}
						}
						else
						{
							inEffectOutEffectOverlapDetected = true;
						}
						// Cleared after every attempt that passes the overlap check, so running
						// the same runnable again fails the null check and only logs.
						effectView = null;
					}
				} else {
					PreviewLog.logPreview("EffectView.OutEffectRunnable.run() :: content is null");
				}
			} else {
				PreviewLog.logPreview("EffectView.OutEffectRunnable.run() :: out effect could not be set");
			}
		}

	}

	/**
	 * Base renderer that holds shader handle names, vertex layout constants, matrices and texture
	 * units. Its surface and draw callbacks are empty.
	 */
	public class EffectViewRenderer implements GLTextureView.Renderer {

		public static final String POSITION_HANDLE_NAME = "a_position";

		public static final String TEXTURE_POSITON_HANDLE_NAME = "a_texCoords";
		public static final String TEXTURE_1_HANDLE_NAME = "u_texId";
		public static final String TEXTURE_2_HANDLE_NAME = "u_texId_2";

		public static final String MVP_MATRIX_HANDLE_NAME = "uMVPMatrix";
		public static final String ST_MATRIX__HANDLE_NAME = "uSTMatrix";

		public static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
		/**
		 * Each position vertex is 3 floats of 4 bytes, so consecutive vertices are 3 * 4 = 12
		 * bytes apart.
		 */
		public static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 3 * EffectViewRenderer.FLOAT_SIZE_BYTES;
		public static final int TRIANGLE_VERTEX_SIZE = 3;

		public static final int TEXTURE_VERTICES_DATA_POS_OFFSET = 0;
		/**
		 * Each texture coordinate is 2 floats, so the stride is 2 * 4 = 8 bytes.
		 */
		public static final int TEXTURE_VERTICES_DATA_STRIDE_BYTES = 2 * EffectViewRenderer.FLOAT_SIZE_BYTES;
		public static final int TEXTURE_VERTEX_SIZE = 2;

		public static final float FRUSTUM_FAR = 100.0f;

		/**
		 * A frustum from -0.5 to 0.5 on both axes, with near 1 and far 100, gives a symmetric
		 * square view volume.
		 */
		public static final float FRUSTUM_LEFT = -0.5f;
		public static final float FRUSTUM_RIGHT = 0.5f;
		public static final float FRUSTUM_BOTTOM = -0.5f;
		public static final float FRUSTUM_TOP = 0.5f;
		public static final float FRUSTUM_NEAR = 1.0f;

		public static final boolean ISNORMALIZED = false;

		public FloatBuffer squareVerticesBuffer;
		/**
		 * Four corners of a square spanning -1 to 1 at z 0, in the order bottom-left, top-left,
		 * bottom-right, top-right. The copy below keeps the starting values so
		 * initSquareVerticesData can restore them after this array is changed.
		 */
		public float[] squareVerticesData = {
				// X, Y, Z
				-1.0f, -1.0f, 0, -1.0f, 1.0f, 0, 1.0f, -1.0f, 0, 1.0f, 1.0f, 0, };

		public float[] copyOfSquareVerticesData = {
				// X, Y, Z
				-1.0f, -1.0f, 0, -1.0f, 1.0f, 0, 1.0f, -1.0f, 0, 1.0f, 1.0f, 0, };

		public FloatBuffer textureVerticesBuffer;
		/**
		 * Texture coordinates paired one-to-one with the square corners. The bottom-left vertex
		 * gets (0,1) and the top-left gets (0,0), so the image is flipped vertically relative to
		 * the vertex y axis.
		 */
		public float[] textureSquareVerticesData = {
				// X, Y
				0, 1, 0, 0, 1, 1, 1, 0, };

		/**
		 * Pristine texture coordinates that initTextureVerticesData copies back over the working
		 * array.
		 */
		public float[] copyOfTextureSquareVerticesData = {
				// X, Y
				0, 1, 0, 0, 1, 1, 1, 0, };

		public static final String LOG_STRING_UMVP_MATRIX_ERROR = "glGetUniformLocation uMVPMatrix";
		public static final String LOG_STRING_ST_MATRIX_ERROR = "glGetUniformLocation uSTMatrix";
		public static final String LOG_STRING_GET_POSITION_ERROR = "glGetAttribLocation aPosition";
		public static final String LOG_STRING_TEXT_COORD_ERROR = "glGetAttribLocation aTextureCoord";
		public static final String LOG_STRING_S_TEXTURE_ERROR = "glGetUniformLocation sTexture";

		public static final String LOG_STRING_POSITION_HANDLE = "glEnableVertexAttribArray maPositionHandle";
		public static final String LOG_STRING_POSITION_HANDLE_2 = "glVertexAttribPointer maPosition";
		public static final String LOG_STRING_TEXTURE_HANDLE = "glVertexAttribPointer maTextureHandle";
		public static final String LOG_STRING_VERTEX_ATTRIB_ARRAY = "glEnableVertexAttribArray maTextureHandle";
		public static final String LOG_STRING_DRAW_ARRAYS = "glDrawArrays";

		public static final String LOG_STRING_GL_USE_PROGRAM = "glUseProgram";
		public static final String LOG_STRING_UMVP_MATRIX = "Could not get attrib location for uMVPMatrix";
		public static final String LOG_STRING_UST_MATRIX = "Could not get attrib location for uSTMatrix";
		public static final String LOG_STRING_ATTRIB_LOC = "Could not get attrib location for aPosition";
		public static final String LOG_STRING_TEXT_COORD = "Could not get attrib location for aTextureCoord";

		public static final int FLOAT_SIZE_BYTES = 4;

		public int mvpMatrixHandle;
		public int stMatrixHandle;
		public int positionHandle;

		public int textureHandle;
		public int programHandle;
		public int texLoc;
		public int texLocMask;
		public int textureId;
		public int maskTextureId;

		public float[] mvpMatrix = new float[16];
		public float[] stMatrix = new float[16];
		public float[] projectionMatrix = new float[16];
		public float[] viewMatrix = new float[16];
		public float[] modelMatrix = new float[16];

		/**
		 * Content is sampled from unit 0 and the mask from unit 1. initMaskImage and
		 * deleteMaskImageTextures both activate the mask unit before working on the mask texture.
		 */
		public int textureUnit = GLES20.GL_TEXTURE0;
		public int maskTextureUnit = GLES20.GL_TEXTURE1;

		/**
		 * Holds the last value read by checkGlError; it ends as GL_NO_ERROR after every call.
		 */
		private int error = -1;
		protected int[] maskImageTextures = null;
		protected String vertexShader = null;
		protected String fragmentShader = null;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {

		}

		@Override
		public void onDrawFrame(GL10 gl) {

		}

		public void disableAlphaBlend() {
			PreviewLog.logPreview("EffectView.EffectViewRenderer.disableAlphaBlend() :: default method");
		}

		public void enableAlphaBlend() {
			PreviewLog.logPreview("EffectView.EffectViewRenderer.enableAlphaBlend() :: default method");
		}

		public void applyAlphaBlend() {
			PreviewLog.logPreview("EffectView.EffectViewRenderer.applyAlphaBlend() :: default method");
		}

		/**
		 * Copies the full length of the array, so both arrays must stay the same size, 12 floats
		 * here.
		 */
		public void initSquareVerticesData() {
			System.arraycopy(copyOfSquareVerticesData, 0, squareVerticesData,
					0, squareVerticesData.length);
		}

		public void initTextureVerticesData() {
			System.arraycopy(copyOfTextureSquareVerticesData, 0,
					textureSquareVerticesData, 0,
					textureSquareVerticesData.length);
		}

		/**
		 * GL keeps error flags until they are read, so the loop drains every pending error and
		 * logs each one with the op label. This keeps old errors from being blamed on a later
		 * call.
		 */
		public void checkGlError(String op) {

			while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
				PreviewLog.logPreviewText("EffectView.EffectViewRenderer.checkGlError() :: Op = " + op + ": glError = "
						+ error);
			}
		}

		public void initFragmentShader() {

		}

		public void initRendererEffectData() {

		}

		public void initProgram() {

		}

		/**
		 * Deletes any earlier mask texture, generates one new name on the mask unit, binds it and
		 * sets nearest filtering with edge clamping. No pixel data is uploaded here; the view is
		 * then marked as having its mask initialized.
		 */
		public void initMaskImage() {
			PreviewLog.logPreview("EffectView.EffectViewRenderer.initMaskImage() :: called");

			deleteMaskImageTextures();

			maskImageTextures = new int[1];

			GLES20.glActiveTexture(maskTextureUnit);

			GLES20.glGenTextures(1, maskImageTextures, 0);
			maskTextureId = maskImageTextures[0];

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			
			setIsMaskImageInited(true);
		}

		/**
		 * Deletes the texture but keeps the array and maskTextureId; initMaskImage replaces both
		 * right after calling this.
		 */
		protected void deleteMaskImageTextures() {
			if (maskImageTextures != null) {
				GLES20.glActiveTexture(maskTextureUnit);
				GLES20.glDeleteTextures(1, maskImageTextures, 0);
			}
		}

		private void initOpenGlMaskBitmap() {

		}

		/**
		 * Clears both the color and depth buffers, with the color set to opaque white.
		 */
		protected void drawWhite() {
			GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
					| GLES20.GL_DEPTH_BUFFER_BIT);
		}

		@Override
		public void onSurfaceDestroyed(GL10 gl) {

		}

		/**
		 * Shader source text is only stored here; nothing in this class compiles it.
		 */
		public String getVertexShader() {
			return vertexShader;
		}

		public void setVertexShader(String vertexShader) {
			this.vertexShader = vertexShader;
		}

		public String getFragmentShader() {
			return fragmentShader;
		}

		public void setFragmentShader(String fragmentShader) {
			this.fragmentShader = fragmentShader;
		}
	}
}
