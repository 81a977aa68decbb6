package app.media;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

/**
 * Sends the device its on/off timer (command 3001 on the message port) and hands the timer the
 * device then holds to the client as onoff_timer; 8007 when the device can't be reached.
 */
public class OnOffTimerTask extends AsyncTask<Void, String, Boolean> {

	private static final String TAG = OnOffTimerTask.class.getSimpleName();
	private DeviceConnection service;
	private String timer;

	public OnOffTimerTask(DeviceConnection service, String timer) {

		Log.d(TAG, "@setOnOffTimerInfo");
		this.service = service;
		this.timer = timer;
	}

	protected Boolean doInBackground(Void... params) {

		try {
			String[] result = service.performMsgPortCommunication("3001", timer);
			publishProgress(result[2]);
		} catch (IOException e) {
			e.printStackTrace();
			publishProgress("8007");
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(String... message) {
		super.onProgressUpdate(message);
		service.sendMessage(message[0], 1007);
	}
}
