/*
 * Reveals or hides an image as a curtain opening from the centre, either horizontally or
 * vertically, by rewriting every x, y and texture coordinate of a four-vertex quad on each frame.
 * drawEffect branches first on in versus out and then on direction. Each draw method is framed by
 * two helpers: commonEffectCode1 refreshes the fraction, selects the program and binds the texture
 * on the first frame. commonEffectCode2 uploads the arrays, draws, checks for the end and finally
 * updates the first-time flag.
 */
package com.samsung.player.element.effect.helper;

import com.samsung.player.element.effect.view.EffectView;

public class CurtainEffectHelper extends EffectHelper {
	public CurtainEffectHelper(EffectView helperView,EffectView.EffectViewRenderer helperRenderer) {
		super(helperView,helperRenderer);
	}
	
	@Override
	public void drawEffect() {
		// In and out effects use separate methods because they read different fractions:
		// acceleratedFractionTime for in and acceleratedOutFractionTime for out.
		if(!helperView.getIsOutEffect()){
			// Directions 0 and 2 both give the vertical opening and 1 and 3 the horizontal one;
			// any other value also falls back to horizontal.
			if(helperView.getEffectDirection() == 0)
				drawCurtainEffectNorthImage();
			else if(helperView.getEffectDirection() == 1)
				drawCurtainEffectEastImage();
			else if(helperView.getEffectDirection() == 2)
				drawCurtainEffectSouthImage();
			else if(helperView.getEffectDirection() == 3)
				drawCurtainEffectWestImage();
			else
				drawCurtainEffectImage();
		}else{
			if(helperView.getEffectDirection() == 0)
				drawCurtainOutEffectNorthImage();
			else if(helperView.getEffectDirection() == 1)
				drawCurtainOutEffectEastImage();
			else if(helperView.getEffectDirection() == 2)
				drawCurtainOutEffectSouthImage();
			else if(helperView.getEffectDirection() == 3)
				drawCurtainOutEffectWestImage();
			else
				drawCurtainOutEffectImage();
		}
	}
	
	// Opens horizontally from the center
	private void drawCurtainEffectImage(){
		commonEffectCode1();
		// All positions are rewritten on every frame, with no upper-bound check on the fraction.
		// The left pair sits at x = -fraction and the right pair at x = +fraction, so at 0.5 the
		// quad spans the middle half of the view.
		helperRenderer.squareVerticesData[0]=0-acceleratedFractionTime * 1.0f;
		helperRenderer.squareVerticesData[1]=-1.0f;
		helperRenderer.squareVerticesData[3]=helperRenderer.squareVerticesData[0];
		helperRenderer.squareVerticesData[4]=1.0f;
		helperRenderer.squareVerticesData[6]=0+acceleratedFractionTime * 1.0f;
		helperRenderer.squareVerticesData[7]=helperRenderer.squareVerticesData[1];
		helperRenderer.squareVerticesData[9]=helperRenderer.squareVerticesData[6];
		helperRenderer.squareVerticesData[10]=helperRenderer.squareVerticesData[4];
		
		// The texture s value is centred at 0.5 and spread by half the fraction, so at 0.5 it runs
		// from 0.25 to 0.75: the middle half of the image at its natural scale. t is 1 on the
		// bottom vertices and 0 on the top ones.
		helperRenderer.textureSquareVerticesData[0]=0.5f-acceleratedFractionTime * 0.5f;
		helperRenderer.textureSquareVerticesData[1]=1.0f;
		helperRenderer.textureSquareVerticesData[2]=helperRenderer.textureSquareVerticesData[0];
		helperRenderer.textureSquareVerticesData[3]=0.0f;
		helperRenderer.textureSquareVerticesData[4]=0.5f+acceleratedFractionTime * 0.5f;
		helperRenderer.textureSquareVerticesData[5]=helperRenderer.textureSquareVerticesData[1];
		helperRenderer.textureSquareVerticesData[6]=helperRenderer.textureSquareVerticesData[4];
		helperRenderer.textureSquareVerticesData[7]=helperRenderer.textureSquareVerticesData[3];
		
		commonEffectCode2();
	}
	
	private void drawCurtainEffectWestImage(){
		drawCurtainEffectImage();
	}
	
	// Opens vertically from the center
	private void drawCurtainEffectSouthImage(){
		commonEffectCode1();
		helperRenderer.squareVerticesData[0]=-1.0f;
		// In the vertical variant, the bottom vertices (0 and 2) sit at y = -fraction and the top
		// vertices (1 and 3) at y = +fraction, with the full width from -1 to 1.
		helperRenderer.squareVerticesData[1]=0-acceleratedFractionTime;
		helperRenderer.squareVerticesData[3]=helperRenderer.squareVerticesData[0];
		helperRenderer.squareVerticesData[4]=0+acceleratedFractionTime;
		helperRenderer.squareVerticesData[6]=1.0f;
		helperRenderer.squareVerticesData[7]=helperRenderer.squareVerticesData[1];
		helperRenderer.squareVerticesData[9]=helperRenderer.squareVerticesData[6];
		helperRenderer.squareVerticesData[10]=helperRenderer.squareVerticesData[4];
		
		helperRenderer.textureSquareVerticesData[0]=0.0f;
		// t runs from 0.5 + fraction/2 at the bottom to 0.5 - fraction/2 at the top, keeping the
		// same flip as the horizontal curtain. At fraction 1 it spans 1 to 0.
		helperRenderer.textureSquareVerticesData[1]=0.5f+acceleratedFractionTime * 0.5f;
		helperRenderer.textureSquareVerticesData[2]=helperRenderer.textureSquareVerticesData[0];
		helperRenderer.textureSquareVerticesData[3]=0.5f-acceleratedFractionTime * 0.5f;
		helperRenderer.textureSquareVerticesData[4]=1.0f;
		helperRenderer.textureSquareVerticesData[5]=helperRenderer.textureSquareVerticesData[1];
		helperRenderer.textureSquareVerticesData[6]=helperRenderer.textureSquareVerticesData[4];
		helperRenderer.textureSquareVerticesData[7]=helperRenderer.textureSquareVerticesData[3];
		
		commonEffectCode2();
	}
	
	private void drawCurtainEffectEastImage(){
		drawCurtainEffectImage();
	}
	
	private void drawCurtainEffectNorthImage(){
		drawCurtainEffectSouthImage();
	}
	
	
	// Horizontal curtain driven by the out-effect fraction
	private void drawCurtainOutEffectImage(){
		commonEffectCode1();
		// The geometry matches drawCurtainEffectImage; only the driving fraction differs, so
		// changes to one should be copied to the other.
		helperRenderer.squareVerticesData[0]=0-acceleratedOutFractionTime * 1.0f;
		helperRenderer.squareVerticesData[1]=-1.0f;
		helperRenderer.squareVerticesData[3]=helperRenderer.squareVerticesData[0];
		helperRenderer.squareVerticesData[4]=1.0f;
		helperRenderer.squareVerticesData[6]=0+acceleratedOutFractionTime * 1.0f;
		helperRenderer.squareVerticesData[7]=helperRenderer.squareVerticesData[1];
		helperRenderer.squareVerticesData[9]=helperRenderer.squareVerticesData[6];
		helperRenderer.squareVerticesData[10]=helperRenderer.squareVerticesData[4];
		
		helperRenderer.textureSquareVerticesData[0]=0.5f-acceleratedOutFractionTime * 0.5f;
		helperRenderer.textureSquareVerticesData[1]=1.0f;
		helperRenderer.textureSquareVerticesData[2]=helperRenderer.textureSquareVerticesData[0];
		helperRenderer.textureSquareVerticesData[3]=0.0f;
		helperRenderer.textureSquareVerticesData[4]=0.5f+acceleratedOutFractionTime * 0.5f;
		helperRenderer.textureSquareVerticesData[5]=helperRenderer.textureSquareVerticesData[1];
		helperRenderer.textureSquareVerticesData[6]=helperRenderer.textureSquareVerticesData[4];
		helperRenderer.textureSquareVerticesData[7]=helperRenderer.textureSquareVerticesData[3];
		
		commonEffectCode2();
	}
	
	private void drawCurtainOutEffectWestImage(){
		drawCurtainOutEffectImage();
	}
	
	// Vertical curtain driven by the out-effect fraction
	private void drawCurtainOutEffectSouthImage(){
		commonEffectCode1();
		helperRenderer.squareVerticesData[0]=-1.0f;
		// Mirrors drawCurtainEffectSouthImage, driven by the out fraction.
		helperRenderer.squareVerticesData[1]=0-acceleratedOutFractionTime;
		helperRenderer.squareVerticesData[3]=helperRenderer.squareVerticesData[0];
		helperRenderer.squareVerticesData[4]=0+acceleratedOutFractionTime;
		helperRenderer.squareVerticesData[6]=1.0f;
		helperRenderer.squareVerticesData[7]=helperRenderer.squareVerticesData[1];
		helperRenderer.squareVerticesData[9]=helperRenderer.squareVerticesData[6];
		helperRenderer.squareVerticesData[10]=helperRenderer.squareVerticesData[4];
		
		helperRenderer.textureSquareVerticesData[0]=0.0f;
		helperRenderer.textureSquareVerticesData[1]=0.5f+acceleratedOutFractionTime * 0.5f;
		helperRenderer.textureSquareVerticesData[2]=helperRenderer.textureSquareVerticesData[0];
		helperRenderer.textureSquareVerticesData[3]=0.5f-acceleratedOutFractionTime * 0.5f;
		helperRenderer.textureSquareVerticesData[4]=1.0f;
		helperRenderer.textureSquareVerticesData[5]=helperRenderer.textureSquareVerticesData[1];
		helperRenderer.textureSquareVerticesData[6]=helperRenderer.textureSquareVerticesData[4];
		helperRenderer.textureSquareVerticesData[7]=helperRenderer.textureSquareVerticesData[3];
		
		commonEffectCode2();
	}

	private void drawCurtainOutEffectEastImage(){
		drawCurtainOutEffectImage();
	}
	
	private void drawCurtainOutEffectNorthImage(){
		drawCurtainOutEffectSouthImage();
	}
	
	
	/**
	 * The fraction is refreshed here, before any vertex is written, because every draw method
	 * reads it right after this returns.
	 */
	private void commonEffectCode1(){
		calculateFractionTime2();
		setAndCheckFractionTime();
		if(isFirstTime)
			useProgram();
		clearBits();
		if(isFirstTime)
			bindMainTexture();
	}
	
	
	private void commonEffectCode2(){
		setSquareVerticesBufferFromData();
		setTextureVerticesBufferFromData();
		setSquareVertices();
		setTextureVertices();
		initMatrices();
		setBottomCropTranslationForMVP();
		setMatrices();
		drawArrays();
		runAllCommands();
		checkForEffectEndAndInit();
		// Called last, after every isFirstTime test of the frame in both helpers and the inherited
		// calls, so the whole frame sees one value of the flag.
		updateFirstTime();
	}
	
}
