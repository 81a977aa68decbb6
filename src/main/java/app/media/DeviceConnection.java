/*
 * Runs the device link as a messenger service. handleMessage turns request codes from the client
 * into connect, upload, cancel, disconnect, firmware-info and on/off-timer tasks, and sendMessage
 * sends results back to the client under the same codes. While keepAliveEnabled is set,
 * keepAliveRunnable fires every 5 s on handler and starts a KeepAliveThread, which sends "100C"
 * over the message port and reads a status after ">>>>". Bad or missing replies raise
 * mDisconnectTimeOut, and reaching 3 tears the session down and stops the service; only a status
 * of "1" resets the count.
 */
package app.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;

/**
 * Device communication with intent service
 */

public class DeviceConnection extends DeviceSocketClient {
	public static final String TAG = DeviceConnection.class.getSimpleName();
	/**
	 * Volatile because the handler thread writes it and the KeepAliveThread instances read and
	 * clear it; both the runnable and the thread check it before doing any work.
	 */
	public volatile boolean keepAliveEnabled;
	/**
	 * Set when a keep-alive reply carries status "-1", just before the upload is cancelled and
	 * "0X6025" is reported.
	 */
	public boolean externalDeviceRemoved;
	/**
	 * Created with the looper of the thread that builds the service, so keepAliveRunnable runs on
	 * that thread while the network round trip happens on a separate KeepAliveThread.
	 */
	public Handler handler = new Handler();

	/**
	 * Each tick starts one KeepAliveThread and posts itself again 5000 ms later. The
	 * removeCallbacks call first makes sure at most one copy is pending. Once keepAliveEnabled is
	 * false, the chain ends at the next tick.
	 */
	public Runnable keepAliveRunnable = new Runnable() {
		@Override
		public void run() {

			if (keepAliveEnabled) {
				new KeepAliveThread().start();
				handler.removeCallbacks(keepAliveRunnable);
				handler.postDelayed(keepAliveRunnable, 5000);
			}
		}

	};

	/**
	 * Dispatches on msg.what. The same numeric codes are reused by sendMessage, so a reply reaches
	 * the client under the code of the request that caused it.
	 */
	@Override
	public final /**
	 *  callback handler Message
	 */
	void handleMessage(Message msg) {

		Log.d(TAG, " @ Msg ids: " + msg.what);
		switch (msg.what) {

			case 1001 :
				Log.d(TAG, "@ start connection thread");
				// Connecting stops the keep-alive schedule, and nothing in this branch restarts
				// it.
				handler.removeCallbacks(keepAliveRunnable);
				// Bundle.getInt gives 0 when "con_type" is absent.
				int requestType = msg.getData().getInt("con_type");
				new DeviceConnectTask(this, requestType).execute();
				break;

			// Clears any earlier cancel and restarts the 5 s keep-alive schedule. Firmware goes to
			// FirmwareUploadTask only when playerType is 4 or more; everything else uses
			// FileUploadTask.
			case 1004 :
				Log.d(TAG, "@ MSG_UPLOAD_REQ ");
				cancelled = false;
				handler.removeCallbacks(keepAliveRunnable);
				handler.postDelayed(keepAliveRunnable, 5000);

				// get(...).toString() throws NullPointerException when "export_meta_info" is
				// missing, and handleMessage does not catch it.
				String uploadInfo = msg.getData().get("export_meta_info").toString();
				boolean isFirmwareUpdate = msg.getData().getBoolean("is_firmware");

				Log.d(TAG, " >>> Device Type, Upload Task <<< ");
				if (FirmwareState.getInstance().playerType >= 4 && isFirmwareUpdate) {
					new FirmwareUploadTask(this, uploadInfo, isFirmwareUpdate).execute();
				} else {
					new FileUploadTask(this, uploadInfo, isFirmwareUpdate).execute();
				}

				break;

			case 1005 :
				cancelUpload();
				break;

			case 1002 :
				disconnect();
				break;
			case 1006 :
				Log.d(TAG, "@ update firmware info");
				new DeviceCommandTask(this).execute();
				break;
			case 1007:
			    Log.d(TAG, "@ update on of timer info");
	            // Like the upload request, this resets the 5 s keep-alive timer before the task
	            // starts; a missing "onoff_timer" key throws on toString.
	            handler.removeCallbacks(keepAliveRunnable);
	            handler.postDelayed(keepAliveRunnable, 5000);
	            String onoftime = msg.getData().get("onoff_timer").toString();
	            new OnOffTimerTask(this, onoftime).execute();
                break;
			// Unknown codes are only logged and start no task.
			default :
				Log.e(TAG, "@ Wrong Message Receive");
				break;

		}
	}

	/**
	 * Send Message to the client
	 */
	public final void sendMessage(String message, int mode) {

		// Each known mode stores the text under its own key ("Disconnected", "connection_result",
		// "file_upload" and so on) and sends a Message whose what equals the mode. Any exception
		// from sendToClient is printed and swallowed, so a keep-alive teardown carries on even if
		// the client is gone.
		Bundle messageBundle = new Bundle();
		try {
			switch (mode) {

				case 1002 :
					messageBundle.putString("Disconnected", message);
					Message handlerMessage = Message.obtain(null, 1002);
					handlerMessage.setData(messageBundle);
					sendToClient(handlerMessage);
					break;

				case 1001 :
					messageBundle.putString("connection_result", message);
					Message handlerMessage_START_CONNECTION = Message.obtain(null,
							1001);
					handlerMessage_START_CONNECTION.setData(messageBundle);
					sendToClient(handlerMessage_START_CONNECTION);
					break;

				case 1004 :
					messageBundle.putString("file_upload", message);
					Message handlerMessage_MSG_UPLOAD_REQ = Message.obtain(null,
							1004);
					handlerMessage_MSG_UPLOAD_REQ.setData(messageBundle);
					sendToClient(handlerMessage_MSG_UPLOAD_REQ);
					break;

				case 1005 :
					messageBundle.putString("file_upload_cancel", message);
					Message handlerMessage_MSG_FILE_UPLOAD_CANCEL = Message.obtain(null,
							1005);
					handlerMessage_MSG_FILE_UPLOAD_CANCEL.setData(messageBundle);
					sendToClient(handlerMessage_MSG_FILE_UPLOAD_CANCEL);
					break;

				case 1006 :
					messageBundle.putString("updateFirmwareInfo", message);
					Message handlerMessage_updateFirmwareInfo = Message.obtain(null,
							1006);
					handlerMessage_updateFirmwareInfo.setData(messageBundle);
					sendToClient(handlerMessage_updateFirmwareInfo);
					break;
				case 1007 :
				    messageBundle.putString("onoff_timer", message);
				    Message handlerMessage_setOnOffInfo = Message.obtain(null,
				            1007);
				    handlerMessage_setOnOffInfo.setData(messageBundle);
				    sendToClient(handlerMessage_setOnOffInfo);
				    break;

				default :
					Log.e(TAG, "Inavlide send message");
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only removes the pending tick and leaves keepAliveEnabled as it is; DisconnectTask does the
	 * actual disconnect.
	 */
	private void disconnect() {
		Log.d(TAG, "@ disConnectionThread");
		handler.removeCallbacks(keepAliveRunnable);
		new DisconnectTask(this).execute();
	}

	private void cancelUpload() {
		// Unlike disconnect(), this marks the session cancelled before starting CancelUploadTask.
		cancelled = true;
		// Removing the pending tick stops keep-alive traffic during the cancel; the 1004 path
		// posts it again.
		handler.removeCallbacks(keepAliveRunnable);
		new CancelUploadTask(this).execute();
	}

	/*
	 * set when the current upload is cancelled or the connection is lost
	 */

	public boolean cancelled = false;

	@Override
	public void onCreate() {
		super.onCreate();

	}

	/**
	 * Number of consecutive failed keep alive attempts
	 */

	public int mDisconnectTimeOut = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Returns the superclass's restart mode unchanged.
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onDestroy() {

		// keepAliveEnabled is cleared first, so a tick already queued or a thread waiting on the
		// lock does nothing. Setting the counter to 3 happens before disconnect() runs
		// DisconnectTask.
		keepAliveEnabled = false;
		mDisconnectTimeOut = 3;
		handler.removeCallbacks(keepAliveRunnable);
		disconnect();

		Log.e(TAG, "!!   Stop network service   !!");
		super.onDestroy();

	}

	@Override
	public final void onStartService() {
		Log.d(TAG, "@onStartService");

	}

	@Override
	public final void onStopService() {
		Log.d(TAG, "@onStopService");

	}

	/**
	 * A fresh one-shot thread is started for each tick. Because run() synchronizes on the service,
	 * a tick still blocked on a 30 s socket read makes later threads queue on the monitor instead
	 * of overlapping. performMsgPortCommunication locks the same object, and Java monitors are
	 * re-entrant, so there is no self-deadlock.
	 */
	final class KeepAliveThread extends Thread {
		private DeviceConnection service;

		private KeepAliveThread() {
			service = DeviceConnection.this;
		}

		@Override
		public final void run() {
			synchronized (service) {
			// The flag is checked again after taking the lock, because it may have been cleared
			// while this thread waited.
			if (service.keepAliveEnabled) {
				String TAG = "KeepAliveWatch";
				String connectionOptCode = "100C";
				Log.d(TAG, "@ performKeepAlive");

				Log.d(TAG, "Failed Re-trying keep alive attempt: " + service.mDisconnectTimeOut);
				try {
					boolean connectionStatus = StorageUtils
							.isWifiEnabled(service.getApplicationContext());
					// With Wi-Fi off, teardown is immediate with no retry count. It resets the
					// counter and broadcasts, but reports "Disconnected" under 1002 and does not
					// set cancelled, call disconnect() or stop the service.
					if (!connectionStatus) {
						Log.e(TAG, " Disconnected  ");
						service.keepAliveEnabled = false;
						service.handler.removeCallbacks(service.keepAliveRunnable);
						service.mDisconnectTimeOut = 0;
						Intent intentDisconnect = new Intent(
								"com.samsung.etabauthor.application.DISCONNECT_ACTION");
						service.getApplicationContext().sendBroadcast(intentDisconnect);
						service.sendMessage("Disconnected", 1002);

					} else {
						// With no IP address configured, the round trip is skipped and the tick
						// counts as a failed attempt at 355.
						if (service.config.ipAddress != null) {
							String[] responseData = service.performMsgPortCommunication(
									connectionOptCode, "");
							Log.d(TAG, "KeepAlive Response length: " + responseData.length);
							// If the response array came back with nulls, keepAlive.contains
							// throws NullPointerException. The generic Exception catch counts that
							// as a failure.
							String keepAlive = responseData[2];
							Log.d(TAG, "!!  " + keepAlive + "  !! ");
							if (keepAlive.contains(">>>>")) {

								// Example: "OK>>>>1" splits into ["OK", "1"], and "1" resets the
								// counter. "OK>>>>" yields just ["OK"] because trailing empty
								// strings are dropped, so index 1 throws and the generic catch
								// counts a failure.
								String keepAliveValues[] = keepAlive.split(">>>>");
								if (keepAliveValues[1].equalsIgnoreCase("1")) {
									service.mDisconnectTimeOut = 0;
								} else if (keepAliveValues[1].equalsIgnoreCase("-1")) {
									Log.e(DeviceConnection.TAG, "External device removed from device : "
											+ keepAliveValues[1]);
									service.mDisconnectTimeOut = 3;
									externalDeviceRemoved = true;
									service.cancelUpload();
									service.sendMessage("0X6025", 1004);
								} else {
									Log.e(TAG, " Disconnected due to LFD reset : 0 ");
									// Worked example: from 0, two bad statuses bring the counter
									// to 2. The third makes it 3, the inner increment makes it 4,
									// and both checks pass, so teardown happens on the third
									// consecutive bad status.
									service.mDisconnectTimeOut++;

									if (service.mDisconnectTimeOut >= 3) {
										service.mDisconnectTimeOut++;
										Log.e(TAG, "mDisconnectTimeOut: "
												+ service.mDisconnectTimeOut);
										if (service.mDisconnectTimeOut >= 3) {
											Log.e(TAG, " Disconnected  ");
											// Teardown order: stop future ticks, mark the session
											// cancelled, drop any pending tick, reset the counter
											// for a later session, broadcast the disconnect
											// action, run DisconnectTask, report "8007" under code
											// 1004, then stop the service. The catch blocks below
											// repeat this sequence.
											service.keepAliveEnabled = false;
											service.cancelled = true;
											service.handler.removeCallbacks(service.keepAliveRunnable);
											service.mDisconnectTimeOut = 0;
											Intent intentDisconnect = new Intent(
													"com.samsung.etabauthor.application.DISCONNECT_ACTION");
											service.getApplicationContext().sendBroadcast(
													intentDisconnect);
											service.disconnect();
											service.sendMessage("8007",
													1004);
											service.stopSelf();
										}
									}
								}
							} else {
								// A reply with no ">>>>" separator counts as a failure just like a
								// bad status.
								service.mDisconnectTimeOut++;
								Log.e(TAG, "KeepAlive Msg: " + keepAlive);
								if (service.mDisconnectTimeOut >= 3) {
									service.mDisconnectTimeOut++;
									Log.e(TAG, "mDisconnectTimeOut: "
											+ service.mDisconnectTimeOut);
									Log.e(TAG, " Disconnected  ");

									service.keepAliveEnabled = false;
									service.cancelled = true;
									service.handler.removeCallbacks(service.keepAliveRunnable);
									service.mDisconnectTimeOut = 0;

									Intent intentDisconnect = new Intent(
											"com.samsung.etabauthor.application.DISCONNECT_ACTION");
									service.getApplicationContext()
											.sendBroadcast(intentDisconnect);
									service.disconnect();
									service.sendMessage("8007", 1004);
									service.stopSelf();

								}

							}
						} else {
							service.mDisconnectTimeOut++;

							Log.e(TAG, "mDisconnectTimeOut: " + service.mDisconnectTimeOut);
							if (service.mDisconnectTimeOut >= 3) {
								Log.e(TAG, " Disconnected  ");

								service.keepAliveEnabled = false;
								service.cancelled = true;
								service.handler.removeCallbacks(service.keepAliveRunnable);
								service.mDisconnectTimeOut = 0;

								Intent intentDisconnect = new Intent(
										"com.samsung.etabauthor.application.DISCONNECT_ACTION");
								service.getApplicationContext().sendBroadcast(intentDisconnect);
								service.disconnect();
								service.sendMessage("8007", 1004);
								service.stopSelf();

							}

						}
					}
				} catch (SocketException e) {
					// Every catch adds to the same counter as a bad reply, so mixed failures add
					// up. For example, a timeout, then a reply with no separator, then an
					// IOException trigger teardown on the third.
					Log.e(DeviceConnection.TAG, "[" + "SocketException: KeepAlive" + "]: " + e.getMessage());
					service.mDisconnectTimeOut++;
					Log.e(TAG, "mDisconnectTimeOut: " + service.mDisconnectTimeOut);
					if (service.mDisconnectTimeOut >= 3) {
						Log.e(TAG, " Disconnected  ");
						service.keepAliveEnabled = false;
						service.cancelled = true;
						service.handler.removeCallbacks(service.keepAliveRunnable);
						service.mDisconnectTimeOut = 0;
						Intent intentDisconnect = new Intent(
								"com.samsung.etabauthor.application.DISCONNECT_ACTION");
						service.getApplicationContext().sendBroadcast(intentDisconnect);
						service.disconnect();
						service.sendMessage("8007", 1004);
						service.stopSelf();
					}

				} catch (UnsupportedEncodingException e1) {
					// This would come from decoding the reply body as UTF-8 in
					// performMsgPortCommunication, which does not catch it.
					Log.e(DeviceConnection.TAG, "[" + "UnsupportedEncodingException: KeepAlive" + "]: "
							+ e1.getMessage());
					service.mDisconnectTimeOut++;
					Log.e(TAG, "mDisconnectTimeOut: " + service.mDisconnectTimeOut);
					if (service.mDisconnectTimeOut >= 3) {
						Log.e(TAG, " Disconnected  ");

						service.keepAliveEnabled = false;
						service.cancelled = true;
						service.handler.removeCallbacks(service.keepAliveRunnable);
						service.mDisconnectTimeOut = 0;

						Intent intentDisconnect = new Intent(
								"com.samsung.etabauthor.application.DISCONNECT_ACTION");
						service.getApplicationContext().sendBroadcast(intentDisconnect);
						service.disconnect();
						service.sendMessage("8007", 1004);
						service.stopSelf();
					}

				} catch (IOException e2) {
					// SocketException and UnsupportedEncodingException are caught above, so this
					// handles the other IOExceptions, such as a read timeout or EOF on the 12-byte
					// header.
					Log.e(DeviceConnection.TAG, "[" + "IOException: KeepAlive" + "]: " + e2.getMessage());
					service.mDisconnectTimeOut++;
					Log.e(TAG, "mDisconnectTimeOut: " + service.mDisconnectTimeOut);
					if (service.mDisconnectTimeOut >= 3) {
						Log.e(TAG, " Disconnected  ");
						service.keepAliveEnabled = false;
						service.cancelled = true;
						service.handler.removeCallbacks(service.keepAliveRunnable);
						service.mDisconnectTimeOut = 0;
						Intent intentDisconnect = new Intent(
								"com.samsung.etabauthor.application.DISCONNECT_ACTION");
						service.getApplicationContext().sendBroadcast(intentDisconnect);
						service.disconnect();
						service.sendMessage("8007", 1004);
						service.stopSelf();
					}

				} catch (Exception e3) {
					// Runtime failures land here, including the NullPointerException and
					// ArrayIndexOutOfBoundsException from malformed replies.
					Log.e(DeviceConnection.TAG, "[" + "Exception: KeepAlive" + "]: " + e3.getMessage());
					service.mDisconnectTimeOut++;
					Log.e(TAG, "mDisconnectTimeOut: " + service.mDisconnectTimeOut);
					if (service.mDisconnectTimeOut >= 3) {
						Log.e(TAG, " Disconnected  ");
						service.keepAliveEnabled = false;
						service.cancelled = true;
						service.handler.removeCallbacks(service.keepAliveRunnable);
						service.mDisconnectTimeOut = 0;
						Intent intentDisconnect = new Intent(
								"com.samsung.etabauthor.application.DISCONNECT_ACTION");
						service.getApplicationContext().sendBroadcast(intentDisconnect);
						service.disconnect();
						service.sendMessage("8007", 1004);
						service.stopSelf();
					}

				} catch (OutOfMemoryError e) {
					// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
					// count as a failed attempt.
					Log.e(DeviceConnection.TAG, "[" + "OOM" + "]: " + e.getMessage());
					service.mDisconnectTimeOut++;
					Log.e(TAG, "mDisconnectTimeOut: " + service.mDisconnectTimeOut);
					if (service.mDisconnectTimeOut >= 3) {
						Log.e(TAG, " Disconnected  ");
						service.keepAliveEnabled = false;
						service.cancelled = true;
						service.handler.removeCallbacks(service.keepAliveRunnable);
						service.mDisconnectTimeOut = 0;
						Intent intentDisconnect = new Intent(
								"com.samsung.etabauthor.application.DISCONNECT_ACTION");
						service.getApplicationContext().sendBroadcast(intentDisconnect);
						service.disconnect();
						service.sendMessage("8007", 1004);
						service.stopSelf();
					}

				}

			}
			}

		}

	}

}
