/*
 * Reads a file's duration, width and height through MediaMetadataRetriever, and its frame rate
 * through MediaExtractor with a decode-based fallback. The three metadata getters share a
 * one-entry cache. The retriever is the single instance from MediaMetadataInitializer, repointed
 * with setDataSource whenever the path changes. Each getter returns 0 when the summarizer cancel
 * flag is set or when anything throws, for example when a missing key's null value makes the parse
 * fail.
 */
package com.samsung.eauthor.adclip.mediaio;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.samsung.eauthor.adclip.fxengine.NativeFXEngine;

public class SCCMediaMetadataRetriever {

	private static final String TAG = SCCMediaMetadataRetriever.class
			.getSimpleName();
	/**
	 * The path the shared retriever was last pointed at; a call with the same path skips
	 * setDataSource.
	 */
	private static String sLastFilePath = "";
	private static MediaMetadataRetriever sLastRetriever;

	static public long GetMediaDuration(String videoPath) {
		long nDuration = 0;
		Log.i(TAG, "GetMediaDuration, filePath : " + videoPath);
		try {
			if (NativeFXEngine.isSummarizerCancel) {
				Log.i(TAG,
						"SRI-D :: GetMediaDuration() : isSummarizerCancel="
								+ NativeFXEngine.isSummarizerCancel);
			} else if (sLastFilePath.equals(videoPath)) {
				// Reuses the retriever already set to this file; METADATA_KEY_DURATION is in
				// milliseconds.
				nDuration = Long.parseLong(sLastRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			} else {
				MediaMetadataRetriever retriever = MediaMetadataInitializer
						.getInstance(videoPath);
				retriever.setDataSource(videoPath);
				nDuration = Long
						.parseLong(retriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

				sLastFilePath = videoPath;
				sLastRetriever = retriever;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nDuration;
	}

	public static int GetMediaWidth(String videoPath) {
		int nWidth = 0;
		Log.i(TAG, "GetMediaWidth, filePath : " + videoPath);

		try {
			if (NativeFXEngine.isSummarizerCancel) {
				Log.i(TAG,
						"SRI-D :: GetMediaWidth() : isSummarizerCancel="
								+ NativeFXEngine.isSummarizerCancel);
			} else if (sLastFilePath.equals(videoPath)) {
				nWidth = Integer.parseInt(sLastRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			} else {
				MediaMetadataRetriever retriever = MediaMetadataInitializer
						.getInstance(videoPath);
				retriever.setDataSource(videoPath);

				nWidth = Integer
						.parseInt(retriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

				sLastFilePath = videoPath;
				sLastRetriever = retriever;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nWidth;
	}

	public static int GetMediaHeight(String videoPath) {
		int nHeight = 0;
		Log.i(TAG, "GetMediaHeight, filePath : " + videoPath);

		try {
			if (NativeFXEngine.isSummarizerCancel) {
				Log.i(TAG,
						"SRI-D :: GetMediaHeight() : isSummarizerCancel="
								+ NativeFXEngine.isSummarizerCancel);
			} else if (sLastFilePath.equals(videoPath)) {
				nHeight = Integer.parseInt(sLastRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			} else {
				MediaMetadataRetriever retriever = MediaMetadataInitializer
						.getInstance(videoPath);
				retriever.setDataSource(videoPath);

				nHeight = Integer
						.parseInt(retriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

				sLastFilePath = videoPath;
				sLastRetriever = retriever;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nHeight;
	}

	/**
	 * Returns 0 on cancel or when no video track exists. Otherwise it returns the container's
	 * KEY_FRAME_RATE when present, else the result of calculateVariableFrameRate, which can be -1.
	 */
	static float GetMediaFrameRate(String videoPath) {
		float frameRate = 0f;
		if (NativeFXEngine.isSummarizerCancel) {
			Log.i(TAG,
					"SRI-D :: GetMediaHeight() : isSummarizerCancel="
							+ NativeFXEngine.isSummarizerCancel);
			return frameRate;
		}

		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(videoPath);
			for (int index = 0; index < extractor.getTrackCount(); index++) {
				MediaFormat format = extractor.getTrackFormat(index);
				Log.i(TAG, "Format::- coming from media Extractor-----::"
						+ format);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime.startsWith("video/")) {
					if (!format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
						Log.i(TAG,
								" failed to get frame rate from media Extractor . now trying to calculate .... ");
						// Only a track lacking KEY_FRAME_RATE reaches this path, and it blocks the
						// calling thread while frames are decoded.
						frameRate = calculateVariableFrameRate(videoPath);
						Log.i(TAG, " Calculated frameRate.." + frameRate);
						format.setInteger(MediaFormat.KEY_FRAME_RATE,
								(int) frameRate);
					} else {
						frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
						Log.i(TAG,
								" Frame rate present in media Extractor : no need to calculate. Frame Rate is ..."
										+ frameRate);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, " returning frame rate   ." + frameRate);
		} finally {
			// The extractor is released in finally, so it is freed on every path, including
			// exceptions.
			extractor.release();
		}
		return frameRate;
	}

	/**
	 * A nonzero rate that the shared calculator cached for videoPath is returned. Decoding happens
	 * only while none is cached for it, and a failed decode returns -1.
	 */
	public static int calculateVariableFrameRate(String videoPath) {
		// Decoding renders to the texture id last given to this shared calculator's SetTextureId.
		FrameRateCalculator FRC = FrameRateCalculator.getInstance();
		int frameRate = FRC.getCalculatedFrameRate(videoPath);

		// 0 means no rate is held for this path, because getCalculatedFrameRate returns 0 for any
		// other path.
		if (frameRate == 0)
			frameRate = FRC.getFramRate(videoPath);

		return frameRate;
	}
}
