package com.samsung.player.element.image.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.media.IoUtils;
import app.media.PreviewLog;

/**
 * Image file helpers.
 */
public final class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * Writes the bitmap to the path as JPEG, creating the parent folders first. A failed write is
	 * logged.
	 */
	public static void saveImage(Bitmap bitmap, String filePath) {
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			PreviewLog.logPreview(e);
		} finally {
			IoUtils.closeQuietly(out);
		}
	}
}
