/*
 * Draws one frame of a wipe transition. drawEffect picks an in or out variant and a direction, and
 * each variant rewrites two position entries and two texture-coordinate entries in the renderer's
 * shared vertex arrays from acceleratedFractionTime. Every variant keeps the same order: advance
 * the time fraction, edit the arrays, then copy them into buffers, set GL state, draw and check
 * whether the effect has ended.
 */
package com.samsung.player.element.effect.helper;

import com.samsung.player.element.effect.view.EffectView;

public class WipeEffectHelper extends EffectHelper
{

	public WipeEffectHelper(EffectView helperView,
			EffectView.EffectViewRenderer helperRenderer) {
		super(helperView, helperRenderer);
	}

	@Override
	public void drawEffect()
	{
		// Direction: 0 = north, 1 = east, 2 = south, 3 = west
		if (!helperView.getIsOutEffect())
		{
			if (helperView.getEffectDirection() == 0)
			{
				drawWipeEffectNorthImage();
			}
			else if (helperView.getEffectDirection() == 1)
			{
				drawWipeEffectEastImage();
			}
			else if (helperView.getEffectDirection() == 2)
			{
				drawWipeEffectSouthImage();
			}
			else if (helperView.getEffectDirection() == 3)
			{
				drawWipeEffectWestImage();
			}
			else
			{
				// Any direction value other than 0 to 3 lands here and wipes as east.
				drawWipeEffectImage();
			}
		}
		else
		{
			if (helperView.getEffectDirection() == 0)
			{
				drawWipeOutEffectNorthImage();
			}
			else if (helperView.getEffectDirection() == 1)
			{
				drawWipeOutEffectEastImage();
			}
			else if (helperView.getEffectDirection() == 2)
			{
				drawWipeOutEffectSouthImage();
			}
			else if (helperView.getEffectDirection() == 3)
			{
				drawWipeOutEffectWestImage();
			}
			else
			{
				drawWipeOutEffectImage();
			}
		}
	}
	
	
	public void drawWipeEffectImage()
	{
		drawWipeEffectEastImage();
	}

	public void drawWipeEffectNorthImage()
	{
		commonEffectCode1();

		// When the fraction is above 1 the arrays keep the values the previous frame set, and the
		// frame is only redrawn.
		if (acceleratedFractionTime <= 1.0f)
		{
			// Both position entries move together from -1 at fraction 0 to 1 at fraction 1. At
			// 0.25 they become -0.5, and the texture entries below become 0.75.
			helperRenderer.squareVerticesData[4] = (-1.0f) + (2.0f * acceleratedFractionTime);
			helperRenderer.squareVerticesData[10] = (-1.0f) + (2.0f * acceleratedFractionTime);
			
			helperRenderer.textureSquareVerticesData[3] = 1.0f - acceleratedFractionTime;
			helperRenderer.textureSquareVerticesData[7] =  1.0f - acceleratedFractionTime;
		}

		commonEffectCode2();
	}

	public void drawWipeEffectEastImage()
	{
		commonEffectCode1();

		if (acceleratedFractionTime <= 1.0f)
		{
			// Entries 6 and 9 rise from -1 to 1 while texture entries 6 and 4 rise from 0 to 1. At
			// fraction 0.5 they are 0 and 0.5.
			helperRenderer.squareVerticesData[6] = (-1.0f) + (2.0f * acceleratedFractionTime);
			helperRenderer.squareVerticesData[9] = (-1.0f) + (2.0f * acceleratedFractionTime);
			
			helperRenderer.textureSquareVerticesData[6] = acceleratedFractionTime;
			helperRenderer.textureSquareVerticesData[4] = acceleratedFractionTime;
		}
		
		commonEffectCode2();
	}

	public void drawWipeEffectSouthImage()
	{
		commonEffectCode1();

		if (acceleratedFractionTime <= 1.0f)
		{
			// This has the opposite sign of the north case: positions fall from 1 to -1, so
			// fraction 0.75 gives -0.5, while texture entries 1 and 5 rise with the fraction.
			helperRenderer.squareVerticesData[1] = 1.0f - (2.0f * acceleratedFractionTime);
			helperRenderer.squareVerticesData[7] = 1.0f - (2.0f * acceleratedFractionTime);
			
			helperRenderer.textureSquareVerticesData[1] =  acceleratedFractionTime;
			helperRenderer.textureSquareVerticesData[5] =  acceleratedFractionTime;
		}

		commonEffectCode2();
	}

	public void drawWipeEffectWestImage()
	{
		commonEffectCode1();

		if (acceleratedFractionTime <= 1.0f)
		{
			// Positions fall from 1 to -1 and texture entries fall from 1 to 0. At fraction 0.25
			// they are 0.5 and 0.75.
			helperRenderer.squareVerticesData[0] = 1.0f - (2.0f * acceleratedFractionTime);
			helperRenderer.squareVerticesData[3] = 1.0f - (2.0f * acceleratedFractionTime);
			
			helperRenderer.textureSquareVerticesData[0] = 1.0f - acceleratedFractionTime;
			helperRenderer.textureSquareVerticesData[2] =  1.0f - acceleratedFractionTime;
		}

		commonEffectCode2();
	}

	
	public void drawWipeOutEffectImage()
	{
		drawWipeOutEffectEastImage();
	}
	
	public void drawWipeOutEffectNorthImage()
	{
		commonEffectCode1();

		if (acceleratedFractionTime <= 1.0f)
		{
			// This reverses the north in-wipe. At fraction 0.25 the positions are 0.5 and the
			// texture entries 0.25, the values drawWipeEffectNorthImage gives at fraction 0.75.
			helperRenderer.squareVerticesData[4] = 1.0f - (2.0f * acceleratedFractionTime);
			helperRenderer.squareVerticesData[10] = 1.0f - (2.0f * acceleratedFractionTime);
			
			helperRenderer.textureSquareVerticesData[3] =  acceleratedFractionTime;
			helperRenderer.textureSquareVerticesData[7] = acceleratedFractionTime;
		}

		commonEffectCode2();
	}

	public void drawWipeOutEffectEastImage()
	{
		commonEffectCode1();

		if (acceleratedFractionTime <= 1.0f)
		{
			// At fraction 0 this starts where the east in-wipe ends, with positions 1 and texture
			// entries 1, and runs back to -1 and 0.
			helperRenderer.squareVerticesData[6] = 1.0f - (2.0f * acceleratedFractionTime);
			helperRenderer.squareVerticesData[9] = 1.0f - (2.0f * acceleratedFractionTime);
			
			helperRenderer.textureSquareVerticesData[6] = 1.0f - acceleratedFractionTime;
			helperRenderer.textureSquareVerticesData[4] = 1.0f - acceleratedFractionTime;
		}

		commonEffectCode2();
	}

	public void drawWipeOutEffectSouthImage()
	{
		commonEffectCode1();

		if (acceleratedFractionTime <= 1.0f)
		{
			// At fraction 0 the positions are -1 and texture entries 1, which are the south
			// in-wipe's values at fraction 1.
			helperRenderer.squareVerticesData[1] = -1.0f + (2.0f * acceleratedFractionTime);
			helperRenderer.squareVerticesData[7] = -1.0f + (2.0f * acceleratedFractionTime);
			
			helperRenderer.textureSquareVerticesData[1] = 1.0f - acceleratedFractionTime;
			helperRenderer.textureSquareVerticesData[5] = 1.0f - acceleratedFractionTime;
		}

		commonEffectCode2();
	}

	public void drawWipeOutEffectWestImage()
	{
		commonEffectCode1();

		if (acceleratedFractionTime <= 1.0f)
		{
			// At fraction 0 the positions are -1 and texture entries 0, which are the west
			// in-wipe's values at fraction 1.
			helperRenderer.squareVerticesData[0] = -1.0f + (2.0f * acceleratedFractionTime);
			helperRenderer.squareVerticesData[3] = -1.0f + (2.0f * acceleratedFractionTime);
			
			helperRenderer.textureSquareVerticesData[0] = acceleratedFractionTime;
			helperRenderer.textureSquareVerticesData[2] = acceleratedFractionTime;
		}

		commonEffectCode2();
	}

	
	/**
	 * The time fraction must be advanced here, before any variant reads acceleratedFractionTime to
	 * edit the arrays.
	 */
	private void commonEffectCode1()
	{
		calculateFractionTime2();
		setAndCheckFractionTime();
	}
	
	private void commonEffectCode2()
	{
		// The edited arrays are copied into buffers first, so setSquareVertices and
		// setTextureVertices below use this frame's values.
		setSquareVerticesBufferFromData();
		setTextureVerticesBufferFromData();

		// isFirstTime is read twice in this method, and both checks come before updateFirstTime
		// runs as the last step.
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

		// The bottom-crop translation sits between initMatrices and setMatrices, so it is part of
		// the matrices that get set.
		setBottomCropTranslationForMVP();
		setMatrices();

		drawArrays();

		runAllCommands();

		// The end check runs only after this frame's draw commands have run.
		checkForEffectEndAndInit();

		updateFirstTime();
	}
}
