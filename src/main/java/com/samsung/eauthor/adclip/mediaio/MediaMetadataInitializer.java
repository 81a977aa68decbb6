/*
 * Holds one process-wide MediaMetadataRetriever. Only the first getInstance call creates it and
 * sets its data source; later calls return the same object and ignore filePath, so callers must
 * set the source themselves.
 */
package com.samsung.eauthor.adclip.mediaio;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

public class MediaMetadataInitializer {
	private MediaFormat mOutputFormat;
	private MediaFormat mInputFormat;
	private String mime = null;
	private static MediaMetadataRetriever retriver;

	private static final String TAG = MediaMetadataInitializer.class
			.getSimpleName();

	private MediaMetadataInitializer() {
	}

	synchronized public static MediaMetadataRetriever getInstance(
			String filePath) {
		if (retriver == null) {
			retriver = new MediaMetadataRetriever();
			retriver.setDataSource(filePath);
		}
		return retriver;
	}

}
