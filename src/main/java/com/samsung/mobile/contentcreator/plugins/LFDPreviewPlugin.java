/*
 * Opens PreviewActivity whatever the action is. It passes the JSON argument through the
 * LFDContentManger singleton and marks FirmwareState as previewing until the activity returns.
 */
package com.samsung.mobile.contentcreator.plugins;

import android.content.Intent;

import app.media.FirmwareState;
import app.media.PreviewActivity;

import com.samsung.player.element.player.LFDContentManger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;

public class LFDPreviewPlugin extends CordovaPlugin {
  /**
   * Request code 1 routes the outcome to onActivityResult, which clears previewActive whatever the
   * result code. No callback result is ever sent.
   */
  @Override
  public final boolean execute(String action, String scheduleDataJSON, CallbackContext callbackContext) {
    FirmwareState.getInstance().previewActive = true;
    Intent intent = new Intent(cordova.getActivity(), PreviewActivity.class);
    LFDContentManger.getInstance().setLfdContentArg(scheduleDataJSON);
    cordova.startActivityForResult(this, intent, 1);
    return true;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    FirmwareState.getInstance().previewActive = false;
  }
}
