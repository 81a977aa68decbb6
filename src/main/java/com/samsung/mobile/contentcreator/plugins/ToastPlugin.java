/*
 * Shows an Android toast for action code 7019 and echoes the shown text to JavaScript, or replies
 * ERROR when the text is empty.
 */
package com.samsung.mobile.contentcreator.plugins;

import app.media.ToastHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;

public class ToastPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, String data,
			CallbackContext callbackContext) {
		boolean handled;		
		try {
			handled = true;
			// A non-numeric action throws NumberFormatException and makes execute return false.
			// Other numeric codes return true without a reply.
			if (Integer.parseInt(action) == 7019) {
				// Quotes are removed and whitespace trimmed, so "\" hi \"" shows "hi". Null data
				// becomes empty and gets the error reply.
				String toastMsg = data == null ? "" : data.replace("\"", "").trim();
				if (toastMsg.length() > 0) {
					ToastHelper.showToast(cordova.getActivity(), toastMsg);
					callbackContext.sendPluginResult(new PluginResult(Status.OK, toastMsg));
				}
				else {
					callbackContext.sendPluginResult(new PluginResult(Status.ERROR, "Expected one non-empty string argument."));
				}
			}
		} catch (Exception e) {
			handled = false;
		}
		return handled;
	}
}
