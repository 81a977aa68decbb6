/*
 * Draws the image in one pass through a fragment shader that receives a color and the current
 * fraction as uniforms, with alpha blending enabled and alpha held at 1. The fragment shader, the
 * program and the uniform locations are built on the first frame. Every frame then uploads
 * colorValue, which setColorValue may change at any time, together with the accelerated fraction
 * before drawing.
 */
package com.samsung.player.element.effect.helper;

import android.opengl.GLES20;

import com.samsung.player.element.effect.view.EffectView;

public class CutFadeEffectHelper extends EffectHelper {
	/**
	 * Stays -1 until looked up on the first frame; GL ignores uniform calls made with location -1.
	 */
	private int colorValueHandle=-1;
	private int fractionTimeHandle=-1;
	protected float []colorValue=new float [4];
	protected float []fractionTimeValue=new float [1];
	
	public CutFadeEffectHelper(EffectView helperView,EffectView.EffectViewRenderer helperRenderer) {
		super(helperView,helperRenderer);
	}
	@Override
	public void drawEffect() {
		drawDissolveEffectImage();
	}
	
	
	public void setColorValue(float red, float green, float blue, float alpha){
		colorValue[0]=red;
		colorValue[1]=green;
		colorValue[2]=blue;
		colorValue[3]=alpha;
	}
	
	public void drawDissolveEffectImage(){
		calculateFractionTime2();
		setAndCheckFractionTime();
		calculateAlpha();
		clearBits();
		enableAlphaBlend();
		if(isFirstTime)
			bindMainTexture();
		
		if(isFirstTime){
			initialiseFragmentShader();
			initialiseProgram();
			useProgram();
			getDefaultHandles();
			getAlphaHandle();
			colorValueHandle=GLES20.glGetUniformLocation(helperRenderer.programHandle ,"colorValue");
			fractionTimeHandle=GLES20.glGetUniformLocation(helperRenderer.programHandle ,"fractionTime");
		}
		
		// glUniform1fv with a count of 4 writes four separate floats, which fits a uniform
		// declared as an array of four floats.
		GLES20.glUniform1fv(colorValueHandle, 4, colorValue, 0);
		fractionTimeValue[0]=acceleratedFractionTime;
		GLES20.glUniform1fv( fractionTimeHandle,1,fractionTimeValue, 0);
		
		setAlphaValue();
		setSquareVertices();
		setTextureVertices();
		initMatrices();
		initMVPMatrices();
		setBottomCropTranslationForModel();
		multiplyMVPMatrices();
		setMatrices();
		drawArrays();
		updateFirstTime();
		checkForEffectEndAndInit();
	}
	
	@Override
	protected void calculateAlpha(){
		 // Holds alpha at 1 on every frame, whatever the fraction, before the inherited
		 // updateActualAlpha step.
		 alpha=1.0f;
		updateActualAlpha();
	}
	
}
