package com.samsung.player.element.player;

/**
 * Callbacks through which an effect reports completion, error or overlap.
 */
public interface IEffectStatusListener {

	/**
	 * Method when the in effect is finished.
	 */
	public void effectFinished();
	
	/**
	 * Method when error occurs in effect.
	 */
	public void effectError(boolean appendStateString);
	
	/**
	 * Method when overlap is detected.
	 */
	public void effectOverlapDetected();
	
}
