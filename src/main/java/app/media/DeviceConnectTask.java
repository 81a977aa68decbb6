/*
 * Runs a connect handshake with a device on a background thread and forwards each outcome code to
 * DeviceConnection.sendMessage on the UI thread. onPreExecute starts the connection.
 * doInBackground then sends a request on the message port. Depending on the reply's status field,
 * it either reports at once or sends the stored password on the data port. It records the device
 * details from that reply in the FirmwareState singleton. The connectionType given to the
 * constructor picks how that data-port reply is handled, and only the default branch arms the
 * connection's keep-alive runnable.
 */
package app.media;

import android.os.AsyncTask;
import android.util.Log;

import java.net.SocketException;

public class DeviceConnectTask extends AsyncTask<Object,String,Boolean>{

  private static final String TAG = DeviceConnectTask.class.getSimpleName();
  private DeviceConnection connection;
  private int connectionType;

  public DeviceConnectTask(DeviceConnection connection, int connectionType){
    this.connection = connection;
    this.connectionType = connectionType;

  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    try {
      // start runs on the UI thread before doInBackground; a SocketException is only printed, so
      // the background handshake still runs and any failure there lands in its catch-all.
      connection.start();
    } catch (SocketException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected Boolean doInBackground(Object[] arg0) {
    return connectToDevice();

  }

  private Boolean connectToDevice(){
    try {
      Log.d(TAG, "@initConnectionWithDevice");
      // "1005" is the connection request
      String response[] = connection.performMsgPortCommunication("1005","");
      // Index 1 of the reply echoes the command and index 2 carries its status; an echo that does
      // not match clears the message socket and reports 8003.
      if(response[1].equalsIgnoreCase("1005")){
        // A status other than the three cases publishes nothing, and a null status throws, which
        // the catch below turns into 8003.
        switch (response[2]) {
          case "TRUE":
            publishProgress("8004");
            break;
          case "FALSE":
            response = connection.performDataPortCommunication("1004", FirmwareState.getInstance().password);
            if(response[1].equalsIgnoreCase("1004")){
              String mReponse = response[2];
              switch (connectionType) {
                case 1:
                  // The reply is split on ">>>>", so "A>>>>B" sets deviceType to "B"; a reply
                  // without the separator throws and ends as 8003.
                  String[] p = mReponse.split(">>>>");
                  FirmwareState.getInstance().deviceType=p[1];
                  publishProgress(mReponse);
                  publishProgress("8002");
                  break;
                case 2:
                  // For these two replies only the reply itself is published, without the
                  // follow-up 8002.
                  if ((mReponse.equalsIgnoreCase("0X6023"))||(mReponse.equalsIgnoreCase("0X6024"))) {
                    publishProgress(mReponse);
                  } else {
                    publishProgress(mReponse);
                    publishProgress("8002");
                  }
                  break;
                default:
                  if ((mReponse.equalsIgnoreCase("0X6023"))||(mReponse.equalsIgnoreCase("0X6024"))) {
                    publishProgress(mReponse);
                  } else {
                    connection.keepAliveEnabled = true;
                    //================ To handle Disconnection
                    connection.cancelled=false;
                    connection.mDisconnectTimeOut=0;
                    // Removing pending callbacks first leaves one scheduled keep-alive run, first
                    // due five seconds from now.
                    connection.handler.removeCallbacks(connection.keepAliveRunnable);
                    connection.handler.postDelayed(connection.keepAliveRunnable, 5000L);
                    //================ To handle Disconnection

                    String[] q = mReponse.split(">>>>");
                    FirmwareState.getInstance().deviceType=q[1];
                    FirmwareState.getInstance().source=q[2];

                    publishProgress("8002");

                  }
                  break;
              }
            }
            else {
              connection.commandSocket = null;
              publishProgress("8003");
            }
            break;
          case "BLOCKED":
            publishProgress("8028");
            break;
        }
      }
      else{
        connection.keepAliveEnabled = false;
        connection.messageSocket = null;
        publishProgress("8003");
      }
      Log.d(TAG, "!! CONNECTION_REQ DONE   !! ");
    } catch (Exception e) {
      // Any exception in the handshake, including parse errors, is reported as 8003.
      publishProgress("8003");

      e.printStackTrace();
    }

    // Returns true on every path that returns normally; results reach the caller only through
    // progress messages.
    return true;
  }

  @Override
  protected void onProgressUpdate(String... progress) {
    super.onProgressUpdate(progress);
    // Each publishProgress call carries one value, and that value is forwarded with 1001 as the
    // second argument.
    connection.sendMessage(progress[0],1001);

  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);
  }
}
