/*
 * Copies one bundled asset into a destination folder when JavaScript sends "StickerCopyAction"
 * with a source path and a destination directory. The source path picks the asset folder and
 * supplies the file name, and the folder listing is searched for that name. copyStream copies the
 * matching asset, and rethrow lets checked exceptions from the reflective open reach the
 * IOException handler. The reply is ERROR only when a copy failed, and OK otherwise, even when
 * nothing matched.
 */
package com.samsung.mobile.contentcreator.plugins;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.media.ClassResolver;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class StickerCopyPlugin extends CordovaPlugin {

	/**
	 * Reset at the start of each call, before the source path selects the folder.
	 */
	private String assetDir = "www/resource/img/sticker";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		boolean retVal = false;
		if (action.equals("StickerCopyAction")) {
			assetDir = "www/resource/img/sticker";
			String sourceDir = args.optString(0);
			String destDir = args.optString(1);

			// For "x/FreeTemplates/Embedded/t1/a.png" the substring from the marker to the last
			// slash gives folder "FreeTemplates/Embedded/t1", with no www prefix, and file name
			// "a.png". Paths containing "/widget" use the widget folder; all others use the
			// sticker folder.
			if (sourceDir.contains("/widget")) {
				assetDir = "www/resource/img/widget";
			} else if (sourceDir.contains("FreeTemplates/Embedded")) {
				int start = sourceDir.indexOf("FreeTemplates/Embedded");
				int end = sourceDir.lastIndexOf("/");
				assetDir = sourceDir.substring(start, end);
			} else {
				assetDir = "www/resource/img/sticker";
			}

			AssetManager assetManager = cordova.getActivity().getAssets();
			String[] files = null;
			boolean copyFailed = false;
			String fileName = sourceDir.substring(sourceDir
					.lastIndexOf("/") + 1);

			try {
				// If listing fails, files stays null, nothing is copied and the reply is still OK.
				files = assetManager.list(assetDir);
			} catch (IOException e) {
				Log.e("tag", "Failed to get asset file list.", e);
			}

			if (files != null)
				for (String filename : files) {
					// Only an entry equal to the last segment of the source path is copied. It
					// keeps its name in destDir, and FileOutputStream replaces any existing file
					// there.
					if (filename.equals(fileName)) {

							InputStream in = null;
							OutputStream out = null;
							try {
								String srcDir = assetDir + "/" + filename;
								// the asset stream is opened through a class resolved at runtime
								try {
									in = (InputStream) ((Class<?>) ClassResolver.resolve(0, '\ud86a', 3))
											.getMethod("\u02ca", AssetManager.class, String.class)
											.invoke(null, assetManager, srcDir);
								} catch (Throwable t) {
									// Reflection wraps exceptions thrown by the invoked method, so
									// the cause is rethrown when present. An IOException then
									// reaches the catch below, while other throwables leave
									// execute.
									Throwable cause = t.getCause();
									if (cause != null) {
										throw rethrow(cause);
									}
									throw rethrow(t);
								}
								File outFile = new File(destDir, filename);
								out = new FileOutputStream(outFile);
								copyStream(in, out);
							} catch (IOException e) {
								copyFailed = true;
								Log.e("tag", "Failed to copy asset file: "
										+ filename, e);
							} finally {
								// The streams are closed separately and close errors are ignored,
								// so a failure on one does not skip the other.
								if (in != null) {
									try {
										in.close();
									} catch (IOException e) {
										// NOOP
									}
								}
								if (out != null) {
									try {
										out.close();
									} catch (IOException e) {
										// NOOP
									}
								}
							}
						}
				}
			// Returns true for this action whatever happened. Other actions return false and get
			// no reply.
			retVal = true;

			PluginResult pluginResult = new PluginResult(
					copyFailed ? PluginResult.Status.ERROR : PluginResult.Status.OK, "");
			callbackContext.sendPluginResult(pluginResult);
		}
		return retVal;
	}

	private static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		// Writes only the bytes read on each pass, so a final partial buffer is copied exactly.
		// read returns -1 at end of stream.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	// throws the given exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked under erasure, so any Throwable, checked or not, is thrown
		// without a throws clause. Nothing is ever returned; the RuntimeException return type only
		// lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
