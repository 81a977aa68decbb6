/*
 * Draws one frame of a turn about the Y axis, with the angle set to QUARTER_ROTATION_ANGLE times
 * (1 - t) for an in-effect and times t for an out-effect. Both paths share setup, matrix
 * preparation and drawing through commonEffectCode1 and commonEffectCode2. Unlike the fade
 * helpers, the crop translation here goes into the model matrix.
 */
package com.samsung.player.element.effect.helper;

import com.samsung.player.element.effect.view.EffectView;

public class UncoverEffectHelper extends EffectHelper
{

	public UncoverEffectHelper(EffectView view, EffectView.EffectViewRenderer renderer)
	{
		super(view,renderer);
	}
	@Override
	public void drawEffect()
	{
		if(!helperView.getIsOutEffect())
		{
			drawUncoverInEffectImage();
		}
		else
		{
			drawUncoverOutEffectImage();
		}
	}
	
	public void drawUncoverInEffectImage()
	{
		commonEffectCode1();

		angleInDegrees = -1.0f * acceleratedFractionTime * QUARTER_ROTATION_ANGLE + QUARTER_ROTATION_ANGLE;	//	90degree -> 0degree
		rotateModelY(angleInDegrees);

		commonEffectCode2();
	}
	
	public void drawUncoverOutEffectImage()
	{
		commonEffectCode1();

		// At acceleratedFractionTime 0.25 the out angle is a quarter of QUARTER_ROTATION_ANGLE and
		// the in angle three quarters.
		angleInDegrees = 1.0f * acceleratedFractionTime * QUARTER_ROTATION_ANGLE;
		rotateModelY(angleInDegrees);

		commonEffectCode2();
	}
	
	private void commonEffectCode1()
	{
		calculateFractionTime2();
		setAndCheckFractionTime();
		if(isFirstTime)
		{
			useProgram();
			getDefaultHandles();
		}
		clearBits();
		setSquareVertices();
		setTextureVertices();

		if(isFirstTime)
		{
			bindMainTexture();
		}
		initMatrices();
		initMVPMatrices();
		setBottomCropTranslationForModel();
	}
	
	/**
	 * multiplyMVPMatrices comes after the rotation, which each path applies between the two
	 * helpers, so the turn is included in what setMatrices passes to the draw.
	 */
	private void commonEffectCode2()
	{
		multiplyMVPMatrices();
		setMatrices();
		drawArrays();
		
		runAllCommands();
		checkForEffectEndAndInit();
		updateFirstTime();
	}

}
