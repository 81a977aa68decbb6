/*
 * Draws the image while fading it with an alpha that follows acceleratedFractionTime and sliding
 * it along x. The first frame also builds the shader program and handles and binds the texture,
 * and updateFirstTime runs last.
 */
package com.samsung.player.element.effect.helper;

import com.samsung.player.element.effect.view.EffectView;

public class ShortFadeEastEffectHelper extends EffectHelper {

	public ShortFadeEastEffectHelper(EffectView helperView,
			EffectView.EffectViewRenderer helperRenderer) {
		super(helperView, helperRenderer);
	}

	@Override
	public void drawEffect() {
		drawDissolveEffectImage();
	}

	/********************
	 * Dissolve Effects.
	 ********************/
	public void drawDissolveEffectImage() {
		commonEffectCode1();
	}

	/**
	 * Common Effect Code.
	 */
	private void commonEffectCode1() {
		calculateFractionTime2();
		calculateAlpha();
		if (isFirstTime) {
			initialiseFragmentShader();
			initialiseProgram();
			useProgram();
			getDefaultHandles();
			getAlphaHandle();
		}
		clearBits();
		/** Enable Alpha. */
		enableAlphaBlend();
		setSquareVertices();
		setTextureVertices();
		setAlphaValue();
		if (isFirstTime)
			bindMainTexture();

		/** Model View Projection. */
		initMatrices();
		setBottomCropTranslationForMVP();
		getfractionTimeTranslation();
		setMatrices();

		/** Draw everything. */
		drawArrays();

		runAllCommands();
		checkForEffectEndAndInit();
		updateFirstTime();
	}

	@Override
	protected void calculateAlpha() {
		if (!helperView.getIsOutEffect()) {
			// For t=0.25 the in-effect gives alpha 0.25 and the out-effect gives 0.75.
			alpha = acceleratedFractionTime * 1;
		} else {
			alpha = 1 - acceleratedFractionTime * 1;
		}
		updateActualAlpha();
	}

	private void getfractionTimeTranslation() {
		if (!helperView.getIsOutEffect()) {
			// The in-effect slides x from -1 at t=0 to 0 at t=1, so t=0.25 gives -0.75; the out
			// branch uses acceleratedOutFractionTime instead.
			translateX(acceleratedFractionTime * 1 + -1);
		} else {
			translateX(acceleratedOutFractionTime * 1 + -1);
		}
	}
}
