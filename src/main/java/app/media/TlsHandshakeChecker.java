/*
 * Tests whether a TLS handshake with a host on port 58443 succeeds, and reports the outcome to a
 * Cordova callback as the code 8029 for success or 8030 for failure. The constructor schedules a
 * timeout on a Handler and starts a background AsyncTask. If the timeout fires first, it sends
 * 8030 and cancels the task. If the task finishes first, its completion removes the timeout. The
 * handshake flag is written by the background thread and read by the timeout runnable.
 */
package app.media;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

import java.io.IOException;

import javax.net.ssl.SSLSocket;

public class TlsHandshakeChecker {

  private String logTag = TlsHandshakeChecker.class.getSimpleName();
  private int socketTimeoutMs = 6000;
  private int handshakeTimeoutMs = 10000;
  private HandshakeTask handshakeTask;

  private Context context;
  private boolean handshakeOk;
  private CallbackContext callback;
  /**
   * Bound to the looper of the thread that constructs this object, so construction needs a thread
   * with a looper, such as the main thread.
   */
  private Handler handler = new Handler();

  private Runnable timeoutRunnable = new Runnable() {
    @Override
    public final void run() {
      if (callback != null) {
        // A handshake that has already succeeded suppresses the timeout result.
        if (!handshakeOk) {
          handler.removeCallbacks(timeoutRunnable);
          callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, "8030"));
          if (handshakeTask != null) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the callback
            // receives only this timeout code.
            handshakeTask.cancel(true);
          }
        }
      }
    }
  };

  public TlsHandshakeChecker(String url, Context context, CallbackContext callback) {
    super();
    this.context = context;
    this.callback = callback;
    handler.removeCallbacks(timeoutRunnable);
    // The ten-second timeout is scheduled before the task starts, so a stalled connection still
    // produces a result.
    handler.postDelayed(timeoutRunnable, handshakeTimeoutMs);
    handshakeTask = new HandshakeTask(url);
    // The thread pool executor lets this check run alongside other AsyncTasks instead of queuing
    // behind them on the serial executor.
    handshakeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  private boolean isHandshakePossible(String testUrl) {
    SSLSocket sslSocket = null;
    try {
      Log.d(logTag, "@isHandShakingPossible ");
      handshakeOk = false;
      final TlsSocketFactory socketFactory = new TlsSocketFactory(context);
      sslSocket = socketFactory.createTlsSocket(testUrl, 58443);
      if (sslSocket != null) {
        // Reads on the socket, including those during the handshake, give up after six seconds.
        sslSocket.setSoTimeout(socketTimeoutMs);
        sslSocket.setUseClientMode(true);
        sslSocket.startHandshake();
        handshakeOk = true;
      }
    } catch (Exception e) {
      // Any failure counts as no handshake, including rejection by the factory's trust managers.
      handshakeOk = false;
      Log.e(logTag, new StringBuilder("Non TLS: ").append(e.getMessage()).toString());
    } finally {
      try {
        if (sslSocket != null) {
          sslSocket.close();
        }
      } catch (final IOException e) {
        Log.e(logTag, new StringBuilder("isHandShakingPossible: ").append(e.getMessage()).toString());
      }
    }
    return handshakeOk;
  }

  final class HandshakeTask extends AsyncTask {

    private String host;

    @Override
    protected final Object doInBackground(Object[] objects) {
      return isHandshakePossible(host);
    }

    @Override
    protected final void onPostExecute(Object resultO) {
      // doInBackground returns an autoboxed boolean, so this value is a non-null Boolean.
      Boolean result = (Boolean) resultO;
      super.onPostExecute(result);
      Log.d(logTag, "@onPostExecute - TLS Handshaking  ".concat(String.valueOf(result)));

      if (result) {
        if (callback != null) {
          callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, "8029"));
        }
      } else {
        if (callback != null) {
          callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, "8030"));
        }
      }
      // Removing the pending timeout after reporting keeps a second result from being sent.
      handler.removeCallbacks(timeoutRunnable);
    }

    HandshakeTask(String host) {
      super();
      this.host = host;
    }

  }
}
