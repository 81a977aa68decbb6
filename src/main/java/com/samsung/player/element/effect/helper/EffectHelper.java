package com.samsung.player.element.effect.helper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.samsung.player.element.effect.view.EffectView;

import java.nio.Buffer;

import app.media.FileUtils;
import media.ShaderUtils;

/**
 * Shared timing, matrix and GL helpers for effects. Subclasses implement drawEffect and call these
 * steps in order each frame.
 */
public abstract class EffectHelper
{
	protected static final float FULL_ROTATION_ANGLE = 360f;
	protected static final float QUARTER_ROTATION_ANGLE = 90f;
	private static final int DRAW_ARRAYS_FIRST = 0;
	private static final int DRAW_ARRAYS_COUNT = 4;
	private static final int VIEW_ALPHA_COUNT = 1;
	/**
	 * OpenGL ES 2.0 accepts only false for the transpose flag of glUniformMatrix4fv.
	 */
	private static final boolean ISTRANSPOSE = false;
	private static final int VIEW_ALPHA_OFFSET = 0;
	private static final String VIEW_ALPHA_HANDLE_NAME = "viewAlpha";
	private static final int MATRIX_4F_OFFSET = 0;
	private static final int MATRIX_4F_LENGTH = 1;
	private static final int MATRIX_INIT_OFFSET = 0;
	private static final float FRACTION_TIME_MAX = 1.0f;
	/**
	 * Clip space spans -1 to 1, a width of 2.
	 */
	static final float SCREEN_WIDTH = 2.0f;

	/** Reference to the view */
	protected EffectView helperView = null;

	/** Reference to renderer */
	protected EffectView.EffectViewRenderer helperRenderer = null;

	/** Reference to listener */
	private EffectHelperListener effectHelperListener = null;

	/**
	 * Must be set through setResourceId before initialiseFragmentShader reads the raw resource.
	 */
	private int resourceId = -1;

	/** Records number of parts in the effect */
	protected int noOfParts = -1;

	/** To change the alpha value */
	protected float alpha = -1;

    /** Alpha value sent to shader */
    private float[] viewAlpha = new float[VIEW_ALPHA_COUNT];

	/** Handle for alpha value in shader */
	private int viewAlphaHandle = -1;

	/** Records current time while one frame is drawing */
	private long currentTime = -1;

	/** Records time when the effect started */
	private long initialTime = -1;

	/** Records the time by which the effect ran */
	protected long elapsedTime = -1;

	/** Records fraction ratio of elapsedTime and Duration */
	protected float fractionTime = -1;

	/** Records out ratio */
	private float outFractionTime = -1;

	protected float acceleratedFractionTime = -1;
	protected float acceleratedOutFractionTime = -1;

	/**
	 * Records acceleration on the interval of [0, 0.5], used in calculating
	 * acceleratedFractionTime
	 */
	private float fractionTimeAcceleration = -1;
	/**
	 * Records final velocity on the interval of [0, 0.5], used in calculating
	 * acceleratedFractionTime
	 */
	private float fractionTimeFinalVelocity = -1;

	/** fractionTime of one part in multipart */
	protected float fractionTimePart = -1;

    /** fractionTime of particular round action in one part */
	protected float subFractionTime = -1;

	/** Records fractionSize of an individual part */
	protected float fractionSizePart = 0.0f;

	/** Defines translation difference between adjacent parts of the effect */
	protected float partTranslateDifference = 0.2f;

	/** Records angles in degrees to use in effect */
	protected float angleInDegrees = 0.0f;

	/** Value for scaling */
	protected float scaleValue = -1;

	/** Value that stores translation value */
	protected float translate = -1;

	protected float translateY = -1;

	protected float translateX = -1;

	/** Value of rotation in z direction */
	protected float rotateZ = -1;

	/**
	 * Factor for the camera distance and the frustum border used in
	 * initMVPMatrices. Default is 10.
	 */
	protected float frustumBorderFactor = 10;

	/**
	 * arr, order and isDone stay null until initOrderArray runs, and initEffectData sets them back
	 * to null.
	 */
	protected int[] arr = null;

	protected int[] order = null;

	protected boolean[] isDone = null;

    /** Records first time */
	protected boolean isFirstTime = true;

    /**
     * Constructor
     *
     * @param v view of the effect
     * @param r renderer of the view
     */
	EffectHelper(EffectView v, EffectView.EffectViewRenderer r) {
		helperView = v;
		helperRenderer = r;
	}

    /** Translates the given matrix to crop from bottom */
	public void setBottomCropTranslation(float[] mMatrix) {
		if (helperView.getViewHeight() > helperView.getHeight()) {
			// Shifts down only when the view height exceeds the height. Otherwise the matrix is
			// left untouched.
			Matrix.translateM(mMatrix, MATRIX_INIT_OFFSET, 0f, -2 * ((helperView.getViewHeight() - helperView.getHeight()) / helperView.getViewHeight()), 0f);
		}
	}

    /** Translates model matrix to crop from bottom */
	protected void setBottomCropTranslationForModel() {
		if (helperView.getViewHeight() > helperView.getHeight()) {
			Matrix.translateM(helperRenderer.modelMatrix, MATRIX_INIT_OFFSET, 0f, -2 * ((helperView.getViewHeight() - helperView.getHeight()) / helperView.getViewHeight()), 0f);
		}
	}

    /** Translates mvp matrix to crop from bottom */
	protected void setBottomCropTranslationForMVP() {
		if (helperView.getViewHeight() > helperView.getHeight()) {
			Matrix.translateM(helperRenderer.mvpMatrix, MATRIX_INIT_OFFSET, 0f, -2 * ((helperView.getViewHeight() - helperView.getHeight()) / helperView.getViewHeight()), 0f);
		}
	}

    /**
     * Calculates time related data
     */
	void calculateFractionTime() {
		// -1 marks an unstarted effect: the first frame anchors the clock, so elapsed time starts
		// at 0. initEffectData puts the -1 back so the next run restarts.
		if (initialTime == -1) {
			initialTime = System.currentTimeMillis();
		}

		currentTime = System.currentTimeMillis();
		elapsedTime = currentTime - initialTime;
		// Not clamped here: the value passes 1 once elapsed time exceeds the duration, and
		// setAndCheckFractionTime caps it. The duration must be positive for the ratio to mean
		// anything.
		fractionTime = (float) elapsedTime / helperView.getDuration();
		outFractionTime = 1 - fractionTime;
	}

	/**
	 * Calculates time related data with acceleration during the first half of
	 * the duration and deceleration during the second half.
	 */
	void calculateFractionTime2() {
		if (initialTime == -1) {
			initialTime = System.currentTimeMillis();
		}

		currentTime = System.currentTimeMillis();
		elapsedTime = currentTime - initialTime;
		fractionTime = (float) elapsedTime / helperView.getDuration();
		outFractionTime = 1 - fractionTime;

		// Sets the constants only while isFirstTime is still true, so this must run before
		// updateFirstTime on the first frame, or the -1 defaults stay in use.
		if (isFirstTime) {
			fractionTimeAcceleration = FRACTION_TIME_MAX / 0.25f;
			fractionTimeFinalVelocity = fractionTimeAcceleration * 0.5f;
		}

		if (fractionTime <= 0.5f) {
			acceleratedFractionTime = 0.5f * fractionTimeAcceleration * fractionTime * fractionTime;
		} else {
			// Acceleration is 4 and final velocity is 2, so the first half gives 2f², reaching 0.5
			// at f = 0.5. The second half mirrors it and reaches 1 at f = 1. Example: f = 0.25
			// gives 0.125, and f = 0.75 gives 0.5 + 0.5 - 0.125 = 0.875.
			acceleratedFractionTime = fractionTimeFinalVelocity * (fractionTime - 0.5f) + 0.5f - 0.5f * fractionTimeAcceleration * (fractionTime - 0.5f) * (fractionTime - 0.5f);
		}

		acceleratedOutFractionTime = 1 - acceleratedFractionTime;
	}

	/** Check if limits are exceeded */
	void setAndCheckFractionTime() {
		// Only the upper bound of the forward values and the lower bound of the out values are
		// clamped.
		if (fractionTime > FRACTION_TIME_MAX) {
			fractionTime = FRACTION_TIME_MAX;
		}
		if (outFractionTime < 0) {
			outFractionTime = 0;
		}

		if (acceleratedFractionTime > FRACTION_TIME_MAX) {
			acceleratedFractionTime = FRACTION_TIME_MAX;
		}
		if (acceleratedOutFractionTime < 0) {
			acceleratedOutFractionTime = 0;
		}
	}

	/** Set identity to matrices */
	void initMatrices() {
		Matrix.setIdentityM(helperRenderer.mvpMatrix, MATRIX_INIT_OFFSET);
		initStMatrix();
	}

	/** Initialize ST matrix */
	public void initStMatrix() {
		// Without a listener, the ST matrix is left as it is.
		if (effectHelperListener != null) {
			effectHelperListener.initStMatrix();
		}
	}

	/** Initialize model view and projection matrices */
	void initMVPMatrices() {
		Matrix.setIdentityM(helperRenderer.modelMatrix, MATRIX_INIT_OFFSET);
		// The eye sits at z = frustumBorderFactor and the near plane half-size is
		// 1/frustumBorderFactor at distance 1. So at z = 0 the visible half-extent is exactly 1,
		// and a [-1, 1] quad fills the view whatever the factor. For example, a factor of 10 gives
		// ±0.1 at the near plane and ±1 at distance 10.
		Matrix.setLookAtM(helperRenderer.viewMatrix, MATRIX_INIT_OFFSET, 0f, 0f, 1f * frustumBorderFactor, 0f, 0f, -5f, 0f, 1f, 0f);
		// The far plane is 100, so frustumBorderFactor must stay below 100 or the z = 0 plane is
		// clipped.
		Matrix.frustumM(helperRenderer.projectionMatrix, MATRIX_INIT_OFFSET, -1f / frustumBorderFactor, 1.0f / frustumBorderFactor, -1.0f / frustumBorderFactor,
				1.0f / frustumBorderFactor, 1, 100);
	}

    /** Multiply matrices */
	void multiplyMVPMatrices() {
		Matrix.multiplyMM(helperRenderer.mvpMatrix, MATRIX_INIT_OFFSET, helperRenderer.viewMatrix, MATRIX_INIT_OFFSET, helperRenderer.modelMatrix, MATRIX_INIT_OFFSET);
		// Projection is applied last, so the product is projection × view × model. Swapping these
		// two calls changes the result.
		Matrix.multiplyMM(helperRenderer.mvpMatrix, MATRIX_INIT_OFFSET, helperRenderer.projectionMatrix, MATRIX_INIT_OFFSET, helperRenderer.mvpMatrix, MATRIX_INIT_OFFSET);
	}

    /** Binds main texture */
	public void bindMainTexture() {
		if (effectHelperListener != null) {
			effectHelperListener.bindMainTexture();
		}
	}

	/** Bind and set square vertices */
	void setSquareVertices() {
		((Buffer) helperRenderer.squareVerticesBuffer).position(MATRIX_INIT_OFFSET);

		// The stride of 12 bytes is 3 floats of 4 bytes each per vertex. GL reads from the
		// buffer's current position, hence the rewind to 0 above.
		GLES20.glVertexAttribPointer(helperRenderer.positionHandle, 3, GLES20.GL_FLOAT, false,
				12, helperRenderer.squareVerticesBuffer);

        helperRenderer.checkGlError("glVertexAttribPointer maPosition");

        GLES20.glEnableVertexAttribArray(helperRenderer.positionHandle);

        helperRenderer.checkGlError("glEnableVertexAttribArray maPositionHandle");
	}

	/** Bind and set texture vertices */
	void setTextureVertices() {
		((Buffer) helperRenderer.textureVerticesBuffer).position(MATRIX_INIT_OFFSET);

		// The stride of 8 bytes is 2 texture coordinates of 4 bytes each.
		GLES20.glVertexAttribPointer(helperRenderer.textureHandle, 2, GLES20.GL_FLOAT, false,
				8, helperRenderer.textureVerticesBuffer);
		helperRenderer.checkGlError("glVertexAttribPointer maTextureHandle");

		GLES20.glEnableVertexAttribArray(helperRenderer.textureHandle);
		helperRenderer.checkGlError("glEnableVertexAttribArray maTextureHandle");
	}

	/** Put square vertices into buffer */
	void setSquareVerticesBufferFromData() {
		((Buffer) helperRenderer.squareVerticesBuffer.put(helperRenderer.squareVerticesData)).position(MATRIX_INIT_OFFSET);
	}

	/** Put texture vertices into buffer */
	void setTextureVerticesBufferFromData() {
		((Buffer) helperRenderer.textureVerticesBuffer.put(helperRenderer.textureSquareVerticesData)).position(MATRIX_INIT_OFFSET);
	}

	/** Put matrices into shaders */
	void setMatrices() {
		GLES20.glUniformMatrix4fv(helperRenderer.mvpMatrixHandle, MATRIX_4F_LENGTH, ISTRANSPOSE, helperRenderer.mvpMatrix, MATRIX_4F_OFFSET);
		GLES20.glUniformMatrix4fv(helperRenderer.stMatrixHandle, MATRIX_4F_LENGTH, ISTRANSPOSE, helperRenderer.stMatrix, MATRIX_4F_OFFSET);
	}

	/** Initialize data describing the effect */
	public void initEffectData() {
		// Puts the time fields back to their -1 "not started" markers. isFirstTime is not reset
		// here.
		setCurrentTime(-1);
		setInitialTime(-1);
		setElapsedTime(-1);
		setFractionTime(-1);
		fractionTimePart = 0.0f;
		subFractionTime = 0.0f;
		arr = null;
		order = null;
		isDone = null;
		// Resets to 0, not the 0.2 field default, so an effect that needs a spacing must set it
		// again.
		partTranslateDifference = 0.0f;
		setFractionSizePart(0.0f);
	}

	/** Enable alpha blending */
	void enableAlphaBlend() {
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/** Call to drawArrays function */
	void drawArrays() {
		// Four vertices as a triangle strip draw one quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, DRAW_ARRAYS_FIRST, DRAW_ARRAYS_COUNT);

		helperRenderer.checkGlError("glDrawArrays");
	}

	/** Calls flush and finish */
	void runAllCommands() {
		GLES20.glFlush();
		// glFinish blocks until every queued GL command has completed.
		GLES20.glFinish();
	}

	/** To clear color and depth buffers */
	void clearBits() {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}

	/** To use program */
	void useProgram() {
		GLES20.glUseProgram(helperRenderer.programHandle);
		helperRenderer.checkGlError("glUseProgram");
	}

	/** To initialize the main program */
	void initialiseProgram() {
		helperRenderer.programHandle = ShaderUtils.createProgram(helperRenderer.getVertexShader(), helperRenderer.getFragmentShader());
	}

	/** For initialize the fragment shader */
	void initialiseFragmentShader() {
		helperRenderer.setFragmentShader(FileUtils.readRawResource(helperView.getContext(), resourceId));
	}

	/** Calculate alpha of the effect */
	protected void calculateAlpha() {
		if (helperView.getIsOutEffect() == false)
			alpha = 0.3f + 0.7f * fractionTime;
		else
			alpha = 1 - 0.7f * fractionTime;

		updateActualAlpha();
	}

    /** Calculate alpha of the effect */
	protected void calculateAlpha2() {
		if (helperView.getIsOutEffect() == false)
			alpha = 0.0f + 1.0f * fractionTime;
		else
			alpha = 1 - 1.0f * fractionTime;

		updateActualAlpha();
	}

    /** Calculate alpha of the effect */
	protected void calculateAlpha3() {
		if (helperView.getIsOutEffect() == false)
			alpha = 0.1f + 0.9f * fractionTime;
		else
			alpha = 1 - 0.9f * fractionTime;

		updateActualAlpha();
	}

    /**
     * Clamps alpha to its limits and applies the alpha of the view
     */
	protected void updateActualAlpha() {
		if (alpha < 0)
			alpha = 0.0f;

		if (alpha > 1)
			alpha = 1.0f;

		// View alpha is on a 0..255 scale; clamping first keeps the result within [0,
		// viewAlpha/255]. For example, alpha 0.5 with view alpha 128 gives about 0.251.
		alpha = alpha * (helperView.getViewAlpha() / 255.0f);
	}

	protected void setAlphaValue() {
        // getAlphaHandle must have run against the current program first. A location of -1 makes
        // GL ignore the upload.
        viewAlpha[VIEW_ALPHA_OFFSET] = alpha;
		GLES20.glUniform1fv(viewAlphaHandle, VIEW_ALPHA_COUNT, viewAlpha, VIEW_ALPHA_OFFSET);
	}

	protected void checkForEffectEndAndInit() {
		// fractionTime is clamped to exactly 1.0, so >= still ends the effect after
		// setAndCheckFractionTime.
		if (fractionTime >= 1.0f) {
			initAfterEffect();
		}
	}

    /**
     * To initialize after effect
     */
	private void initAfterEffect() {
		// The effect is disabled first, the vertex data, buffers, shader and program are rebuilt,
		// and the view is notified only after all of that.
		helperView.setIsEffectEnabled(false);
		helperView.initEffectData();
		helperRenderer.initSquareVerticesData();
		helperRenderer.initTextureVerticesData();
		setSquareVerticesBufferFromData();
		setTextureVerticesBufferFromData();
		helperRenderer.initFragmentShader();
		helperRenderer.initProgram();
		helperView.notifyEffectFinished();
	}

	/**
	 * Called after the first frame, so the acceleration constants in calculateFractionTime2 are
	 * computed only once.
	 */
	protected void updateFirstTime() {
		if (isFirstTime) {
			isFirstTime = false;
		}
	}

    /** Initialize many handles by default */
	protected void getDefaultHandles() {
		if (effectHelperListener != null) {
			effectHelperListener.getDefaultHandles();
		}
	}

    /** Get alpha handle from shader */
	protected void getAlphaHandle() {
		// Returns -1 when the program has no "viewAlpha" uniform.
		viewAlphaHandle = GLES20.glGetUniformLocation(helperRenderer.programHandle, VIEW_ALPHA_HANDLE_NAME);
	}

    /** Translate with mvp matrix */
	protected void translateX(float xValue) {
		Matrix.translateM(helperRenderer.mvpMatrix, MATRIX_INIT_OFFSET, xValue, 0f, 0f);
	}

    /** Translate with mvp matrix */
	protected void translateY(float yValue) {
		Matrix.translateM(helperRenderer.mvpMatrix, MATRIX_INIT_OFFSET, 0f, yValue, 0f);
	}

    /** Translate with mvp matrix */
	protected void translateXY(float xValue, float yValue) {
		Matrix.translateM(helperRenderer.mvpMatrix, MATRIX_INIT_OFFSET, xValue, yValue, 0f);
	}

    /** Scale with mvp matrix */
	protected void scaleX(float xValue) {
		scaleXYZ(xValue, 1, 1);
	}

    /** Scale with mvp matrix */
	protected void scaleXYZ(float xValue, float yValue, float zValue) {
		Matrix.scaleM(helperRenderer.mvpMatrix, MATRIX_INIT_OFFSET, xValue, yValue, zValue);
	}

    /** Translate with model matrix */
	protected void translateModelXY(float xValue, float yValue) {
		Matrix.translateM(helperRenderer.modelMatrix, MATRIX_INIT_OFFSET, xValue, yValue, 0f);
	}

    /** Rotate with model matrix over x axis */
	protected void rotateModelX(float angle) {
		Matrix.rotateM(helperRenderer.modelMatrix, MATRIX_INIT_OFFSET, angle, 1, 0, 0);
	}

    /** Rotate with model matrix over y axis */
	protected void rotateModelY(float angle) {
		Matrix.rotateM(helperRenderer.modelMatrix, MATRIX_INIT_OFFSET, angle, 0, 1, 0);
	}

    /** Rotate with model matrix over z axis */
	protected void rotateModelZ(float angle) {
		Matrix.rotateM(helperRenderer.modelMatrix, MATRIX_INIT_OFFSET, angle, 0, 0, 1);
	}

    /** Translate with model matrix */
	protected void translateModelX(float xValue) {
		Matrix.translateM(helperRenderer.modelMatrix, MATRIX_INIT_OFFSET, xValue, 0f, 0f);
	}

    /** Translate with model matrix */
	protected void translateModelY(float yValue) {
		Matrix.translateM(helperRenderer.modelMatrix, MATRIX_INIT_OFFSET, 0f, yValue, 0f);
	}

	/** Translate with model matrix */
	protected void translateModelZ(float zValue) {
		Matrix.translateM(helperRenderer.modelMatrix, MATRIX_INIT_OFFSET, 0f, 0f, zValue);
	}

    /** Scale with model matrix */
	protected void scaleModelXY(float xValue, float yValue) {
		Matrix.scaleM(helperRenderer.modelMatrix, MATRIX_INIT_OFFSET, xValue, yValue, 0f);
	}

    /** Scale with model matrix */
	protected void scaleModelXYZ(float xValue, float yValue, float zValue) {
		Matrix.scaleM(helperRenderer.modelMatrix, MATRIX_INIT_OFFSET, xValue, yValue, zValue);
	}

    /**
     * Initialize order array that defines a fixed shuffled order among parts
     */
	void initOrderArray() {
		// arr must be a permutation of 1..64. A duplicate leaves a gap in order, and a value
		// outside that range throws ArrayIndexOutOfBoundsException.
		arr = new int[] { 36, 44, 18, 41, 51, 23, 1, 9, 26, 59, 33, 10, 28, 53, 61, 30, 11, 47, 63, 20, 56, 27, 38, 54, 12, 4, 50, 39, 17, 48, 57, 13, 6, 49, 7, 8, 2, 14,
				60, 43, 34, 58, 21, 37, 45, 15, 52, 24, 3, 29, 42, 16, 62, 32, 35, 22, 25, 55, 46, 5, 19, 40, 64, 31 };
		order = new int[arr.length];

		for (int i = 0; i < arr.length; i++) {
			// Builds the inverse permutation: order[p-1] is the 1-based position of part p in arr.
			// For example, arr[0] = 36 gives order[35] = 1.
			order[arr[i] - 1] = (i + 1);
		}

		isDone = new boolean[arr.length];

		for (int i = 0; i < arr.length; i++) {
			isDone[i] = false;
		}
	}

    /**
     * Gets current time
     */
	public long getCurrentTime() {
		return currentTime;
	}

    /**
     * Sets current time
     */
	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

    /**
     * Gets initial time
     */
	public long getInitialTime() {
		return initialTime;
	}

    /**
     * Sets initial time
     */
	public void setInitialTime(long initialTime) {
		this.initialTime = initialTime;
	}

    /**
     * Gets elapsed time
     */
	public long getElapsedTime() {
		return elapsedTime;
	}

    /**
     * Sets elapsed time
     */
	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

    /**
     * Gets fraction time
     */
	public float getFractionTime() {
		return fractionTime;
	}

    /**
     * Sets fraction time
     */
	public void setFractionTime(float fractionTime) {
		this.fractionTime = fractionTime;
	}

    /**
     * Gets fraction size
     */
	public float getFractionSizePart() {
		return fractionSizePart;
	}

    /**
     * Sets fraction size
     */
	public void setFractionSizePart(float fractionSizePart) {
		this.fractionSizePart = fractionSizePart;
	}

    /**
     * Gets resource id
     */
	public int getResourceId() {
		return resourceId;
	}

    /**
     * Sets resource id
     */
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

    /**
     * To draw effect
     */
	public abstract void drawEffect();

	/**
     * Gets effect helper listener
     */
	public EffectHelperListener getEffectHelperListener() {
		return effectHelperListener;
	}

	/**
     * Sets effect helper listener
     */
	public void setEffectHelperListener(EffectHelperListener effectHelperListener) {
		this.effectHelperListener = effectHelperListener;
	}

	/**
     * Interface that defines effect helper listener
     */
	public interface EffectHelperListener
	{
        /** To init st matrix */
		void initStMatrix();

        /** To get default handles of shader from program */
		void getDefaultHandles();

        /** To bind target texture */
		void bindMainTexture();
	}
}
