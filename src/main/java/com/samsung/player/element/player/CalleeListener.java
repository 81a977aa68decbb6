/*
 * Callback interface through which a string message is delivered to a listener.
 */
package com.samsung.player.element.player;

public interface CalleeListener {
	public void sendMsg(String msg);
}
