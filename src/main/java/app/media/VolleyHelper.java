/*
 * Combines a plain holder of media fields with a static factory for a started Volley RequestQueue.
 * The one-argument constructor rejects a null path, and the no-argument constructor leaves every
 * field at its default. The queue caches responses on disk in a volley folder under the app's
 * cache directory.
 */
package app.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.io.File;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;

public final class VolleyHelper {

  public int cursorPosition;
  public long duration;
  public long mediaId;
  public String thumbPath;
  public int height;
  public String fileType;
  public String fileName;
  public int width;
  public String mediaPath;


  public VolleyHelper() {
  }

  public VolleyHelper(String mediaPath) {
    super();

    if (mediaPath == null) {
      throw new IllegalArgumentException("media path cannot be null");
    }

    this.mediaPath = mediaPath;
  }



  /**
   * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
   *
   * @param context A {@link android.content.Context} to use for creating the cache dir.
   * @return A started {@link RequestQueue} instance.
   */
  public static RequestQueue newRequestQueue(Context context) {
    final File cacheDir = new File(context.getCacheDir(), "volley");
    String userAgent = "volley/0";

    try {
      final String s = context.getPackageName();
      final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(s, 0);
      // The user agent becomes the package name, a slash and the version code; a versionCode of 12
      // gives packageName/12. If the package lookup fails, the default volley/0 is kept.
      userAgent = new StringBuilder().append(s).append("/").append(packageInfo.versionCode).toString();
    } catch (PackageManager.NameNotFoundException e) {
    }

    // SDK 9 and later use the HttpURLConnection stack, so the user agent is applied only on older
    // devices through AndroidHttpClient.
    final HttpStack httpStack = Build.VERSION.SDK_INT >= 9 ?
                               new HttpUrlConnectionStack() :
                               new HttpClientStack(AndroidHttpClient.newInstance(userAgent));

    final BasicNetwork network = new BasicNetwork(httpStack);
    final RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
    // start launches the cache and network dispatcher threads, so the returned queue can accept
    // requests right away.
    queue.start();

    return queue;
  }

}
