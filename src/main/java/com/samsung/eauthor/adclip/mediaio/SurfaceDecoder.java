/*
 * Decodes the first video track of a file onto a SurfaceTexture bound to a caller-supplied GL
 * texture, one frame per ReadFrame call, and supports seeking. SetTextureId must be called before
 * SetDecoder, because SetDecoder builds the OutputDecodeSurface on that id. SetDecoder first
 * probes whether sync seeks land on distinct samples; if they do not, it opens a second extractor
 * that SeekTo uses only to locate sync points. ReadFrame feeds samples to the codec and blocks
 * until the rendered frame is latched into the texture. Most operations check the shared static
 * NativeFXEngine.isSummarizerCancel flag and return a sentinel value early when it is set.
 */
package com.samsung.eauthor.adclip.mediaio;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.samsung.eauthor.adclip.fxengine.NativeFXEngine;

import java.nio.ByteBuffer;

import app.media.StorageUtils;

public class SurfaceDecoder implements Decoder {
	private static final String TAG = SurfaceDecoder.class.getSimpleName();

	private OutputDecodeSurface mDecodeSurface;
	private MediaCodec mDecoder;
	private MediaExtractor mExtractor;
	private MediaFormat mInputFormat;
	private MediaFormat mOutputFormat;
	/**
	 * Created only when checkForSeekSupport reports false; it is used only for
	 * seekTo/getSampleTime in SeekTo and never feeds the codec.
	 */
	private MediaExtractor mExtractorForSeeking;
	private long mDurationUsec;
	private boolean mIsEndOfStream;
	private String mInputVideoPath;
	private int mFrameRate;
	private int mTextureId;
	private boolean mIsSeekSupported;

	public SurfaceDecoder() {

		Log.i(TAG, "Surface Decoder was created.");
	}

	/**
	 * The id is read when SetDecoder creates the OutputDecodeSurface, so changing it afterwards
	 * has no effect until the next SetDecoder.
	 */
	public void SetTextureId(int textureId) {

		Log.i(TAG, "Surface decoder, textureId : " + textureId);

		mTextureId = textureId;
	}

	@Override
	public boolean SetDecoder(String path) {
		boolean isCreate = false;
		try {
			// When the cancel flag is set, nothing is opened and false is returned.
			if (NativeFXEngine.isSummarizerCancel == true) {
				Log.i(TAG, "SRI-D:: SetDecoder() - isSummarizerCancel="
						+ NativeFXEngine.isSummarizerCancel);
			} else {
				if (StorageUtils.fileExists(path) == true) {
					mInputVideoPath = path;
					Log.i(TAG, "Set decoder file : " + mInputVideoPath);

					mIsEndOfStream = false;
					mIsSeekSupported = false;

					// This runs before mExtractor is created, and its result decides which branch
					// SeekTo takes for nonzero positions.
					checkForSeekSupport(path);

					if (mIsSeekSupported == false) {
						SetSeekingExtractor(path);
					}

					mExtractor = new MediaExtractor();
					mExtractor.setDataSource(path);

					String MimeFormat = null;
					
					// The first video track is selected. MimeFormat ends up as that track's mime
					// type, which is then used to create the decoder.
					for (int i = 0; i < mExtractor.getTrackCount(); i++) {
						MediaFormat format = mExtractor.getTrackFormat(i);
						
						MimeFormat = format.getString(MediaFormat.KEY_MIME);
						
						if (MimeFormat.startsWith("video/")) {
							mExtractor.selectTrack(i);

							mInputFormat = format;
							mDurationUsec = format
									.getLong(MediaFormat.KEY_DURATION);

							// A computed rate is written back into the format so that configure()
							// sees it; mFrameRate also sets the frame-skip tolerance in SeekTo.
							if (format.containsKey(MediaFormat.KEY_FRAME_RATE) == false) {
								Log.i(TAG,
										"failed to get frame rate from media Extractor . now trying to calculate .... ");
								mFrameRate = calculateVariableFrameRate(mInputVideoPath);
								Log.i(TAG, " Calculated Rate is " + mFrameRate);
								format.setInteger(MediaFormat.KEY_FRAME_RATE,
										mFrameRate);
							} else {
								mFrameRate = format
										.getInteger(MediaFormat.KEY_FRAME_RATE);
								Log.i(TAG,
										"Framerate present no need to calculate :: "
												+ mFrameRate);
							}

							break;
						}
					}

					mDecoder = MediaCodec.createDecoderByType(MimeFormat);
					mDecodeSurface = new OutputDecodeSurface(mTextureId);
					// A configure failure is only logged here; anything thrown by the following
					// start() reaches the outer catch, which leaves isCreate false.
					try {
						mDecoder.configure(mInputFormat,
								mDecodeSurface.getSurface(), null, 0);
					} catch (Exception er) {
						Log.i("TAG",
								"SRI-D :: Coming.........mDecodermDecodermDecoder.....");
					}
					mDecoder.start();
					// ReadFrame keeps feeding input until the codec outputs a frame, so the
					// output-format event that sets mOutputFormat (needed by GetWidth/GetHeight)
					// is handled along the way. SeekTo(0) then flushes and rewinds to the start.
					ReadFrame(null);
					SeekTo(0);
					isCreate = true;
				} else {					
					Log.i(TAG, "InputVideoPath DOES NOT EXITS...... ");
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return isCreate;
	}

	/**
	 * Opens a second extractor on the same file with its first video track selected; on failure it
	 * is released and left null.
	 */
	private void SetSeekingExtractor(String path) {
		try {
			mExtractorForSeeking = new MediaExtractor();
			mExtractorForSeeking.setDataSource(path);

			for (int i = 0; i < mExtractorForSeeking.getTrackCount(); i++) {
				MediaFormat format = mExtractorForSeeking.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);

				if (mime.startsWith("video/")) {
					mExtractorForSeeking.selectTrack(i);
					break;
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			if (mExtractorForSeeking != null)
				mExtractorForSeeking.release();
			mExtractorForSeeking = null;
		}
	}

	/**
	 * Seeks to the closest sync sample every 1.5 s and compares each landing time with the
	 * previous one. For example, a 10 s clip whose only sync frames are at 0 and 5 s lands on 0
	 * for both the 0 s and 1.5 s tests, so seeking is marked unsupported.
	 */
	private void checkForSeekSupport(String path) {
		MediaExtractor extractor = null;
		try {
			mIsSeekSupported = false;

			extractor = new MediaExtractor();
			extractor.setDataSource(path);

			long durationUsec = 0;

			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);

				if (mime.startsWith("video/")) {
					extractor.selectTrack(i);
					durationUsec = format.getLong(MediaFormat.KEY_DURATION);
					break;
				}
			}

			// Caps the probe at 30,000,000 µs, so at most 20 seeks are made (0, 1.5 s, …, 28.5 s).
			if (durationUsec > 30000000) {
				durationUsec = 30000000;
			}

			long curSampleTime = 0;
			// This initial value only has to differ from the first landing time, so the first test
			// never matches.
			long preSampleTime = 999;

			long testLength = 1500000;

			// Set before the loop, so a zero duration or a file with no video track skips the loop
			// and counts as supported.
			mIsSeekSupported = true;

			// Seeking is unsupported if two different positions land on the same sample
			for (long i = 0; i < durationUsec; i += testLength) {
				extractor.seekTo(i, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
				curSampleTime = extractor.getSampleTime();

				Log.i(TAG,
						String.format("Test %d, cur : %d, pre : %d", i,
								curSampleTime, preSampleTime));

				if (preSampleTime == curSampleTime) {
					mIsSeekSupported = false;
					break;
				}

				preSampleTime = curSampleTime;
			}

			Log.i(TAG, "Seek Support : " + mIsSeekSupported);

			extractor.release();
			extractor = null;
		} catch (Exception e) {
			
			e.printStackTrace();
			if (extractor != null)
				extractor.release();
		}
	}

	/**
	 * The singleton caches a calculated rate with its file, and 0 means none is cached for this
	 * file yet, so the rate is computed from the file.
	 */
	public int calculateVariableFrameRate(String sourceVideoPath) {
		FrameRateCalculator frameCalculator = FrameRateCalculator.getInstance();
		int calculatedFrameRate = frameCalculator.getCalculatedFrameRate(sourceVideoPath);
		if (calculatedFrameRate == 0) {
			return frameCalculator.getFramRate(sourceVideoPath);
		} else
			return calculatedFrameRate;
	}

	/**
	 * Returns the sample time decoding will resume from, or -1 without changing anything for a
	 * position outside [0, duration) or when canceled.
	 */
	@Override
	public long SeekTo(long position) {
		long sampleTime =  - 1;

		if (position < 0 || position >= GetDurationUs() ||
				NativeFXEngine.isSummarizerCancel == true) {
			if ( NativeFXEngine.isSummarizerCancel == true )
				Log.i(TAG, "SRI-D:: SeekTo() - isSummarizerCancel=" + NativeFXEngine.isSummarizerCancel);
			
			return sampleTime;
		}

		// The seeking extractor finds the sync sample at or before the target. The codec is
		// flushed and the main extractor repositioned only when its next sample lies before that
		// sync point or past the target; otherwise decoding simply continues forward from where it
		// is.
		if (mIsSeekSupported == false && position != 0) {
			mExtractorForSeeking.seekTo(position, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

			long sampleTimeForSeeking = mExtractorForSeeking.getSampleTime();
			long extractorSampleTime = mExtractor.getSampleTime();

			if (extractorSampleTime < sampleTimeForSeeking ||
					extractorSampleTime > position) {
				mDecoder.flush();
				mIsEndOfStream = false;
				mExtractor.seekTo(position, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			}

			sampleTime = mExtractor.getSampleTime();
			
			// Tolerance of 1.5 frame durations; at 30 fps this is 33333 µs × 1.5 = 49999 µs.
			// Frames are decoded (and rendered to the texture) until the time is within that
			// tolerance of the target. sampleTime starts as the extractor's next sample time, then
			// takes each frame time that ReadFrame returns.
			long frameSkipEpsilon = (long) ((long) (1.0 / mFrameRate * 1000000) * 1.5);
			
			while (sampleTime + frameSkipEpsilon < position) {
				if (sampleTime == -1) { // end of stream
					break;
				}
				
				sampleTime = ReadFrame(null);
			}
		} else {
			// Taken for files that seek reliably, and always for position 0. The returned time is
			// that of the sync sample, which may come before the requested position; no frame is
			// decoded until the next ReadFrame.
			mDecoder.flush();
			mIsEndOfStream = false;
			mExtractor.seekTo(position,
					MediaExtractor.SEEK_TO_CLOSEST_SYNC);
			sampleTime = mExtractor.getSampleTime();
		}

		return sampleTime;
	}

	/**
	 * Each readLoop pass queues at most one sample, waiting up to 10 ms for an input buffer, then
	 * polls output with a 10 ms timeout. A pass that produces no decoded bytes goes back for more
	 * input. The result is the rendered frame's presentation time in µs, or -1 at end of stream or
	 * on cancel; the frame argument is not read.
	 */
	@Override
	public long ReadFrame(byte[] frame) {
		long sampleTime = - 1 ;
		readLoop:
		while (  NativeFXEngine.isSummarizerCancel == false ) {
			if ( NativeFXEngine.isSummarizerCancel == false ) {
				int inputBufferIndex = mDecoder
						.dequeueInputBuffer(1000 * 10);
				if (inputBufferIndex != -1) {
					ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
					int sampleSize = mExtractor.readSampleData(
							inputBuffers[inputBufferIndex], 0);
					long presentTimeUs = mExtractor.getSampleTime();
					int sampleFlag = mExtractor.getSampleFlags();

					// A negative size means the extractor has no samples left; that case is
					// handled below with an end-of-stream buffer instead.
					if (sampleSize >= 0) {
						mDecoder.queueInputBuffer(inputBufferIndex, 0,
								sampleSize, presentTimeUs, sampleFlag);
					}

					// Once no sample is left to read, an empty end-of-stream buffer lets the
					// decoder drain.
					boolean isEndOfStream = !mExtractor.advance();

					if (sampleSize < 0) {
						mDecoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L,
								MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					}
				}

				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

				while (NativeFXEngine.isSummarizerCancel == false ) {
					int outputBufferIndex = mDecoder
							.dequeueOutputBuffer(info, 1000 * 10);
					long frameTime;
					if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						mOutputFormat = mDecoder.getOutputFormat();
						frameTime = -1;
					} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						continue;
					} else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
						frameTime = -1;
					} else {
						// Codec-config output buffers are released and skipped without counting as
						// a frame.
						if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
							Log
									.i(TAG,
											"Decoder buffer had end of stream.");
							mDecoder
									.releaseOutputBuffer(
											outputBufferIndex, true);
							continue;
						}

						if (outputBufferIndex < 0) {
							continue;
						}

						// Once mIsEndOfStream is set, any later pass with no data returns -1
						// instead of looping, which is what stops SeekTo's skip loop.
						if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							Log.i(TAG,
									"Decoder End of Stream, size : "
											+ info.size);
							mIsEndOfStream = true;
							frameTime = -1;
						} else {
							// Empty buffers are released without rendering. A rendered buffer is
							// followed by awaitNewImage, so on return the texture holds exactly
							// this frame.
							boolean doRender = (info.size != 0);

							frameTime = info.presentationTimeUs;

							mDecoder.releaseOutputBuffer(
									outputBufferIndex, doRender);

							if (doRender) {
								// The texture has been rendered.  We can now request
								// that the texture image be copied onto the decode surface.
								mDecodeSurface.awaitNewImage();
							}
						}
					}

					// Nothing decoded yet: feed more input
					if (info.size <= 0 && !mIsEndOfStream) {
						continue readLoop;
					}
					return frameTime;
				}
				Log.i(TAG, "SRI-D:: ReadFrame()- Output Buffer loop - isSummarizerCancel");
				return sampleTime;
			}
			Log.i(TAG, "SRI-D:: ReadFrame() - Input Buffer loop- isSummarizerCancel" );
			return sampleTime;
		}
		Log.i(TAG, "SRI-D:: ReadFrame() - isSummarizerCancel=" + NativeFXEngine.isSummarizerCancel);
		return sampleTime;
	}

	/**
	 * Returns the output stride (padded row length) rather than the display width, and 1 when
	 * canceled. It needs mOutputFormat, which ReadFrame sets.
	 */
	@Override
	public int GetWidth() {
		int width = 1;
		if ( NativeFXEngine.isSummarizerCancel == true ){
			Log.i(TAG, "SRI-D:: GetHeight() - isSummarizerCancel=" + NativeFXEngine.isSummarizerCancel);
			return width;
		}
 		width = mOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
		int stride = mOutputFormat.getInteger("stride");
		Log.i(TAG, String.format("Width : %d, Stide : %d", width, stride));
		return stride;
		
	}

	@Override
	public int GetHeight() {
		int height = 1;
		if ( NativeFXEngine.isSummarizerCancel == true ){
			Log.i(TAG, "SRI-D:: GetHeight() - isSummarizerCancel=" + NativeFXEngine.isSummarizerCancel);
			return height;
		}
 		height = mOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
		int sliceHeight = mOutputFormat.getInteger("slice-height");
		Log.i(TAG, String.format("Height : %d, Slice-Height : %d", height,
		 sliceHeight));
		return sliceHeight;
	}

	@Override
	public float GetFrameRate() {
		return mFrameRate;
	}

	@Override
	public long GetDurationUs() {
		return mDurationUsec;
	}

	/**
	 * Each resource is null-checked and then nulled, so after a partial SetDecoder only what was
	 * created is released, and a second call does nothing.
	 */
	@Override
	public void Close() {
		if (mDecodeSurface != null) {
			mDecodeSurface.release();
			mDecodeSurface = null;
		}

		if (mDecoder != null) {
			mDecoder.stop();
			mDecoder.release();
			mDecoder = null;
		}

		if (mExtractor != null) {
			mExtractor.release();
			mExtractor = null;
		}

		if (mExtractorForSeeking != null) {
			mExtractorForSeeking.release();
			mExtractorForSeeking = null;
		}
	}

	/**
	 * Hands one decoded frame at a time from the SurfaceTexture callback to the decoding thread
	 * through a monitor-guarded flag.
	 */
	static class OutputDecodeSurface implements SurfaceTexture.OnFrameAvailableListener {
		private static final boolean VERBOSE = false;
		private static final String TAG = OutputDecodeSurface.class.getSimpleName();
		
		private SurfaceTexture mSurfaceTexture;
		private Surface mSurface;
		
		private Object mFrameSyncObject = new Object();     // guards mFrameAvailable
		/**
		 * Set by onFrameAvailable and cleared by awaitNewImage; at most one frame may be pending
		 * at a time.
		 */
		private boolean mFrameAvailable;

		/**
		 * Creates an OutputDecodeSurface backed by a SurfaceTexture on the given texture.
		 * Its Surface can be passed to MediaCodec.configure() to receive decoder
		 * output.
		 */
		public OutputDecodeSurface(int textureID) {
			setup(textureID);
		}

		/**
		 * Creates the SurfaceTexture and a Surface associated
		 * with the SurfaceTexture. 
		 */
		private void setup(int textureID) {
			mSurfaceTexture = new SurfaceTexture(textureID);
			mSurfaceTexture.setOnFrameAvailableListener(this);

			mSurface = new Surface(mSurfaceTexture);
		}

		/**
		 * Releases the Surface and the SurfaceTexture.
		 */
		public void release() {
			mSurface.release();
			
			mSurface = null;
		
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}

		/**
		 * Returns the Surface the decoder renders into.
		 */
		public Surface getSurface() {
			return mSurface;
		}

		/**
		 * Latches the next buffer into the texture.  Must be called from the thread that created
		 * the OutputDecodeSurface object, after the onFrameAvailable callback has signaled that new data
		 * is available.
		 */
		public void awaitNewImage() {
			final int TIMEOUT_MS = 500;

			synchronized (mFrameSyncObject) {
				while (!mFrameAvailable) {
					try {
						// Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
						// stalling if it doesn't arrive.
						mFrameSyncObject.wait(TIMEOUT_MS);
						// Only a single wait is made, so a wakeup without the flag set is treated
						// the same as the 500 ms timeout.
						if (!mFrameAvailable) {
							throw new RuntimeException("Surface frame wait timed out");
						}
					} catch (InterruptedException ie) {
						throw new RuntimeException(ie);
					}
				}
				// Cleared before updateTexImage so that the callback for the next rendered buffer
				// can set it again.
				mFrameAvailable = false;
			}

			// Latch the data.
			mSurfaceTexture.updateTexImage();
		}

		// SurfaceTexture callback
		@Override
		public void onFrameAvailable(SurfaceTexture st) {
			synchronized (mFrameSyncObject) {
				// Each ReadFrame renders one buffer and waits for it before rendering another, so
				// a second signal means a frame was never latched.
				if (mFrameAvailable) {
					throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
				}
				mFrameAvailable = true;
				mFrameSyncObject.notifyAll();
			}
		}
	}
}
