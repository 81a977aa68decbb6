/*
 * Keeps one shared instance holding the current activity, its application context and the path of
 * the capture file, which callers set.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Holds the activity and the file of the current camera capture.
 */
public final class VideoCaptureHelper {

	public static final String TAG = VideoCaptureHelper.class.getSimpleName();

	private static VideoCaptureHelper instance;

	public Activity activity;
	public Context context;
	public String filePath;

	private VideoCaptureHelper(Activity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}

	/**
	 * Later calls replace only the activity; context stays the first activity's application
	 * context.
	 */
	public static synchronized VideoCaptureHelper getInstance(Activity activity) {
		if (instance == null) {
			instance = new VideoCaptureHelper(activity);
		} else {
			instance.activity = activity;
		}
		return instance;
	}

	public File getStorageDir() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// The mkdirs result is ignored; it is also false when the folder already exists.
		dir.mkdirs();
		return dir;
	}
}
