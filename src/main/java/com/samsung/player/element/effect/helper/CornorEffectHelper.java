/*
 * Animates an image growing out of, or shrinking into, a corner of the view. It does this by
 * moving two edges of a textured quad held in the renderer's shared vertex arrays. drawEffect
 * picks a corner from the view's effect direction, or a right-edge wipe for any other value. Each
 * draw method refreshes the accelerated fraction time and, while it is at most 1, rewrites only
 * the position and texture entries of the moving edges. It then hands off to commonEffectCode2,
 * which uploads the arrays, draws the quad through the inherited GL calls and checks whether the
 * effect has ended.
 */
package com.samsung.player.element.effect.helper;

import com.samsung.player.element.effect.view.EffectView;

public class CornorEffectHelper extends EffectHelper {
	public CornorEffectHelper(EffectView helperView,EffectView.EffectViewRenderer helperRenderer) {
		super(helperView,helperRenderer);
	}
	
	@Override
	public void drawEffect() {
		// Direction 0 is north-east, 1 south-east, 2 south-west and 3 north-west. Any other value,
		// negative ones included, takes the default wipe.
		switch (helperView.getEffectDirection()) {
		case 0:
			drawNorthEastCornorEffectImage();
			break;
		case 1:
			drawSouthEastCornorEffectImage();
			break;
		case 2:
			drawSouthWestCornorEffectImage();
			break;
		case 3:
			drawNorthWestCornorEffectImage();
			break;
		default:
			drawCornorEffectImage();
			break;
		}
		
	}
	
	public void drawNorthWestCornorEffectImage(){
		calculateFractionTime2();
		// Once the fraction passes 1 the arrays are left untouched, so commonEffectCode2 redraws
		// whatever was last written.
		if(acceleratedFractionTime<=1){
			float temp = getFractionTimeFrameFactor();
			if(!helperView.getIsOutEffect()){
				// Positions are stored as three floats per vertex, so x sits at indices 0, 3, 6
				// and 9 and y at 1, 4, 7 and 10. Here the left edge (x of vertices 0 and 1) moves
				// from 1 to -1, and the top edge (y of vertices 1 and 3) moves from -1 to 1. At
				// fraction 1 these edges reach -1 and 1.
				helperRenderer.squareVerticesData[0]=1-temp;
				helperRenderer.squareVerticesData[3]=1-temp;
				helperRenderer.squareVerticesData[4]=-1+temp;
				helperRenderer.squareVerticesData[10]=-1+temp;
				
				// Texture coordinates use two floats per vertex and follow the same edges, so the
				// visible part of the image grows with the quad instead of stretching. At fraction
				// 0.25 the quad's left edge is at x 0.5, covering a quarter of the width, and the
				// left s value is 0.75, a quarter of the image.
				helperRenderer.textureSquareVerticesData[0]=1-acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[2]=1-acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[3]=1-acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[7]=1-acceleratedFractionTime;
			}else{
				// The out effect mirrors the in effect: at fraction 0 the edges start where the in
				// effect ends, and at fraction 1 the quad has shrunk to zero width and height.
				helperRenderer.squareVerticesData[0]=-1+temp;
				helperRenderer.squareVerticesData[3]=-1+temp;
				helperRenderer.squareVerticesData[4]=1-temp;
				helperRenderer.squareVerticesData[10]=1-temp;
				
				helperRenderer.textureSquareVerticesData[0]=acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[2]=acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[3]=acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[7]=acceleratedFractionTime;
			}
		}
		commonEffectCode2();
	}
	
	public void drawSouthWestCornorEffectImage(){
		calculateFractionTime2();
		if(acceleratedFractionTime<=1){
			float temp = getFractionTimeFrameFactor();
			if(!helperView.getIsOutEffect()){
				// South-west moves the left edge (x of vertices 0 and 1) and the bottom edge (y of
				// vertices 0 and 2), both from 1 toward -1 on the in effect.
				helperRenderer.squareVerticesData[0]=1-temp;
				helperRenderer.squareVerticesData[1]=1-temp;
				helperRenderer.squareVerticesData[3]=1-temp;
				helperRenderer.squareVerticesData[7]=1-temp;
				
				helperRenderer.textureSquareVerticesData[0]=1-acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[1]=acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[2]=1-acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[5]=acceleratedFractionTime;
			}else{
				helperRenderer.squareVerticesData[0]=-1+temp;
				helperRenderer.squareVerticesData[1]=-1+temp;
				helperRenderer.squareVerticesData[3]=-1+temp;
				helperRenderer.squareVerticesData[7]=-1+temp;
				
				helperRenderer.textureSquareVerticesData[0]=acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[1]=1-acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[2]=acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[5]=1-acceleratedFractionTime;
			}
		}
		commonEffectCode2();
	}
	
	public void drawSouthEastCornorEffectImage(){
		calculateFractionTime2();
		if(acceleratedFractionTime<=1){
			float temp = getFractionTimeFrameFactor();
			if(!helperView.getIsOutEffect()){
				// South-east moves the bottom edge (y of vertices 0 and 2) from 1 to -1 and the
				// right edge (x of vertices 2 and 3) from -1 to 1 on the in effect.
				helperRenderer.squareVerticesData[1]=1-temp;
				helperRenderer.squareVerticesData[6]=-1+temp;
				helperRenderer.squareVerticesData[7]=1-temp;
				helperRenderer.squareVerticesData[9]=-1+temp;
				
				helperRenderer.textureSquareVerticesData[1]=acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[4]=acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[5]=acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[6]=acceleratedFractionTime;
			}else{
				helperRenderer.squareVerticesData[1]=-1+temp;
				helperRenderer.squareVerticesData[6]=1-temp;
				helperRenderer.squareVerticesData[7]=-1+temp;
				helperRenderer.squareVerticesData[9]=1-temp;
				
				helperRenderer.textureSquareVerticesData[1]=1-acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[4]=1-acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[5]=1-acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[6]=1-acceleratedFractionTime;
			}
		}
		commonEffectCode2();
	}
	
	public void drawNorthEastCornorEffectImage(){
		calculateFractionTime2();
		if(acceleratedFractionTime<=1){
			float temp = getFractionTimeFrameFactor();
			if(!helperView.getIsOutEffect()){
				// North-east moves the top edge (y of vertices 1 and 3) and the right edge (x of
				// vertices 2 and 3), both from -1 toward 1 on the in effect.
				helperRenderer.squareVerticesData[4]=-1+temp;
				helperRenderer.squareVerticesData[6]=-1+temp;
				helperRenderer.squareVerticesData[9]=-1+temp;
				helperRenderer.squareVerticesData[10]=-1+temp;
				
				helperRenderer.textureSquareVerticesData[3]=1-acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[4]=acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[6]=acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[7]=1-acceleratedFractionTime;
			}else{
				helperRenderer.squareVerticesData[4]=1-temp;
				helperRenderer.squareVerticesData[6]=1-temp;
				helperRenderer.squareVerticesData[9]=1-temp;
				helperRenderer.squareVerticesData[10]=1-temp;
				
				helperRenderer.textureSquareVerticesData[3]=acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[4]=1-acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[6]=1-acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[7]=acceleratedFractionTime;
			}
		}
		commonEffectCode2();
	}
	
	
	// Used when no specific corner direction is set
	public void drawCornorEffectImage(){
		// Unlike the corner variants, this uses calculateFractionTime rather than
		// calculateFractionTime2. It moves only the right edge, to 2 * fraction - 1, so fraction
		// 0.5 puts it at x 0.
		calculateFractionTime();
		if(acceleratedFractionTime<=1){
			if(!helperView.getIsOutEffect()){
				helperRenderer.squareVerticesData[6]=-1+2 * acceleratedFractionTime;
				helperRenderer.squareVerticesData[9]=-1+2 * acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[6]=acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[4]=acceleratedFractionTime;
			}else{
				helperRenderer.squareVerticesData[6]=1-2 * acceleratedFractionTime;
				helperRenderer.squareVerticesData[9]=1-2 * acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[6]=1-acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[4]=1-acceleratedFractionTime;
			}
		}
		commonEffectCode2();
	}
	
	private void commonEffectCode2(){
		// The arrays must be fully written before this point, because they are copied into their
		// buffers here, ahead of the attribute calls below.
		setSquareVerticesBufferFromData();
		setTextureVerticesBufferFromData();
		// The program and its default handles are set up only on a first-time frame, before the
		// attribute and matrix calls that use them.
		if(isFirstTime){
			useProgram();
			getDefaultHandles();
		}
		clearBits();
		setSquareVertices();
		setTextureVertices();
		if(isFirstTime)
			bindMainTexture();
		initMatrices();
		setBottomCropTranslationForMVP();
		setMatrices();
		drawArrays();
		runAllCommands();
		// Runs on every frame, including frames where the fraction is past 1 and no vertex was
		// changed.
		checkForEffectEndAndInit();
	}
	
	/**
	 * Doubles the fraction so an edge covers the two-unit clip span as the fraction goes from 0 to
	 * 1. For example, 0.25 gives 0.5, which puts an edge at 0.5 or -0.5.
	 */
	private float getFractionTimeFrameFactor(){
		return 2 * acceleratedFractionTime;
	}
}
