/*
 * Downloads the firmware image at FirmwareState.downloadUrl into a folder in external storage
 * chosen by player type. It reports progress and a final code to a Cordova callback that stays
 * open for further results. doInBackground checks free space and streams the body in 2 KB chunks,
 * publishing percentages that onProgressUpdate halves into "pct>>>>downloaded/total" messages. A
 * watchdog runnable on a Handler is re-armed after each chunk; if it fires while downloading, it
 * cancels the task and sends 8012. Success saves the file path in preferences, and setting
 * FirmwareState.cancelled stops the loop and deletes the partial file.
 */
package app.media;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class FirmwareDownloadTask extends AsyncTask<Object, Integer,String> {

  private static final String TAG = FirmwareDownloadTask.class.getSimpleName();

  private CallbackContext callback;
  /**
   * new Handler() binds to the Looper of the thread that constructs the task, so the watchdog runs
   * there and construction needs a thread with a Looper.
   */
  private Handler handler = new Handler();
  private int progress;
  private FirmwareDownloadTask self;
  private FirmwareState firmwareState;
  private SharedPreferences preferences;
  private Runnable timeoutRunnable;
  private boolean downloading;
  private String downloadedSize = "";
  private String totalSize = "";

  public FirmwareDownloadTask(SharedPreferences preferences, CallbackContext callback)
  {
    // Watchdog: it acts only while downloading is true; cancel(true) interrupts the background
    // thread, and AsyncTask then skips onPostExecute, so 8012 is sent here instead.
    this.timeoutRunnable = new Runnable() {
      @Override
      public void run() {
        if(downloading){
          if(self != null){
            self.cancel(true);
          }

          if(callback!=null){
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,"8012");
            pluginResult.setKeepCallback(true); // keep callback
            callback.sendPluginResult(pluginResult);
          }

        }
      }
    };

    this.preferences = preferences;
    this.callback = callback;
    this.firmwareState = FirmwareState.getInstance();
    // Kept so the anonymous watchdog can cancel the enclosing task.
    this.self = this;
    this.downloading = false;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected String doInBackground(Object[] urls) {
    return downloadFirmware();
  }

  private String downloadFirmware() {
    String responseCode;
    try {
      responseCode = downloadFile(firmwareState.downloadUrl);
    } catch (Exception e) {
      // Catches unchecked exceptions escaping downloadFile, so the caller still gets a code.
      responseCode = "8012";
      e.printStackTrace();
    }
    return responseCode;
  }

  private String downloadFile(String urlString) {
    int count;
    long currentBinarySpace;
    long tabAvailableSpace;
    OutputStream output = null;
    InputStream input = null;
    // Stays 8012 unless the transfer completes and passes the size check.
    String responseCode = "8012";
    try {
      URL url = new URL(urlString);
      final File file;
      URLConnection connection = url.openConnection();
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(10000);
      connection.connect();
      // Set after connecting, so the watchdog, first posted after the first chunk, can only act
      // once data is flowing.
      downloading = true;

      // this will be useful so that you can show a typical 0-100% progress
      // bar
      currentBinarySpace = connection.getContentLength();

      // check for enough free space before downloading the firmware
      tabAvailableSpace = StorageUtils.getAvailableExternalBytes();
      Log.d(TAG, "TabAvailableSpace: "+
              tabAvailableSpace+", currentBinarySpace: "+currentBinarySpace);
      // Equality counts as too little space: 100 MB free for a 100 MB image returns 8024.
      if( tabAvailableSpace <= currentBinarySpace ) {
        Log.e(TAG,"Tablet Device have not enough space");
        if (connection instanceof HttpURLConnection) {
          ((HttpURLConnection) connection).disconnect();
        }
        return "8024";
      }

      // download the file
      input = new BufferedInputStream(connection.getInputStream(), 10 * 1024);
      // Player types 1 to 6 pick the folder, and 4 to 6 also switch the file suffix; protocolType
      // "P" and version "1.2" under type 1 give "P_1.2_upgrade.msd". Any other type throws and
      // ends as 8012.
      switch (firmwareState.playerType) {
      case 1:
        file = new File(StorageUtils.getExternalStoragePath(), ".ETabletAuthor/RMD/Firmware//" + firmwareState.protocolType +"_"+ firmwareState.version +"_upgrade.msd");
        break;
      case 2:
        file = new File(StorageUtils.getExternalStoragePath(), ".ETabletAuthor/RHE/Firmware//" + firmwareState.protocolType +"_"+ firmwareState.version +"_upgrade.msd");
        break;
      case 3:
        file = new File(StorageUtils.getExternalStoragePath(), ".ETabletAuthor/RHE_STRETCH/Firmware//" + firmwareState.protocolType +"_"+ firmwareState.version +"_upgrade.msd");
        break;
      case 4:
        file = new File(StorageUtils.getExternalStoragePath(), ".ETabletAuthor/TIZEN/Firmware//" + firmwareState.protocolType +"_"+ firmwareState.version +"_swuimage.bem");
        break;
      case 5:
        file = new File(StorageUtils.getExternalStoragePath(), ".ETabletAuthor/TIZEN_S5/Firmware//" + firmwareState.protocolType +"_"+ firmwareState.version +"_swuimage.bem");
        break;
      case 6:
        file = new File(StorageUtils.getExternalStoragePath(), ".ETabletAuthor/TIZEN_S6/Firmware//" + firmwareState.protocolType +"_"+ firmwareState.version +"_swuimage.bem");
        break;
      default:
        throw new IOException("Not a valid player type: " + firmwareState.playerType);
      }

      /** Filepath **/
      String filepath = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - file.getName().length());
      if (!file.exists()) {
        StorageUtils.createDirectories(filepath);
      }

      // An existing file at this path is truncated and overwritten.
      output = new FileOutputStream(file);

      byte data[] = new byte[2048];

      long total = 0;

      totalSize = StorageUtils.formatFileSize(currentBinarySpace);
      // cancelled is checked after every read, so a cancel takes effect within one chunk.
      while ((count = input.read(data)) != -1 && firmwareState.cancelled == false
          ) {
        total += count;
        if (currentBinarySpace > 0) {
          // The product is computed in long before dividing, so large files do not overflow;
          // 512000 of 1024000 bytes gives 50.
          publishProgress((int) (total * 100 / currentBinarySpace));
        }
        output.write(data, 0, count);
        downloadedSize = StorageUtils.formatFileSize(total);

        Log.d(TAG , "Downloaded: " + total + " Bytes"+
                "mProgressLength: " + downloadedSize);
        Log.d(TAG, "File: " + file.getAbsolutePath());
        handler.removeCallbacks(timeoutRunnable);
        // Re-arming after each chunk means the watchdog fires only after 10 seconds with no chunk
        // written.
        handler.postDelayed(timeoutRunnable, 10000L);
      }
      // Cleared before the result is decided, so a watchdog still pending becomes a no-op.
      downloading = false;
      if(firmwareState.cancelled == true) {
        responseCode = "8012";
        if(file.exists()){
          boolean deleted = file.delete();
          Log.d(TAG, String.valueOf(deleted));
        }
      } else {
        // Complete when the length was unknown or the byte count matches exactly; a short transfer
        // returns 8012.
        if(currentBinarySpace < 0 || total == currentBinarySpace) {
          Log.d(TAG, "@@@@@ Download Success @@@@@@");
          responseCode = "8011";
          StorageUtils.saveFirmwarePath(preferences, file.getAbsolutePath());
        }
        else {
          responseCode = "8012";
        }
      }

      // Reached only on the normal path; the finally block closes both streams either way.
      output.flush();

    } catch (IOException e) {
      responseCode = "8012";
      e.printStackTrace();
    } finally {
      if (output != null) {
        try {
          output.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return responseCode;
  }

  @Override
  protected void onProgressUpdate(Integer... receivedProgress) {
    // Only changed percentages are forwarded, and they are halved, so 73 becomes 36 and a full
    // download reports 50.
    if (progress != receivedProgress[0]) {
      Log.d(TAG , "Progress Value: " + progress);
      progress = receivedProgress[0];
      // Call back
      int download = progress/2;
      if (download <= 50) {

        String message = download + ">>>>" + downloadedSize + "/" + totalSize;
        reportProgress(message);
      }
    }
  }

  /*
   * Called on the UI thread after the background computation finishes. The
   * result of the background computation is passed to this method
   */
  protected void onPostExecute(String responseCode) {
    // Not called after cancel(true), so a watchdog cancel sends only the watchdog's 8012.
    reportProgress(responseCode);
  }

  private void reportProgress(String responseCode){
    if(callback != null){
      PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,responseCode);
      // Keeping the callback lets the same Cordova callback receive every progress message and the
      // final code.
      pluginResult.setKeepCallback(true); // keep callback
      callback.sendPluginResult(pluginResult);
    }
  }

}
