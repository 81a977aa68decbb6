/*
 * Draws one frame of a fade whose quad moves vertically from the side opposite the north variant.
 * Each call computes timing and alpha, runs first-frame program and texture setup, fills the quad,
 * translates it with translateY and draws it. The per-frame order matches the other fade helpers.
 */
package com.samsung.player.element.effect.helper;

import com.samsung.player.element.effect.view.EffectView;

public class ShortFadeSouthEffectHelper extends EffectHelper
{

	public ShortFadeSouthEffectHelper(EffectView view, EffectView.EffectViewRenderer renderer)
	{
		super(view,renderer);
	}
	
	@Override
	public void drawEffect()
	{
		drawDissolveEffectImage();
	}
	
	public void drawDissolveEffectImage()
	{
		commonEffectCode1();
		
		getfractionTimeTranslation(helperRenderer.mvpMatrix);			//	glTranslate f(t)
		commonEffectCode2();
	}	
	
	private void commonEffectCode1()
	{
		calculateFractionTime2();
		calculateAlpha();
		if(isFirstTime)
		{
			initialiseFragmentShader();
			initialiseProgram();
			useProgram();
			getDefaultHandles();
			getAlphaHandle();
		}
		clearBits();
		enableAlphaBlend();
		setSquareVertices();
		setTextureVertices();

		setAlphaValue();
		
		if(isFirstTime)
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
	
	/**
	 * With acceleratedFractionTime 0.25, alpha is 0.25 for an in-effect and 0.75 for an
	 * out-effect; updateActualAlpha runs after the branch so it sees the new value.
	 */
	@Override
	protected void calculateAlpha()
	{
		if(!helperView.getIsOutEffect())
		{
			alpha = acceleratedFractionTime * 1.0f;
		}
		else 
		{
			alpha = 1.0f - acceleratedFractionTime * 1.0f;
		}
		updateActualAlpha();
		
	}
	
	/**
	 * The shift is 1 minus the time, so acceleratedFractionTime 0.25 gives translateY(0.75),
	 * falling to 0 at 1.0.
	 */
	private void getfractionTimeTranslation(float[] mvpMatrix)
	{
		float tWidthFactor = 1.0f;
		float tHeightFactor = 1.0f;
		if(!helperView.getIsOutEffect())
		{
			translateY( tHeightFactor - acceleratedFractionTime * tWidthFactor );
		}
		else
		{
			translateY( tHeightFactor - acceleratedOutFractionTime * tWidthFactor );
		}
	}
}
