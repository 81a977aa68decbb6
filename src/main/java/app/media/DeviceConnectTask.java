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
      String response[] = connection.request("1005","");
      if(response[1].equalsIgnoreCase("1005")){
        switch (response[2]) {
          case "TRUE":
            publishProgress("8004");
            break;
          case "FALSE":
            response = connection.requestFor("1004", FirmwareState.getInstance().deviceId);
            if(response[1].equalsIgnoreCase("1004")){
              String mReponse = response[2];
              switch (connectionType) {
                case 1:
                  String[] p = mReponse.split(">>>>");
                  FirmwareState.getInstance().modelName=p[1];
                  publishProgress(mReponse);
                  publishProgress("8002");
                  break;
                case 2:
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
                    connection.disconnectCount=0;
                    connection.handler.removeCallbacks(connection.keepAliveRunnable);
                    connection.handler.postDelayed(connection.keepAliveRunnable, 5000L);
                    //================ To handle Disconnection

                    String[] q = mReponse.split(">>>>");
                    FirmwareState.getInstance().modelName=q[1];
                    FirmwareState.getInstance().checksum=q[2];

                    publishProgress("8002");

                  }
                  break;
              }
            }
            else {
              connection.socket = null;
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
        connection.pendingSocket = null;
        publishProgress("8003");
      }
      Log.d(TAG, "!! CONNECTION_REQ DONE   !! ");
    } catch (Exception e) {
      publishProgress("8003");

      e.printStackTrace();
    }

    return true;
  }

  @Override
  protected void onProgressUpdate(String... progress) {
    super.onProgressUpdate(progress);
    connection.sendMessage(progress[0],1001);

  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);
  }
}
