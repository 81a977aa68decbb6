package app;

import android.content.Context;
import android.util.AttributeSet;

import org.apache.cordova.engine.SystemWebView;

/**
 * The Cordova web view of the main layout.
 */
public class AppWebView extends SystemWebView {

	public AppWebView(Context context) {
		super(context);
	}

	public AppWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
