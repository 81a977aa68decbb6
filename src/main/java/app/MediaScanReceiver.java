package app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.media.FirmwareState;

/**
 * Marks the media library for a refresh when the media scanner has finished.
 */
public class MediaScanReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		FirmwareState.getInstance().refreshNeeded = true;
	}
}
