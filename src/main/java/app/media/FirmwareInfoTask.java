/*
 * Asks an update server whether newer firmware exists for a product and reports a status code
 * through a Cordova callback. doInBackground posts a form-encoded query and parses the reply's
 * '&'-separated fields by fixed position. When the reply describes an update, it first sends the
 * version string. It then stores the URL, size, version, product id and protocol type in
 * FirmwareState for the download step. Finally it compares them with the current version and any
 * saved download. sendResult gates every message and drops it once FirmwareState.cancelled is set.
 */
package app.media;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class FirmwareInfoTask extends AsyncTask<Object, String, String> {

  private static final String TAG = FirmwareInfoTask.class.getSimpleName();

  private SharedPreferences preferences;
  private CallbackContext callback;
  private FirmwareState state;

  private String currentVersion;
  private String productId;
  private String protocolType;

  public FirmwareInfoTask(SharedPreferences preferences,
                          CallbackContext callback,
                          String currentVersion,
                          String productId,
                          String protocolType)
  {
    Log.d(TAG, "@GetFimrwareInfoTask");
    this.preferences = preferences;
    this.callback = callback;
    this.currentVersion = currentVersion;
    this.productId = productId;
    this.protocolType = protocolType;
    this.state = FirmwareState.getInstance();
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected String doInBackground(Object[] urls) {
    return checkForUpdate();
  }

  private String checkForUpdate(){
    String status;
    try {
      String mServerResponse = requestServerResponse();
      Log.e(TAG, "mServerResponse : " + mServerResponse);
      final String KEY_ERROR_MESSAGE = "ERRMSG=";

      // A null or empty reply gives 8012.
      if(mServerResponse != null && mServerResponse.length()>0){
        String[] mParams = mServerResponse.split("&");
        // Field 4 must start with "ERRMSG="; "ERRMSG=" alone leaves an empty message and falls
        // through to parsing. A reply with fewer than five fields throws and ends as 8012.
        String errorMessage = mParams[4].replace(KEY_ERROR_MESSAGE,"");
        if(errorMessage != null && (errorMessage.equalsIgnoreCase("Updated version data not found."))){
          status = "8014";
        } else if(errorMessage != null && errorMessage.length()>1) {
          status = "8013";
        } else {
          // Fields 5, 6 and 8 are read as the text after their key's '=', and field 7 is skipped.
          String version =  mParams[5].split("=")[1].trim();
          String downloadUrl =  mParams[6].split("=")[1];
          String size = mParams[8].split("=")[1];

          // The version is sent directly from the background thread, ahead of the final status
          // from onPostExecute.
          sendResult(version);

          // Parsed before any state is written, so a non-numeric size throws, ends as 8012, and
          // leaves FirmwareState unchanged.
          long fileSize = Long.parseLong(size);

          state.downloadUrl = downloadUrl;
          state.fileSize = fileSize;
          state.version = version;
          state.productId = productId;
          state.protocolType = protocolType;

          // Versions are compared case-insensitively, so "v2" and "V2" count as equal.
          if (version.equalsIgnoreCase(currentVersion)){
            status = "8014";
            Log.e(TAG, "NO_NEW_FIRMWARE_UPDATE_AVAILABLE");
          } else{
            String filePath = StorageUtils.getFirmwarePath(preferences).trim();
            File firmwareFile = new File(filePath);

            // A saved file counts as already downloaded only if it exists, holds at least fileSize
            // bytes and has the version in its path; version "2.1" matches
            // ".../P_2.1_upgrade.msd".
            if(firmwareFile.exists() && fileSize <= firmwareFile.length() && filePath.contains(version)){
              status = "8017";
              Log.e(TAG, "FIRMWARE_ALREADY_DOWNLOADED");
            } else {
              status = "8016";
              Log.e(TAG, "NEW_FIRMWARE_UPDATE_FOUND");
            }
          }
        }
      } else {
        status = "8012";
        Log.e(TAG, "FIRMWARE_DOWNLOAD_FAIL");
      }
    }
    catch(Exception e){
      status = "8012";
      e.printStackTrace();
      Log.e(TAG, "FIRMWARE_DOWNLOAD_FAIL");
    }

    return status;
  }

  /*
   * Called on the UI thread after the background computation finishes. The
   * result of the background computation is passed to this method
   */
  protected void onPostExecute(String status) {
    // The final status also goes through sendResult, so nothing is sent after a cancel.
    sendResult(status);
  }

  /*
   * Called on the UI thread after a call to publishProgress. The arguments
   * supplied to publishProgress are received by this method.
   */
  protected void onProgressUpdate(String... values) {
    String status = values[0];

    sendResult(status);
  }

  private String requestServerResponse() throws IOException {
    String method = "POST";
    String encodeType = "application/x-www-form-urlencoded; charset=UTF-8";

    // The body is key=value pairs joined by '&', for example "RQTCMD=CKUP&RQTVSN=1.0&...&PROTYP="
    // followed by the protocol type.
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("RQTCMD=");
    stringBuilder.append("CKUP");
    stringBuilder.append("&");
    stringBuilder.append("RQTVSN=");//REQUEST_VERSION
    stringBuilder.append("1.0");
    stringBuilder.append("&");
    stringBuilder.append("LICKEY=");//Authentication KEY
    stringBuilder.append("000000-000000-000000-0000");
    stringBuilder.append("&");
    stringBuilder.append("PRODID=");//Product Code
    stringBuilder.append(productId);
    stringBuilder.append("&");
    stringBuilder.append("VERSION=");//currentVersion
    stringBuilder.append(currentVersion);
    stringBuilder.append("&");
    stringBuilder.append("PROTYP=");//Protocol Type
    stringBuilder.append(protocolType);
    String urlString = stringBuilder.toString();

	// The marker file decides only which default server applies when the update.server property is
	// unset.
	boolean isTest = new File(StorageUtils.getExternalStoragePath(),".ETabletAuthor/config_ims.txt").exists();
	
	// The setting update.server points the check at another server, e.g. one on this machine.
	URL url;
	if(isTest){
		url = new URL(System.getProperty("update.server", "http://test.update-gateway.example:99/lms/ag/SVCGW"));
		Log.e(TAG,"Applying test URL: " + url);
	}else{
		url = new URL(System.getProperty("update.server", "http://v3.update-gateway.example/lms/ag/SVCGW"));
	}

    HttpURLConnection connection = (HttpURLConnection) url
        .openConnection();

    // A connect or read timeout raises SocketTimeoutException, an IOException that checkForUpdate
    // turns into 8012.
    connection.setConnectTimeout(5000);
    connection.setReadTimeout(10000);
    connection.setRequestMethod(method);

    connection.setRequestProperty("User-Agent",
        "SLM C SDK");
    connection.setRequestProperty("Content-Type", encodeType);
    String urlParameters = urlString;
    Log.e(TAG, "Final SLM Url: " + urlParameters);
    // Send post request
    connection.setDoOutput(true);
    DataOutputStream wr = null;
    try {
      wr = new DataOutputStream(connection.getOutputStream());
      wr.writeBytes(urlParameters);
      wr.flush();
      wr.close();
    } catch (Exception e) {
      e.printStackTrace();
      throw new IOException(e);
    } finally {
      if (wr != null) {
        wr.close();
      }
    }

    // The status code is only logged; for 4xx and 5xx codes, HttpURLConnection.getInputStream
    // throws, and that error is rethrown as IOException.
    int responseCode = connection.getResponseCode();

    System.out
        .println("\nSending 'POST' request to URL : "
            + "http://v3.update-gateway.example/lms/ag/SVCGW");
    System.out.println("Post parameters : " + urlParameters);
    System.out.println("Response Code : " + responseCode);

    BufferedReader in = null;
    StringBuffer response = null;
    try {
      in = new BufferedReader(new InputStreamReader(
          connection.getInputStream(), Charset.forName("UTF-8")));
      response = new StringBuffer();
      String inputLine;
      // readLine drops line breaks, so a multi-line reply is joined into one string before it is
      // split on '&'.
      while ((inputLine = in.readLine()) != null) {
        response.append(inputLine);
      }
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
      throw new IOException(e);
    } finally {
      if (in != null) {
        in.close();
      }
    }

    return response.toString();
  }

  private void sendResult(String status){
    // Results are dropped once FirmwareState.cancelled is set; otherwise the callback is kept open
    // for the next message.
    if(callback != null && !state.cancelled){
      PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, status);
      pluginResult.setKeepCallback(true); // keep callback
      callback.sendPluginResult(pluginResult);
    }
  }

}
