/*
 * Draws one frame of a four-part transition in which the screen is split into quarters. Each
 * quarter is its own textured quad whose size follows the time value: at 0 every quarter has no
 * area, and at 1 the four tile the screen and meet at the origin. A frame runs commonEffectCode1
 * once, then for each quarter writes its corners into the renderer's shared squareVerticesData and
 * textureSquareVerticesData arrays and calls commonEffectCode2 to upload and draw them. It ends
 * with commonEffectCode3. Because the quarters reuse the same arrays, each must be drawn before
 * the next one overwrites them.
 */
package com.samsung.player.element.effect.helper;

import com.samsung.player.element.effect.view.EffectView;

public class SwissEffectHelper extends EffectHelper
{
	public SwissEffectHelper(EffectView view,EffectView.EffectViewRenderer renderer)
	{
		super(view,renderer);
	}
	
	/**
	 * The in path computes every corner from acceleratedFractionTime and the out path from
	 * acceleratedOutFractionTime; for equal time values the two give identical geometry.
	 */
	@Override
	public void drawEffect()
	{
		if(!helperView.getIsOutEffect())
		{
			drawSwissImageEffect();
		}
		else
		{
			drawSwiceImageOutEffect();
		}
	}
	
	/**
	 * Same quarter layout as drawSwissImageEffect, with t taken from acceleratedOutFractionTime.
	 */
	private void drawSwiceImageOutEffect()
	{
		commonEffectCode1();

		// Each pass writes only the x,y entries of the four corners (indices 0-1, 3-4, 6-7, 9-10,
		// a stride of 3) and all eight texture entries, then draws. The entries at 2, 5, 8 and 11
		// are left as they were.
		for(int currentSquareI = 0; currentSquareI< 4; currentSquareI++ )	//	4 squares  in Swiss
		{
			if( currentSquareI == 0)		//	top left texture-coordinate 
			{
				// Corners go in the order (left, low), (left, high), (right, low), (right, high);
				// x spans -1 to -1+t and y spans 1-t to 1, anchored to the top-left corner.
				helperRenderer.squareVerticesData[0] = -1.0f;
				helperRenderer.squareVerticesData[1] =  1.0f - acceleratedOutFractionTime ;	
				helperRenderer.squareVerticesData[3] = helperRenderer.squareVerticesData[0];
				helperRenderer.squareVerticesData[4] = 1.0f;
				helperRenderer.squareVerticesData[6] = -1.0f + acceleratedOutFractionTime;
				helperRenderer.squareVerticesData[7] = helperRenderer.squareVerticesData[1];
				helperRenderer.squareVerticesData[9] = helperRenderer.squareVerticesData[6]; 
				helperRenderer.squareVerticesData[10] = helperRenderer.squareVerticesData[4];

				helperRenderer.textureSquareVerticesData[0] = 0.0f ; 
				helperRenderer.textureSquareVerticesData[1] = 0.5f * acceleratedOutFractionTime;
				helperRenderer.textureSquareVerticesData[2] = helperRenderer.textureSquareVerticesData[0] ;
				helperRenderer.textureSquareVerticesData[3] = 0.0f;
				helperRenderer.textureSquareVerticesData[4] = 0.5f * acceleratedOutFractionTime;
				helperRenderer.textureSquareVerticesData[5] = helperRenderer.textureSquareVerticesData[1] ;
				helperRenderer.textureSquareVerticesData[6] = helperRenderer.textureSquareVerticesData[4] ; 
				helperRenderer.textureSquareVerticesData[7] = helperRenderer.textureSquareVerticesData[3] ;
			}
			else if( currentSquareI == 1 )	//	top right texture-coordinate
			{
				// Anchored to the top-right corner: x and y both span 1-t to 1.
				helperRenderer.squareVerticesData[0] = +1.0f - acceleratedOutFractionTime ;
				helperRenderer.squareVerticesData[1] = +1.0f - acceleratedOutFractionTime;	
				helperRenderer.squareVerticesData[3] = helperRenderer.squareVerticesData[0] ;
				helperRenderer.squareVerticesData[4] = 1.0f;
				helperRenderer.squareVerticesData[6] = +1.0f ;
				helperRenderer.squareVerticesData[7] = helperRenderer.squareVerticesData[1] ;
				helperRenderer.squareVerticesData[9] = helperRenderer.squareVerticesData[6] ; 
				helperRenderer.squareVerticesData[10] = helperRenderer.squareVerticesData[4] ;

				helperRenderer.textureSquareVerticesData[0] = 1.0f - 0.5f * acceleratedOutFractionTime ; 
				helperRenderer.textureSquareVerticesData[1] = 0.0f + 0.5f * acceleratedOutFractionTime ;
				helperRenderer.textureSquareVerticesData[2] = helperRenderer.textureSquareVerticesData[0];
				helperRenderer.textureSquareVerticesData[3] = 0.0f;
				helperRenderer.textureSquareVerticesData[4] = 1.0f;
				helperRenderer.textureSquareVerticesData[5] = helperRenderer.textureSquareVerticesData[1];
				helperRenderer.textureSquareVerticesData[6] = helperRenderer.textureSquareVerticesData[4] ; 
				helperRenderer.textureSquareVerticesData[7] = helperRenderer.textureSquareVerticesData[3] ;
			}
			else if( currentSquareI == 2)	//	bottom left square
			{
				// Anchored to the bottom-left corner: x and y both span -1 to -1+t.
				helperRenderer.squareVerticesData[0] = -1.0f ;
				helperRenderer.squareVerticesData[1] = -1.0f;	
				helperRenderer.squareVerticesData[3] = helperRenderer.squareVerticesData[0];
				helperRenderer.squareVerticesData[4] = -1.0f + acceleratedOutFractionTime;
				helperRenderer.squareVerticesData[6] = -1.0f + acceleratedOutFractionTime;
				helperRenderer.squareVerticesData[7] = helperRenderer.squareVerticesData[1];
				helperRenderer.squareVerticesData[9] = helperRenderer.squareVerticesData[6];
				helperRenderer.squareVerticesData[10] = helperRenderer.squareVerticesData[4];

				helperRenderer.textureSquareVerticesData[0] = 0.0f; 
				helperRenderer.textureSquareVerticesData[1] = 1.0f;
				helperRenderer.textureSquareVerticesData[2] = helperRenderer.textureSquareVerticesData[0];
				helperRenderer.textureSquareVerticesData[3] = 1.0f - 0.5f * acceleratedOutFractionTime;
				helperRenderer.textureSquareVerticesData[4] = 0.0f + 0.5f * acceleratedOutFractionTime;
				helperRenderer.textureSquareVerticesData[5] = helperRenderer.textureSquareVerticesData[1];
				helperRenderer.textureSquareVerticesData[6] = helperRenderer.textureSquareVerticesData[4];
				helperRenderer.textureSquareVerticesData[7] = helperRenderer.textureSquareVerticesData[3];
			}
			else	//	bottom right square
			{
				// Anchored to the bottom-right corner: x spans 1-t to 1 and y spans -1 to -1+t.
				helperRenderer.squareVerticesData[0] = +1.0f - acceleratedOutFractionTime;
				helperRenderer.squareVerticesData[1] = -1.0f;	
				helperRenderer.squareVerticesData[3] = helperRenderer.squareVerticesData[0];
				helperRenderer.squareVerticesData[4] = -1.0f + acceleratedOutFractionTime;
				helperRenderer.squareVerticesData[6] = +1.0f;
				helperRenderer.squareVerticesData[7] =helperRenderer.squareVerticesData[1];
				helperRenderer.squareVerticesData[9] = helperRenderer.squareVerticesData[6];
				helperRenderer.squareVerticesData[10] =helperRenderer.squareVerticesData[4];

				helperRenderer.textureSquareVerticesData[0] = 1.0f - 0.5f * acceleratedOutFractionTime;
				helperRenderer.textureSquareVerticesData[1] = 1.0f;
				helperRenderer.textureSquareVerticesData[2] = helperRenderer.textureSquareVerticesData[0];
				helperRenderer.textureSquareVerticesData[3] = 1.0f - 0.5f * acceleratedOutFractionTime;
				helperRenderer.textureSquareVerticesData[4] = 1.0f;
				helperRenderer.textureSquareVerticesData[5] = helperRenderer.textureSquareVerticesData[1];
				helperRenderer.textureSquareVerticesData[6] = helperRenderer.textureSquareVerticesData[4] ; 
				helperRenderer.textureSquareVerticesData[7] = helperRenderer.textureSquareVerticesData[3] ;
			}
			// Uploads and draws this quarter before the next pass overwrites the shared arrays.
			commonEffectCode2();
		}
		// Runs once per frame after all four draws, so the end check and updateFirstTime are not
		// repeated for each quarter.
		commonEffectCode3();
	}
	
	/**
	 * Worked at acceleratedFractionTime 0.5: the top-left quad covers x -1..-0.5 and y 0.5..1, and
	 * samples u 0..0.25 and v 0..0.25.
	 */
	private void drawSwissImageEffect()
	{
		commonEffectCode1();

		for(int currentSquareI = 0; currentSquareI< 4; currentSquareI++ )	//	4 squares  in Swiss
		{
			if( currentSquareI == 0)		//	top left 
			{
				// Quad spans grow by t in screen units, which run 2 across the screen, while
				// texture spans grow by 0.5t out of 1. Each quarter therefore shows the part of
				// the image it would show full-screen, unstretched.
				helperRenderer.squareVerticesData[0] = -1.0f;
				helperRenderer.squareVerticesData[1] =  1.0f - acceleratedFractionTime ;	
				helperRenderer.squareVerticesData[3] = helperRenderer.squareVerticesData[0];
				helperRenderer.squareVerticesData[4] = 1.0f;
				helperRenderer.squareVerticesData[6] = -1.0f + acceleratedFractionTime;
				helperRenderer.squareVerticesData[7] = helperRenderer.squareVerticesData[1];
				helperRenderer.squareVerticesData[9] = helperRenderer.squareVerticesData[6]; 
				helperRenderer.squareVerticesData[10] = helperRenderer.squareVerticesData[4];

				// v is 0 on the high-y corners and 0.5t on the low ones, so the texture's v axis
				// runs opposite to screen y.
				helperRenderer.textureSquareVerticesData[0] = 0.0f ; 
				helperRenderer.textureSquareVerticesData[1] = 0.5f * acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[2] = helperRenderer.textureSquareVerticesData[0] ;
				helperRenderer.textureSquareVerticesData[3] = 0.0f;
				helperRenderer.textureSquareVerticesData[4] = 0.5f * acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[5] = helperRenderer.textureSquareVerticesData[1] ;
				helperRenderer.textureSquareVerticesData[6] = helperRenderer.textureSquareVerticesData[4] ; 
				helperRenderer.textureSquareVerticesData[7] = helperRenderer.textureSquareVerticesData[3] ;
			}
			else if( currentSquareI == 1 )	//	top right
			{
				// x and y both span 1-t to 1, so at t=0.5 this quad covers x 0.5..1, y 0.5..1.
				helperRenderer.squareVerticesData[0] = +1.0f - acceleratedFractionTime ;
				helperRenderer.squareVerticesData[1] = +1.0f - acceleratedFractionTime;	
				helperRenderer.squareVerticesData[3] = helperRenderer.squareVerticesData[0] ;
				helperRenderer.squareVerticesData[4] = 1.0f;
				helperRenderer.squareVerticesData[6] = +1.0f ;
				helperRenderer.squareVerticesData[7] = helperRenderer.squareVerticesData[1] ;
				helperRenderer.squareVerticesData[9] = helperRenderer.squareVerticesData[6] ; 
				helperRenderer.squareVerticesData[10] = helperRenderer.squareVerticesData[4] ;

				// At t=1 this samples u 0.5..1 and v 0..0.5.
				helperRenderer.textureSquareVerticesData[0] = 1.0f - 0.5f * acceleratedFractionTime ; 
				helperRenderer.textureSquareVerticesData[1] = 0.0f + 0.5f * acceleratedFractionTime ;
				helperRenderer.textureSquareVerticesData[2] = helperRenderer.textureSquareVerticesData[0];
				helperRenderer.textureSquareVerticesData[3] = 0.0f;
				helperRenderer.textureSquareVerticesData[4] = 1.0f;
				helperRenderer.textureSquareVerticesData[5] = helperRenderer.textureSquareVerticesData[1];
				helperRenderer.textureSquareVerticesData[6] = helperRenderer.textureSquareVerticesData[4] ; 
				helperRenderer.textureSquareVerticesData[7] = helperRenderer.textureSquareVerticesData[3] ;
			}
			else if( currentSquareI == 2)	//	bottom left square
			{
				// x and y both span -1 to -1+t; at t=1 this is the lower-left quarter x -1..0, y
				// -1..0.
				helperRenderer.squareVerticesData[0] = -1.0f ;
				helperRenderer.squareVerticesData[1] = -1.0f;	
				helperRenderer.squareVerticesData[3] = helperRenderer.squareVerticesData[0];
				helperRenderer.squareVerticesData[4] = -1.0f + acceleratedFractionTime;
				helperRenderer.squareVerticesData[6] = -1.0f + acceleratedFractionTime;
				helperRenderer.squareVerticesData[7] = helperRenderer.squareVerticesData[1];
				helperRenderer.squareVerticesData[9] = helperRenderer.squareVerticesData[6];
				helperRenderer.squareVerticesData[10] = helperRenderer.squareVerticesData[4];

				// v runs from 1 at the low edge to 1-0.5t at the high edge; at t=1 this is u
				// 0..0.5, v 0.5..1.
				helperRenderer.textureSquareVerticesData[0] = 0.0f; 
				helperRenderer.textureSquareVerticesData[1] = 1.0f;
				helperRenderer.textureSquareVerticesData[2] = helperRenderer.textureSquareVerticesData[0];
				helperRenderer.textureSquareVerticesData[3] = 1.0f - 0.5f * acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[4] = 0.0f + 0.5f * acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[5] = helperRenderer.textureSquareVerticesData[1];
				helperRenderer.textureSquareVerticesData[6] = helperRenderer.textureSquareVerticesData[4];
				helperRenderer.textureSquareVerticesData[7] = helperRenderer.textureSquareVerticesData[3];
			}
			else	//	bottom right square
			{
				// x spans 1-t to 1 and y spans -1 to -1+t.
				helperRenderer.squareVerticesData[0] = +1.0f - acceleratedFractionTime;
				helperRenderer.squareVerticesData[1] = -1.0f;	
				helperRenderer.squareVerticesData[3] = helperRenderer.squareVerticesData[0];
				helperRenderer.squareVerticesData[4] = -1.0f + acceleratedFractionTime;
				helperRenderer.squareVerticesData[6] = +1.0f;
				helperRenderer.squareVerticesData[7] =helperRenderer.squareVerticesData[1];
				helperRenderer.squareVerticesData[9] = helperRenderer.squareVerticesData[6];
				helperRenderer.squareVerticesData[10] =helperRenderer.squareVerticesData[4];

				// At t=1 this samples u 0.5..1 and v 0.5..1, so together with the other quarters
				// the whole texture is covered.
				helperRenderer.textureSquareVerticesData[0] = 1.0f - 0.5f * acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[1] = 1.0f;
				helperRenderer.textureSquareVerticesData[2] = helperRenderer.textureSquareVerticesData[0];
				helperRenderer.textureSquareVerticesData[3] = 1.0f - 0.5f * acceleratedFractionTime;
				helperRenderer.textureSquareVerticesData[4] = 1.0f;
				helperRenderer.textureSquareVerticesData[5] = helperRenderer.textureSquareVerticesData[1];
				helperRenderer.textureSquareVerticesData[6] = helperRenderer.textureSquareVerticesData[4] ; 
				helperRenderer.textureSquareVerticesData[7] = helperRenderer.textureSquareVerticesData[3] ;
			}
			commonEffectCode2();
		}
		commonEffectCode3();
	}
	
	private void commonEffectCode3()
	{
		runAllCommands();
		checkForEffectEndAndInit();
		updateFirstTime();
	}
	
	/**
	 * Per-frame head: timing first, then first-frame program setup and texture binding gated on
	 * isFirstTime. The clear sits here rather than in the per-quarter code so that quarters drawn
	 * earlier stay on screen while later ones are drawn.
	 */
	private void commonEffectCode1()
	{
		calculateFractionTime2();
		setAndCheckFractionTime();
		if(isFirstTime)
		{
			useProgram();
			getDefaultHandles();
		}
		clearBits();			//	cleared once, before the squares are drawn
		if(isFirstTime)
		{
			bindMainTexture();
		}
	}
	
	/**
	 * Per-quarter draw: the Data arrays go into their buffers before setSquareVertices and
	 * setTextureVertices use them. The matrices are also set up again for each quarter, so no
	 * quarter carries over another's matrix state.
	 */
	private void commonEffectCode2()
	{
		setSquareVerticesBufferFromData();
		setTextureVerticesBufferFromData();
		setSquareVertices();
		setTextureVertices();
		initMatrices();
		setBottomCropTranslationForMVP();
		setMatrices();
		drawArrays();
	}
}
