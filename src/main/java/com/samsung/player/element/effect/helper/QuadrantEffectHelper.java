/*
 * Animates an image split into four quarters, each drawn as its own textured square that grows out
 * of or shrinks into the centre of its quarter as acceleratedFractionTime moves from 0 to 1. Each
 * frame, drawQuadrantEffect first sets up timing, clearing and the model-view-projection matrices,
 * then draws the four quarters one after another, then runs queued commands and checks for the
 * effect's end. All four quarters share the renderer's squareVerticesData and
 * textureSquareVerticesData arrays. Each quarter overwrites them and draws straight away, so its
 * values must be drawn before the next quarter writes. Diagonal pairs move together: upper-left
 * with lower-right, and upper-right with lower-left.
 */
package com.samsung.player.element.effect.helper;

import com.samsung.player.element.effect.view.EffectView;

public class QuadrantEffectHelper extends EffectHelper {

	public QuadrantEffectHelper(EffectView helperView,
			EffectView.EffectViewRenderer helperRenderer) {
		// Both arguments go to EffectHelper as given; helperView answers getIsOutEffect and
		// helperRenderer owns the vertex arrays written below.
		super(helperView, helperRenderer);
	}

	@Override
	public void drawEffect() {
		drawQuadrantEffect();
	}

	/********************
	 * Quadrant Effects.
	 ********************/
	public void drawQuadrantEffect() {
		// Setup has to come first because it computes acceleratedFractionTime, which every quarter
		// method below reads to place its square.
		commonEffectCode1();

		/** Draw all Quadrants. */
		drawFirstQuadrant();
		drawSecondQuadrant();
		drawThirdQuadrant();
		drawFourthQuadrant();

		commonEffectCode3();
	}

	/**
	 * Common Effect Code.
	 */
	private void commonEffectCode1() {
		// acceleratedFractionTime is computed here and then passed through setAndCheckFractionTime
		// before any quarter reads it.
		calculateFractionTime2();

		setAndCheckFractionTime();

		/** Clear buffer bit. */
		clearBits();

		/** Use the program and bind the texture on the first frame. */
		if (isFirstTime) {
			// This runs only while isFirstTime is true, so later frames rely on the program and
			// main texture already being in place.
			useProgram();
			bindMainTexture();
		}

		/** Model View Projection. */
		initMatrices();
		// Order matters here: initMatrices starts the matrices, the bottom-crop translation is
		// applied to them, and setMatrices runs last so it receives both.
		setBottomCropTranslationForMVP();
		setMatrices();
	}

	/**
	 * Common Effect Code.
	 */
	private void commonEffectCode2() {
		/** Set the vertices and texture vertices. */
		setSquareVerticesBufferFromData();
		// The calling quarter has just filled squareVerticesData and textureSquareVerticesData;
		// these calls copy those arrays into the buffers, so drawing without them would reuse the
		// previous quarter's geometry.
		setTextureVerticesBufferFromData();
		setSquareVertices();
		setTextureVertices();

		// There is one draw per matching quarter branch. For example, an in-effect at t=0.3 draws
		// two quarters and one at t=0.8 draws all four.
		drawArrays();
	}

	/**
	 * Common Effect Code.
	 */
	private void commonEffectCode3() {
		// Runs once per frame, after all four quarters have had their chance to draw.
		runAllCommands();
		checkForEffectEndAndInit();
	}

	/********************
	 * First Quadrant.
	 ********************/
	private void drawFirstQuadrant() {
		// getIsOutEffect is read on every call, so each frame picks the in or out branch again.
		if (!helperView.getIsOutEffect())
			drawFirstQuadrantInEffect();
		else
			drawFirstQuadrantOutEffect();
	}

	private void drawFirstQuadrantInEffect() {
		// The vertex array is read three floats apart (x,y at 0,1 / 3,4 / 6,7 / 9,10), and only x
		// and y are written. In the first half the upper-left quarter is a square centred on
		// (-0.5, 0.5) with half-width t. At t=0.2 it spans x -0.7..-0.3 and y 0.3..0.7; at t=0.5
		// it reaches the full quarter, x -1..0 and y 0..1, which the next branch then holds.
		if (acceleratedFractionTime <= 0.5f) {

			/** Update vertices. */
			helperRenderer.squareVerticesData[0] = -0.5f
					- acceleratedFractionTime;
			helperRenderer.squareVerticesData[1] = 0.5f
					- acceleratedFractionTime;

			helperRenderer.squareVerticesData[3] = -0.5f
					- acceleratedFractionTime;
			helperRenderer.squareVerticesData[4] = 0.5f + acceleratedFractionTime;

			helperRenderer.squareVerticesData[6] = -0.5f
					+ acceleratedFractionTime;
			helperRenderer.squareVerticesData[7] = 0.5f
					- acceleratedFractionTime;

			helperRenderer.squareVerticesData[9] = -0.5f
					+ acceleratedFractionTime;
			helperRenderer.squareVerticesData[10] = 0.5f
					+ acceleratedFractionTime; 

			/** Update texture vertices. */
			helperRenderer.textureSquareVerticesData[0] = (0.25f - (acceleratedFractionTime / 2));
			// Texture corners are centred on (0.25, 0.25) with half-width t/2, so t=0.5 covers u
			// and v 0..0.5. The vertex with y=0.5-t gets v=0.25+t/2, so v falls as y rises.
			helperRenderer.textureSquareVerticesData[1] = (0.25f + (acceleratedFractionTime / 2));

			helperRenderer.textureSquareVerticesData[2] = (0.25f - (acceleratedFractionTime / 2));
			helperRenderer.textureSquareVerticesData[3] = (0.25f - (acceleratedFractionTime / 2));

			helperRenderer.textureSquareVerticesData[4] = (0.25f + (acceleratedFractionTime / 2));
			helperRenderer.textureSquareVerticesData[5] = (0.25f + (acceleratedFractionTime / 2));

			helperRenderer.textureSquareVerticesData[6] = (0.25f + (acceleratedFractionTime / 2));
			helperRenderer.textureSquareVerticesData[7] = (0.25f - (acceleratedFractionTime / 2));
			
			commonEffectCode2();
		} else if (acceleratedFractionTime <= 1f) {

			/** Update vertices. */
			helperRenderer.squareVerticesData[0] = -1f;
			// The full upper-left quarter is held for the second half of the in-effect. Above t=1
			// neither branch matches and this quarter is not drawn.
			helperRenderer.squareVerticesData[1] = 0f;

			helperRenderer.squareVerticesData[3] = -1f;
			helperRenderer.squareVerticesData[4] = 1f;

			helperRenderer.squareVerticesData[6] = 0f;
			helperRenderer.squareVerticesData[7] = 0f;

			helperRenderer.squareVerticesData[9] = 0f;
			helperRenderer.squareVerticesData[10] = 1f;

			/** Update texture vertices. */
			helperRenderer.textureSquareVerticesData[0] = 0f;
			helperRenderer.textureSquareVerticesData[1] = 0.5f;

			helperRenderer.textureSquareVerticesData[2] = 0f;
			helperRenderer.textureSquareVerticesData[3] = 0f;

			helperRenderer.textureSquareVerticesData[4] = 0.5f;
			helperRenderer.textureSquareVerticesData[5] = 0.5f;

			helperRenderer.textureSquareVerticesData[6] = 0.5f;
			helperRenderer.textureSquareVerticesData[7] = 0f;
			
			commonEffectCode2();
		}
	}

	private void drawFirstQuadrantOutEffect() {
		// Out-effect: with d=t-0.5, the quarter shrinks toward (-0.5, 0.5) during the second half
		// and becomes a point at t=1. At t=0.8 (d=0.3) the square spans x -0.7..-0.3 and u
		// 0.15..0.35.
		if (acceleratedFractionTime > 0.5f) {

			/** Update vertices. */
			helperRenderer.squareVerticesData[0] = -1f
					+ (acceleratedFractionTime - 0.5f);
			helperRenderer.squareVerticesData[1] = (acceleratedFractionTime - 0.5f);

			helperRenderer.squareVerticesData[3] = -1f
					+ (acceleratedFractionTime - 0.5f);
			helperRenderer.squareVerticesData[4] = 1 - (acceleratedFractionTime - 0.5f);

			helperRenderer.squareVerticesData[6] = 0 - (acceleratedFractionTime - 0.5f);
			helperRenderer.squareVerticesData[7] = (acceleratedFractionTime - 0.5f);

			helperRenderer.squareVerticesData[9] = 0 - (acceleratedFractionTime - 0.5f);
			helperRenderer.squareVerticesData[10] = 1 - (acceleratedFractionTime - 0.5f);

			/** Update texture vertices. */
			helperRenderer.textureSquareVerticesData[0] = (acceleratedFractionTime / 2 - 0.25f);
			helperRenderer.textureSquareVerticesData[1] = 0.5f - (acceleratedFractionTime / 2 - 0.25f);

			helperRenderer.textureSquareVerticesData[2] = acceleratedFractionTime / 2 - 0.25f;
			helperRenderer.textureSquareVerticesData[3] = acceleratedFractionTime / 2 - 0.25f;

			helperRenderer.textureSquareVerticesData[4] = 0.5f - (acceleratedFractionTime / 2 - 0.25f);
			helperRenderer.textureSquareVerticesData[5] = 0.5f - (acceleratedFractionTime / 2 - 0.25f);

			helperRenderer.textureSquareVerticesData[6] = 0.5f - (acceleratedFractionTime / 2 - 0.25f);
			helperRenderer.textureSquareVerticesData[7] = acceleratedFractionTime / 2 - 0.25f;
			
			commonEffectCode2();
		} else if (acceleratedFractionTime <= 1f) {

			/** Update vertices. */
			helperRenderer.squareVerticesData[0] = -1f;
			// Reached for t up to 0.5: this quarter stays full while the upper-right and
			// lower-left quarters shrink away.
			helperRenderer.squareVerticesData[1] = 0f;

			helperRenderer.squareVerticesData[3] = -1f;
			helperRenderer.squareVerticesData[4] = 1f;

			helperRenderer.squareVerticesData[6] = 0f;
			helperRenderer.squareVerticesData[7] = 0f;

			helperRenderer.squareVerticesData[9] = 0f;
			helperRenderer.squareVerticesData[10] = 1f;

			/** Update texture vertices. */
			helperRenderer.textureSquareVerticesData[0] = 0f;
			helperRenderer.textureSquareVerticesData[1] = 0.5f;

			helperRenderer.textureSquareVerticesData[2] = 0f;
			helperRenderer.textureSquareVerticesData[3] = 0f;

			helperRenderer.textureSquareVerticesData[4] = 0.5f;
			helperRenderer.textureSquareVerticesData[5] = 0.5f;

			helperRenderer.textureSquareVerticesData[6] = 0.5f;
			helperRenderer.textureSquareVerticesData[7] = 0f;
			
			commonEffectCode2();
		}
	}

	/********************
	 * Second Quadrant.
	 ********************/
	private void drawSecondQuadrant() {
		if (!helperView.getIsOutEffect())
			drawSecondQuadrantInEffect();
		else
			drawSecondQuadrantOutEffect();
	}

	private void drawSecondQuadrantInEffect() {
		// The upper-right quarter appears only once t passes 0.5. It grows from (0.5, 0.5) with
		// half-width d=t-0.5 and fills x,y 0..1 at t=1; its texture is centred on (0.75, 0.25)
		// with half-width d/2.
		if (acceleratedFractionTime > 0.5f) {

			/** Update vertices. */
			helperRenderer.squareVerticesData[0] = 0.5f
					- (acceleratedFractionTime - 0.5f);
			helperRenderer.squareVerticesData[1] = 0.5f
					- (acceleratedFractionTime - 0.5f);

			helperRenderer.squareVerticesData[3] = 0.5f
					- (acceleratedFractionTime - 0.5f);
			helperRenderer.squareVerticesData[4] = (acceleratedFractionTime - 0.5f) + 0.5f;

			helperRenderer.squareVerticesData[6] = (acceleratedFractionTime - 0.5f) + 0.5f;
			helperRenderer.squareVerticesData[7] = 0.5f
					- (acceleratedFractionTime - 0.5f);

			helperRenderer.squareVerticesData[9] = (acceleratedFractionTime - 0.5f) + 0.5f;
			helperRenderer.squareVerticesData[10] = (acceleratedFractionTime - 0.5f) + 0.5f;

			/** Update texture vertices. */
			helperRenderer.textureSquareVerticesData[0] = (0.75f - (acceleratedFractionTime / 2 - 0.25f));
			helperRenderer.textureSquareVerticesData[1] = (acceleratedFractionTime / 2 - 0.25f) + 0.25f;

			helperRenderer.textureSquareVerticesData[2] = (0.75f - (acceleratedFractionTime / 2 - 0.25f));
			helperRenderer.textureSquareVerticesData[3] = (0.25f - (acceleratedFractionTime / 2 - 0.25f));

			helperRenderer.textureSquareVerticesData[4] = (acceleratedFractionTime / 2 - 0.25f) + 0.75f;
			helperRenderer.textureSquareVerticesData[5] = (acceleratedFractionTime / 2 - 0.25f) + 0.25f;

			helperRenderer.textureSquareVerticesData[6] = (acceleratedFractionTime / 2 - 0.25f) + 0.75f;
			helperRenderer.textureSquareVerticesData[7] = (0.25f - (acceleratedFractionTime / 2 - 0.25f));

			commonEffectCode2();
		}
	}

	private void drawSecondQuadrantOutEffect() {
		// The out-effect upper-right quarter shrinks during the first half and is not drawn after
		// t=0.5. For example, t=0.2 gives x and y 0.2..0.8, u 0.6..0.9 and v 0.1..0.4.
		if (acceleratedFractionTime <= 0.5f) {

			/** Update vertices. */
			helperRenderer.squareVerticesData[0] = (acceleratedFractionTime);
			helperRenderer.squareVerticesData[1] = (acceleratedFractionTime);

			helperRenderer.squareVerticesData[3] = (acceleratedFractionTime);
			helperRenderer.squareVerticesData[4] = 1 - (acceleratedFractionTime);

			helperRenderer.squareVerticesData[6] = 1 - (acceleratedFractionTime);
			helperRenderer.squareVerticesData[7] = (acceleratedFractionTime) + 0;

			helperRenderer.squareVerticesData[9] = 1 - (acceleratedFractionTime);
			helperRenderer.squareVerticesData[10] = 1 - (acceleratedFractionTime);

			/** Update texture vertices. */
			helperRenderer.textureSquareVerticesData[0] = acceleratedFractionTime / 2 + 0.5f;
			helperRenderer.textureSquareVerticesData[1] = 0.5f - acceleratedFractionTime / 2;

			helperRenderer.textureSquareVerticesData[2] = acceleratedFractionTime / 2 + 0.5f;
			helperRenderer.textureSquareVerticesData[3] = acceleratedFractionTime / 2 + 0;

			helperRenderer.textureSquareVerticesData[4] = 1 - acceleratedFractionTime / 2;
			helperRenderer.textureSquareVerticesData[5] = 0.5f - acceleratedFractionTime / 2;

			helperRenderer.textureSquareVerticesData[6] = 1 - acceleratedFractionTime / 2;
			helperRenderer.textureSquareVerticesData[7] = acceleratedFractionTime / 2;
			
			commonEffectCode2();
		}
	}

	/********************
	 * Third Quadrant.
	 ********************/
	private void drawThirdQuadrant() {
		if (!helperView.getIsOutEffect())
			drawThirdQuadrantInEffect();
		else
			drawThirdQuadrantOutEffect();
	}

	private void drawThirdQuadrantInEffect() {
		// Mirrors the upper-right quarter: it grows from (-0.5, -0.5) in the second half of the
		// in-effect, with texture centred on (0.25, 0.75).
		if (acceleratedFractionTime > 0.5f) {

			/** Update vertices. */
			helperRenderer.squareVerticesData[0] = -0.5f
					- (acceleratedFractionTime - 0.5f);
			helperRenderer.squareVerticesData[1] = -0.5f
					- (acceleratedFractionTime - 0.5f);

			helperRenderer.squareVerticesData[3] = -0.5f
					- (acceleratedFractionTime - 0.5f);
			helperRenderer.squareVerticesData[4] = (acceleratedFractionTime - 0.5f) + -0.5f;

			helperRenderer.squareVerticesData[6] = (acceleratedFractionTime - 0.5f) + -0.5f;
			helperRenderer.squareVerticesData[7] = -0.5f
					- (acceleratedFractionTime - 0.5f);

			helperRenderer.squareVerticesData[9] = (acceleratedFractionTime - 0.5f) + -0.5f;
			helperRenderer.squareVerticesData[10] = (acceleratedFractionTime - 0.5f) + -0.5f;

			/** Update texture vertices. */
			helperRenderer.textureSquareVerticesData[0] = (0.25f - (acceleratedFractionTime / 2 - 0.25f));
			helperRenderer.textureSquareVerticesData[1] = (acceleratedFractionTime / 2 - 0.25f) + 0.75f; 

			helperRenderer.textureSquareVerticesData[2] = (0.25f - (acceleratedFractionTime / 2 - 0.25f));
			helperRenderer.textureSquareVerticesData[3] = (0.75f - (acceleratedFractionTime / 2 - 0.25f));

			helperRenderer.textureSquareVerticesData[4] = acceleratedFractionTime / 2 - 0.25f + 0.25f;
			helperRenderer.textureSquareVerticesData[5] = acceleratedFractionTime / 2 - 0.25f + 0.75f;

			helperRenderer.textureSquareVerticesData[6] = acceleratedFractionTime / 2 - 0.25f + 0.25f;
			helperRenderer.textureSquareVerticesData[7] = (0.75f - (acceleratedFractionTime / 2 - 0.25f));

			commonEffectCode2();
		}
	}

	private void drawThirdQuadrantOutEffect() {
		// The out-effect lower-left quarter shrinks from x,y -1..0 at t=0 to the point (-0.5,
		// -0.5) at t=0.5, then stops drawing; each texture edge moves in by t/2 from u 0..0.5, v
		// 0.5..1.
		if (acceleratedFractionTime <= 0.5f) {

			/** Update vertices. */
			helperRenderer.squareVerticesData[0] = -1 + acceleratedFractionTime;
			helperRenderer.squareVerticesData[1] = -1 + acceleratedFractionTime;

			helperRenderer.squareVerticesData[3] = -1 + acceleratedFractionTime;
			helperRenderer.squareVerticesData[4] = 0 - acceleratedFractionTime;

			helperRenderer.squareVerticesData[6] = 0 - acceleratedFractionTime;
			helperRenderer.squareVerticesData[7] = -1 + acceleratedFractionTime;

			helperRenderer.squareVerticesData[9] = 0 - acceleratedFractionTime;
			helperRenderer.squareVerticesData[10] = 0 - acceleratedFractionTime;

			/** Update texture vertices. */
			helperRenderer.textureSquareVerticesData[0] = acceleratedFractionTime / 2;
			helperRenderer.textureSquareVerticesData[1] = 1 - acceleratedFractionTime / 2;

			helperRenderer.textureSquareVerticesData[2] = acceleratedFractionTime / 2;
			helperRenderer.textureSquareVerticesData[3] = acceleratedFractionTime / 2 + 0.5f;

			helperRenderer.textureSquareVerticesData[4] = 0.5f - acceleratedFractionTime / 2;
			helperRenderer.textureSquareVerticesData[5] = 1 - acceleratedFractionTime / 2;

			helperRenderer.textureSquareVerticesData[6] = 0.5f - acceleratedFractionTime / 2;
			helperRenderer.textureSquareVerticesData[7] = acceleratedFractionTime / 2 + 0.5f;

			commonEffectCode2();
		}
	}

	/********************
	 * Fourth Quadrant.
	 ********************/
	private void drawFourthQuadrant() {
		if (!helperView.getIsOutEffect())
			drawFourthQuadrantInEffect();
		else
			drawFourthQuadrantOutEffect();
	}

	private void drawFourthQuadrantInEffect() {
		// Mirrors the upper-left quarter: it is centred on (0.5, -0.5) with half-width t and
		// texture centred on (0.75, 0.75), and at t=0.5 it fills x 0..1, y -1..0.
		if (acceleratedFractionTime <= 0.5f) {

			/** Update vertices. */
			helperRenderer.squareVerticesData[0] = 0.5f - acceleratedFractionTime;
			helperRenderer.squareVerticesData[1] = -0.5f - acceleratedFractionTime;

			helperRenderer.squareVerticesData[3] = 0.5f - acceleratedFractionTime;
			helperRenderer.squareVerticesData[4] = acceleratedFractionTime + -0.5f;

			helperRenderer.squareVerticesData[6] = acceleratedFractionTime + 0.5f;
			helperRenderer.squareVerticesData[7] = -0.5f - acceleratedFractionTime;

			helperRenderer.squareVerticesData[9] = acceleratedFractionTime + 0.5f;
			helperRenderer.squareVerticesData[10] = acceleratedFractionTime + -0.5f;

			/** Update texture vertices. */
			helperRenderer.textureSquareVerticesData[0] = 0.75f - (acceleratedFractionTime / 2);
			helperRenderer.textureSquareVerticesData[1] = acceleratedFractionTime / 2 + 0.75f;

			helperRenderer.textureSquareVerticesData[2] = 0.75f - (acceleratedFractionTime / 2);
			helperRenderer.textureSquareVerticesData[3] = 0.75f - (acceleratedFractionTime / 2);

			helperRenderer.textureSquareVerticesData[4] = acceleratedFractionTime / 2 + 0.75f;
			helperRenderer.textureSquareVerticesData[5] = acceleratedFractionTime / 2 + 0.75f;

			helperRenderer.textureSquareVerticesData[6] = acceleratedFractionTime / 2 + 0.75f;
			helperRenderer.textureSquareVerticesData[7] = 0.75f - (acceleratedFractionTime / 2);

			commonEffectCode2();
		} else if (acceleratedFractionTime <= 1f) {

			/** Update vertices. */
			helperRenderer.squareVerticesData[0] = 0;
			// The full lower-right quarter is held for the second half, matching where the first
			// branch ends at t=0.5.
			helperRenderer.squareVerticesData[1] = -1;

			helperRenderer.squareVerticesData[3] = 0;
			helperRenderer.squareVerticesData[4] = 0;

			helperRenderer.squareVerticesData[6] = 1f;
			helperRenderer.squareVerticesData[7] = -1f;

			helperRenderer.squareVerticesData[9] = 1f;
			helperRenderer.squareVerticesData[10] = 0f;

			/** Update texture vertices. */
			helperRenderer.textureSquareVerticesData[0] = 0.5f;
			helperRenderer.textureSquareVerticesData[1] = 1f;

			helperRenderer.textureSquareVerticesData[2] = 0.5f;
			helperRenderer.textureSquareVerticesData[3] = 0.5f;

			helperRenderer.textureSquareVerticesData[4] = 1f;
			helperRenderer.textureSquareVerticesData[5] = 1f;

			helperRenderer.textureSquareVerticesData[6] = 1f;
			helperRenderer.textureSquareVerticesData[7] = 0.5f;
			
			commonEffectCode2();
		}
	}

	private void drawFourthQuadrantOutEffect() {
		// Out-effect: this quarter stays full until t=0.5 and then shrinks toward (0.5, -0.5) with
		// d=t-0.5. At t=0.75 (d=0.25) it gives x 0.25..0.75, y -0.75..-0.25 and u,v 0.625..0.875.
		if (acceleratedFractionTime > 0.5f) {

			/** Update vertices. */
			helperRenderer.squareVerticesData[0] = (acceleratedFractionTime - 0.5f);
			helperRenderer.squareVerticesData[1] = -1f + (acceleratedFractionTime - 0.5f);

			helperRenderer.squareVerticesData[3] = (acceleratedFractionTime - 0.5f);
			helperRenderer.squareVerticesData[4] = 0f - (acceleratedFractionTime - 0.5f);

			helperRenderer.squareVerticesData[6] = 1f - (acceleratedFractionTime - 0.5f);
			helperRenderer.squareVerticesData[7] = -1f + (acceleratedFractionTime - 0.5f);

			helperRenderer.squareVerticesData[9] = 1f - (acceleratedFractionTime - 0.5f);
			helperRenderer.squareVerticesData[10] = 0 - (acceleratedFractionTime - 0.5f);

			/** Update texture vertices. */
			helperRenderer.textureSquareVerticesData[0] = acceleratedFractionTime / 2 - 0.25f + 0.5f;
			helperRenderer.textureSquareVerticesData[1] = 1 - (acceleratedFractionTime / 2 - 0.25f);

			helperRenderer.textureSquareVerticesData[2] = acceleratedFractionTime / 2 - 0.25f + 0.5f;
			helperRenderer.textureSquareVerticesData[3] = acceleratedFractionTime / 2 - 0.25f + 0.5f;

			helperRenderer.textureSquareVerticesData[4] = 1 - (acceleratedFractionTime / 2 - 0.25f);
			helperRenderer.textureSquareVerticesData[5] = 1 - (acceleratedFractionTime / 2 - 0.25f);

			helperRenderer.textureSquareVerticesData[6] = 1 - (acceleratedFractionTime / 2 - 0.25f);
			helperRenderer.textureSquareVerticesData[7] = acceleratedFractionTime / 2 - 0.25f + 0.5f;
			
			commonEffectCode2();
		} else if (acceleratedFractionTime <= 1f) {

			/** Update vertices. */
			helperRenderer.squareVerticesData[0] = 0;
			helperRenderer.squareVerticesData[1] = -1;

			helperRenderer.squareVerticesData[3] = 0;
			helperRenderer.squareVerticesData[4] = 0;

			helperRenderer.squareVerticesData[6] = 1f;
			helperRenderer.squareVerticesData[7] = -1f;

			helperRenderer.squareVerticesData[9] = 1f;
			helperRenderer.squareVerticesData[10] = 0f;

			/** Update texture vertices. */
			helperRenderer.textureSquareVerticesData[0] = 0.5f;
			helperRenderer.textureSquareVerticesData[1] = 1f;

			helperRenderer.textureSquareVerticesData[2] = 0.5f;
			helperRenderer.textureSquareVerticesData[3] = 0.5f;

			helperRenderer.textureSquareVerticesData[4] = 1f;
			helperRenderer.textureSquareVerticesData[5] = 1f;

			helperRenderer.textureSquareVerticesData[6] = 1f;
			helperRenderer.textureSquareVerticesData[7] = 0.5f;
			
			commonEffectCode2();
		}
	}
}
