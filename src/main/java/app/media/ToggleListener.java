/*
 * Callback told whether something was switched on or off.
 */
package app.media;

public interface ToggleListener {
	void onToggle(boolean on);
}
