/*
 * Draws one frame of a fade that slides horizontally. It uses the same per-frame sequence as the
 * vertical fades: timing and alpha, first-frame setup, quad and texture coordinates, translation,
 * draw and end check. The only difference is that the shift goes through translateX.
 */
package com.samsung.player.element.effect.helper;

import com.samsung.player.element.effect.view.EffectView;

public class ShortFadeWestEffectHelper extends EffectHelper
{

	public ShortFadeWestEffectHelper(EffectView view, EffectView.EffectViewRenderer renderer)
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
		
		getfractionTimeTranslation();			//	glTranslate f(t)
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

		// Comes after calculateAlpha, and on the first frame after getAlphaHandle, so the shader
		// receives this frame's alpha.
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
	 * The quad starts one unit to the side and slides in: acceleratedFractionTime 0.4 gives
	 * translateX(0.6), reaching 0 at 1.0.
	 */
	private void getfractionTimeTranslation()
	{
		float tWidthFactor = 1.0f;
		float tHeightFactor = 1.0f;
		if(!helperView.getIsOutEffect())
		{
			translateX( tHeightFactor - acceleratedFractionTime * tWidthFactor );
		}
		else
		{
			translateX( tHeightFactor - acceleratedOutFractionTime * tWidthFactor );
		}
	}
}
