/*
 * Callbacks for a video error and a finished out effect.
 */
package com.samsung.player.element.player;

public interface IVideoErrorListener {
	
	void onError();
	
	int onOutEffectFinished();
}
