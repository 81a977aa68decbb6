/*
 * Cancels a device upload off the main thread and then stops the given DeviceConnection service.
 * The background work sets the service's cancelled flag and waits one second. It then sends
 * command "2017" with argument "1" through the message port, logs the third reply element, waits
 * four more seconds and calls stopSelf. Each run publishes progress once, and onProgressUpdate
 * answers on the UI thread with sendMessage("8018", 1004). The result is true only when no
 * exception escapes that sequence, and onPostExecute does nothing with it.
 */
package app.media;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;

/**
 * Cancels the running upload on the device and then stops the given
 * connection service.
 * 
 */
public class CancelUploadTask extends AsyncTask<Void, String, Boolean> {

	private static final String TAG = CancelUploadTask.class.getSimpleName();
	private DeviceConnection service;


	public CancelUploadTask(DeviceConnection service) {

		Log.d(TAG, "@disconnectToDevice");
		this.service = service;
	}



	protected void onPreExecute() {
		super.onPreExecute();

	}

	protected Boolean doInBackground(Void... params) {

		return performDisconnect();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... message) {
		super.onProgressUpdate(message);

		// The published string is ignored, so every progress update sends this same message.
		service.sendMessage("8018", 1004);
	}

	private Boolean performDisconnect() {

		try {

			service.cancelled=true;
			
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A reply with fewer than three elements throws ArrayIndexOutOfBoundsException on the
			// log line below, which falls into the last catch and returns false.
			String[] deviceScanning = service.performMsgPortCommunication("2017", "1");
			Log.e(TAG, " !! CANCEL UPLOAD RESULT:  "+deviceScanning[2] +"  !!");
			
			try {
				Thread.sleep(4000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Every path, including each catch, publishes progress so the message is sent. The
			// method returns false when the cancel command fails.
			publishProgress("8018");

			service.stopSelf();

		} catch (SocketException e) {

			publishProgress("8018");
			e.printStackTrace();
			service.stopSelf();
			return false;

		} catch (UnsupportedEncodingException e) {

			publishProgress("8018");
			e.printStackTrace();
			service.stopSelf();
			return false;

		} catch (IOException e) {

			publishProgress("8018");
			e.printStackTrace();
			service.stopSelf();
			return false;

		} catch (Exception e) {
			Log.e(TAG, "Cancel upload failed", e);
			publishProgress("8018");
			service.stopSelf();
			return false;
		}

		return true;
	}
}
