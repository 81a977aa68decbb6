/*
 * Registers itself in the shared TemplateState when JavaScript calls "showHighlitedFrame", in any
 * letter case. It stores that call's callback and replaces the state's frame list with frames
 * parsed from the arguments. sendHighlightResult later pushes JSON strings to the stored callback
 * and keeps it open, so many results can be sent. Every other action is accepted and ignored.
 */
package com.samsung.mobile.contentcreator.plugins;

import android.util.Log;

import java.util.ArrayList;

import app.media.TemplateState;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class TemplateFramePlugin extends CordovaPlugin {
	
	private CallbackContext callbackContext;
	private static String logTag = TemplateFramePlugin.class.getSimpleName();
	
	@Override
	public boolean execute(String action, JSONArray data,
			final CallbackContext callbackContext) {
		Log.d(logTag, "@ execute");
		TemplateState state = TemplateState.getInstance();
		
		if (action.equalsIgnoreCase("showHighlitedFrame")) {
			Log.d(logTag, "showHighlitedFrame");
			this.callbackContext = callbackContext;
			state.templatePlugin=this;
		}else{
			// Clearing data keeps other actions from touching the frame list.
			data=null;
		}
		if(data!=null)
		{
			// A fresh list is set before parsing so frames from an earlier call are discarded.
			state.frames =  new ArrayList<> ();
			state.parseFrames(data);	
		}
		// Returns true for every action, so Cordova never reports an unknown action here.
		return true;
	}
	
	public void sendHighlightResult(String jsonResult){
		// Results are dropped until showHighlitedFrame has stored a callback.
		if (callbackContext != null) {
			PluginResult  pluginResult = new PluginResult(PluginResult.Status.OK,jsonResult);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
		}
	}

}
