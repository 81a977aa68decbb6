/*
 * Downloads a file named by a spec string of URL and destination directory into external storage
 * on an AsyncTask, sending numeric status strings and percent progress to a Cordova callback that
 * stays open for repeated results. doInBackground runs performDownload, which splits the spec and
 * calls downloadFile; onProgressUpdate forwards changed percentages; onPostExecute sends the final
 * code and, when it is 8019, unzips the file on a new thread and sends 8021 or 8022. A shared
 * FirmwareState flag stops the copy loop and silences sendResult. A Handler-posted runnable
 * cancels the task and closes both streams if no chunk arrives for ten seconds while downloading.
 */
package app.media;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class DesignElementsDownloadTask extends AsyncTask {
	static final String tag =
			DesignElementsDownloadTask.class.getSimpleName();
	private FirmwareState state;
	/**
	 * Set to this task in the constructor; the timeout runnable and downloadFile cancel the task
	 * through it.
	 */
	private DesignElementsDownloadTask self;
	private CallbackContext callback;
	private String downloadSpec;
	/**
	 * Set by downloadFile just before writing, and read later by the extraction thread in
	 * onPostExecute.
	 */
	File targetFile;
	/**
	 * Parent directory of targetFile with a trailing separator; the archive is extracted into it.
	 */
	String absolutePath;

	/**
	 * Becomes true once a 200 response is received and false after the copy loop; the timeout
	 * runnable acts only while it is true.
	 */
	private boolean downloading = false;
	private InputStream inputStream;
	private OutputStream outputStream;
	private Handler timeoutHandler = new Handler();

	private Runnable timeoutRunnable = new Runnable() {
		@Override public void run() {
			if (downloading) {
				if (self!= null) {
					self.cancel(true);
					IoUtils.closeQuietly(inputStream);
					IoUtils.closeQuietly(outputStream);
				}
			}
		}
	};

	@Override
	protected Object doInBackground(Object[] params) {
		return performDownload();
	}

	/**
	 * Starts at 0, so a first update of 0% is not sent.
	 */
	private int lastProgress;

	@Override
	protected void onPostExecute(Object result) {
		final String response = (String)result;
		sendResult(response);
		if (response.equalsIgnoreCase("8019")) {
			Thread t = new Thread(new Runnable() {
				@Override public void run() {
					String strRet = "8021";
					InputStream inputStream = null;
					try {
						// A missing file or any extraction exception gives 8022; the archive is
						// deleted only after extract returns normally.
						inputStream = new FileInputStream(DesignElementsDownloadTask.this.targetFile);
						ZipExtractor extractor = new ZipExtractor("", absolutePath, inputStream);
						extractor.extract();
						if (targetFile.exists()) {
							boolean isDeleted = targetFile.delete();
							Log.d(tag, String.valueOf(isDeleted));
						}
					} catch(FileNotFoundException ffe) {
						ffe.printStackTrace();
						strRet = "8022";
					} catch(Exception e) {
						e.printStackTrace();
						strRet = "8022";
					} finally {
						try {
							if (inputStream!=null)
								inputStream.close();
						} catch(IOException io) {
							io.printStackTrace();
						}
					}
					// Sent from the worker thread; sendResult still drops it if the shared state
					// is cancelled.
					sendResult(strRet);
				}
			});
			t.start();
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		Log.d(tag, "@doInBackground()");
		// Only a change is sent; e.g. two chunks that both leave the download at 41% send a single
		// message.
		if (lastProgress != ((Integer[])values)[0])  {
			lastProgress = ((Integer[])values)[0];
			sendResult(String.valueOf(lastProgress));
		}
	}

	public DesignElementsDownloadTask(CallbackContext callback, String url) {
		Log.d(tag, "@DesignElementsDownloadTask()");
		this.callback = callback;
		downloadSpec = url;
		state = FirmwareState.getInstance();
		self = this;
		downloading = false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	private String performDownload() {
		Log.d(tag, "@doInBackground()");
		String strResult = null;
		String url = null;
		String destinationPath = null;
		try {
			// The spec holds the URL and the destination directory, separated by ">>>>"; without
			// the separator the download fails.
			strResult = "8020";
			if (downloadSpec!=null && downloadSpec.contains(">>>>")) {
				// Segments after the second are ignored.
				String[] spec = downloadSpec.split(">>>>");
				// A spec ending in the separator, e.g. "u>>>>", splits to one element, so spec[1]
				// throws and the catch returns 8020.
				url = spec[0];
				destinationPath = spec[1];
				strResult = downloadFile(url, destinationPath);
			}
		} catch(Exception e) {
			strResult = "8020";
			e.printStackTrace();
		}
		return strResult;
	}

	@Override
	protected void onCancelled() {
		String tname = Thread.currentThread().getName();
		String msg = "Async Task exiting onCancelled() @thread-name = ".concat(tname);
		Log.d(tag, msg);
		super.onCancelled();
		sendResult("8020");
	}

	private String downloadFile(String url, String destinationPath) throws IOException {
		Log.d(tag, "@startDownload()");
		URL u = new URL(url);
		String fileName = u.getFile();
		// getFile keeps the query, so /files/pack.zip?x=1 gives the name pack.zip?x=1.
		fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
		Log.d(tag, "Trying to open connection to download..: " + u.getPath());
		HttpURLConnection conn = (HttpURLConnection)u.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		int responseCode = conn.getResponseCode();
		String successFlag = "8019";
		// Only one redirect is followed; a second redirect response fails the 200 check below.
		if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
				|| responseCode == HttpURLConnection.HTTP_MOVED_PERM
				|| responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
			String newUrl = conn.getHeaderField("Location");
			conn.disconnect();
			u = new URL(newUrl);
			conn = (HttpURLConnection)u.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			responseCode = conn.getResponseCode();
		}
		if (responseCode != HttpURLConnection.HTTP_OK) {
			successFlag = "8020";
			if (self!=null)
				self.cancel(true);
		} else {
			conn.connect();
			downloading = true;
			// This is -1 when the length is unknown; the space check then compares against -2 and
			// passes, and no progress is published.
			long total = conn.getContentLength();
			// Free space must exceed twice the download size
			if (StorageUtils.getAvailableExternalBytes() <= total << 1) {
				successFlag = "8024";
			} else {
				File baseDir = new File(StorageUtils.getExternalStoragePath(), ".");
				targetFile = new File(StorageUtils.getExternalStoragePath(), destinationPath+"/"+fileName);
				// Canonical paths resolve "..", so a destination such as ../x lands outside the
				// base and the thrown IOException makes performDownload return 8020.
				if (!isInsideDirectory(baseDir, targetFile)) {
					throw new IOException("Destination is outside the storage directory");
				}
				// The body is read from conn, the connection to the final URL.
				inputStream = new BufferedInputStream(conn.getInputStream(), 10240);
				absolutePath = targetFile.getAbsolutePath();
				// Strips the file name, e.g. /sd/dir/pack.zip becomes /sd/dir/.
				absolutePath = absolutePath.substring(0, absolutePath.length() - targetFile.getName().length());
				if (targetFile.exists()) {
					StorageUtils.deleteRecursively(targetFile);
				}
				try {
					StorageUtils.createDirectories(absolutePath);
					outputStream = new FileOutputStream(targetFile);
					int count2;
					boolean isDeleted;
					byte data[] = new byte[2048];
					long progress = 0;
					while ((count2 = inputStream.read(data)) != -1) {
						// Checked after each read, so the chunk just read is not written.
						if (state.cancelled) {
							break;
						}
						progress += count2;
						if (total > 0)
							publishProgress(new Integer[]{(int) ((progress * 100) / total)});
						outputStream.write(data, 0, count2);
						timeoutHandler.removeCallbacks(timeoutRunnable);
						// Re-arms the ten-second timeout after each chunk, so it fires only when
						// reads stall.
						timeoutHandler.postDelayed(timeoutRunnable, 10000);
					}
					downloading = false;
					if (state.cancelled) {
						successFlag = "8020";
						if (targetFile.exists()) {
							isDeleted = targetFile.delete();
							Log.d(tag, String.valueOf(isDeleted));
						}
					}
				} catch(IOException io) {
					// Also reached when the timeout runnable closes the streams under a blocked
					// read.
					timeoutHandler.removeCallbacks(timeoutRunnable);
					if (self!=null)
						self.cancel(true);
					successFlag = "8020";
					io.printStackTrace();
				} finally {
					try {
						if (outputStream!=null) {
							outputStream.flush();
							IoUtils.closeQuietly(outputStream);
						}
						if (inputStream!=null) {
							IoUtils.closeQuietly(inputStream);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				timeoutHandler.removeCallbacks(timeoutRunnable);
			}
		}
		conn.disconnect();
		return successFlag;
	}

	/**
	 * A separator is appended so that base /sd/a does not accept /sd/ab/f.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Sends nothing without a callback or once the shared state is cancelled; keepCallback lets
	 * the same callback take every progress and result message.
	 */
	final void sendResult(String strCode) {
		if (callback!=null) {
			if (state.cancelled)
				return;
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, strCode);
			pluginResult.setKeepCallback(true);
			callback.sendPluginResult(pluginResult);
		}
	}
}
