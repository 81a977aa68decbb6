package app.media;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

/**
 * Asks the connected device for its firmware information (command 4001 on the message port) and
 * hands the device's answer to the client as updateFirmwareInfo; 8007 when the device can't be
 * reached.
 */
public class DeviceCommandTask extends AsyncTask<Void, String, Boolean> {

	private static final String TAG = DeviceCommandTask.class.getSimpleName();
	private DeviceConnection service;

	public DeviceCommandTask(DeviceConnection service) {

		Log.d(TAG, "@getDeviceFirmwareInfo");
		this.service = service;
	}

	protected Boolean doInBackground(Void... params) {

		try {
			String[] result = service.performMsgPortCommunication("4001", "");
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
		service.sendMessage(message[0], 1006);
	}
}
