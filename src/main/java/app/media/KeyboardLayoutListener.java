package app.media;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * Reports to a callback when the soft keyboard is shown or hidden.
 */
public final class KeyboardLayoutListener implements
		ViewTreeObserver.OnGlobalLayoutListener {
	private boolean keyboardShown = false;
	private boolean stateChanged = false;
	private CallbackContext listener;
	private View contentView;
	private int previousHeight;
	
	/**
	 * Creates a new listener that will send events to the given callback
	 * 
	 * @param act The activity to monitor keyboard events for.
	 * @param listener The callback to pass events to (with boolean parameters that are true when the keyboard opens and false when it closes).
	 */
	public KeyboardLayoutListener(Activity act, CallbackContext listener) {
		this.listener = listener;
    	ViewTreeObserver layoutChanger;
    	FrameLayout contentWrapper;
    	// Watches the first child of the activity's content frame, so a content view must already
    	// be set.
    	contentWrapper = (FrameLayout) act.findViewById(android.R.id.content);
        contentView = contentWrapper.getChildAt(0);
    	layoutChanger = contentView.getViewTreeObserver();
    	layoutChanger.addOnGlobalLayoutListener(this);
	}
	
	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		// This is the visible window height, not a difference.
		int heightDiff = r.bottom - r.top;
		if (heightDiff != previousHeight) {
			int rootHeight = contentView.getRootView().getHeight();
    		// Shown when more than a quarter of the root is hidden. For example, root 2000 and
    		// visible 1200: 800 > 500, so shown.
    		boolean shown = rootHeight - heightDiff > rootHeight/4;
    		// While shown, every height change reports true again; hiding reports false only once.
    		if (shown) {
    			keyboardShown = true;
    			stateChanged = true;
    		} else if (keyboardShown) {
    			keyboardShown = false;
    			stateChanged = true;
    		}
    		previousHeight = heightDiff;
    		if (listener != null && stateChanged) {
    			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, keyboardShown);
    			// Keeps the callback alive so later changes can reuse it.
    			pluginResult.setKeepCallback(true);
    			listener.sendPluginResult(pluginResult);
    			stateChanged = false;
    		}
    	}
	}

}
