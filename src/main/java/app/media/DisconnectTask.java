package app.media;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

/**
 * Tells the device that this tablet leaves (command 1006 on the message port) and closes the
 * connection's sockets. Nothing is reported: the service is stopping or has reported already.
 */
public class DisconnectTask extends AsyncTask<Void, String, Boolean> {

	private static final String TAG = DisconnectTask.class.getSimpleName();
	private DeviceConnection service;

	public DisconnectTask(DeviceConnection service) {

		Log.d(TAG, "@disconnectToDevice");
		this.service = service;
	}

	protected Boolean doInBackground(Void... params) {

		try {
			if (service.config.ipAddress != null) {
				String[] result = service.performMsgPortCommunication("1006", "");
				Log.d(TAG, " !! DISCONNECT RESULT:  " + result[2] + "  !!");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				service.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
