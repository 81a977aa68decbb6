/*
 * Draws one frame of a zoom transition by scaling the quad in x and y by the accelerated time
 * fraction, using acceleratedOutFractionTime for the out variant, while z stays at 1. Unlike the
 * wipe, the vertex arrays are not edited, so the shared steps only set GL state and matrices and
 * then draw.
 */
package com.samsung.player.element.effect.helper;

import com.samsung.player.element.effect.view.EffectView;

public class ZoomUpEffectHelper extends EffectHelper
{

	public ZoomUpEffectHelper(EffectView helperView,
			EffectView.EffectViewRenderer helperRenderer) {
		super(helperView, helperRenderer);
	}

	@Override
	public void drawEffect()
	{
		if (!helperView.getIsOutEffect())
		{
			drawZoomUpEffectImage();
		}
		else
		{
			drawZoomUpOutEffectImage();
		}
	}

	public void drawZoomUpEffectImage()
	{
		commonEffectCode1();

		scaleValue = acceleratedFractionTime;
		// The scale must sit between the two halves: after initMatrices and the crop translation,
		// and before setMatrices.
		scaleXYZ(scaleValue, scaleValue, 1.0f);

		commonEffectCode2();
	}

	public void drawZoomUpOutEffectImage()
	{
		commonEffectCode1();

		scaleValue = acceleratedOutFractionTime;
		scaleXYZ(scaleValue, scaleValue, 1.0f);

		commonEffectCode2();
	}

	private void commonEffectCode1()
	{
		calculateFractionTime2();
		setAndCheckFractionTime();

		if (isFirstTime)
		{
			useProgram();
			getDefaultHandles();
		}

		clearBits();

		setSquareVertices();

		setTextureVertices();

		if (isFirstTime)
		{
			bindMainTexture();
		}

		initMatrices();

		setBottomCropTranslationForMVP();
	}

	private void commonEffectCode2()
	{
		setMatrices();

		drawArrays();

		runAllCommands();

		checkForEffectEndAndInit();

		updateFirstTime();
	}
}
