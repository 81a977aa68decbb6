/*
 * Estimates a video's frame rate by decoding frames instead of trusting the container. getFramRate
 * selects the first video track with MediaExtractor, starts a MediaCodec decoder that renders onto
 * a Surface built from the texture id stored by SetTextureId, and then calls calculateFrameRate.
 * calculateFrameRate seeks to multiples of one sixth of the duration, decodes two consecutive
 * frames at each point and converts the gap between their timestamps into frames per second. The
 * extractor, decoder, path and rate are held in fields of one shared instance, so SetTextureId
 * must come before getFramRate, and runs must not overlap.
 */
package com.samsung.eauthor.adclip.mediaio;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class FrameRateCalculator {


/**
 * Wraps a SurfaceTexture bound to a GL texture id, and the Surface over it. The producer callback
 * onFrameAvailable raises a flag, and awaitNewImage waits for that flag and then latches the
 * frame.
 */
static class OutputDecodeSurface
implements SurfaceTexture.OnFrameAvailableListener {
        private static final String TAG = OutputDecodeSurface.class
                        .getSimpleName();
        private static final boolean VERBOSE = false;

        /**
         * Lock shared by onFrameAvailable and awaitNewImage; mFrameAvailable is read or written
         * only while this lock is held.
         */
        private Object     mFrameSyncObject;
        private boolean    mFrameAvailable;

        private Surface          mSurface;
        private SurfaceTexture   mSurfaceTexture;
        public OutputDecodeSurface(int textureId) {
                mFrameSyncObject = new Object();
                setup(textureId);
        }

        /**
         * Width and height are only checked to be positive; after that, construction matches the
         * one-argument form.
         */
        public OutputDecodeSurface(int width, int height,int textureId) {
                if (width <= 0 || height <= 0) {
                        throw new IllegalArgumentException();
                }
                mFrameSyncObject = new Object();
                setup(textureId);
        }

        private void setup(int textureId) {
                mSurfaceTexture = new SurfaceTexture(textureId);
                mSurfaceTexture.setOnFrameAvailableListener(this);
                mSurface = new Surface(mSurfaceTexture);
        }

        /**
         * Both fields become null, so the Surface must not be used after this call.
         */
        public void release() {
                mSurface.release();
                mSurface = null;
                mSurfaceTexture.release();
                mSurfaceTexture = null;
        }

        public Surface getSurface() {
                return mSurface;
        }

        /**
         * Each wait lasts up to 500 ms, and a timeout throws instead of waiting again. The flag is
         * cleared inside the lock so the next frame can be signalled. updateTexImage must run on
         * the thread whose GL context owns the texture.
         */
        public void awaitNewImage() {
                synchronized (mFrameSyncObject) {
                        while (!mFrameAvailable) {
                                try {
                                        mFrameSyncObject.wait(500);
                                        if (!mFrameAvailable) {
                                                throw new RuntimeException("Surface frame wait timed out");
                                        }
                                } catch (InterruptedException ie) {
                                        throw new RuntimeException(ie);
                                }
                        }
                        mFrameAvailable = false;
                }
                mSurfaceTexture.updateTexImage();
        }

        @Override
        public void onFrameAvailable(SurfaceTexture st) {
                synchronized (mFrameSyncObject) {
                        // A second frame arriving before awaitNewImage consumed the first is
                        // treated as an error rather than silently overwriting the flag.
                        if (mFrameAvailable) {
                                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
                        }
                        mFrameAvailable = true;
                        mFrameSyncObject.notifyAll();
                }
        }
}




private static FrameRateCalculator singleton = null ;
private static final String TAG = FrameRateCalculator.class.getSimpleName();

private MediaExtractor mExtractor;
private MediaCodec mDecoder;

private MediaFormat mOutputFormat;
private MediaFormat mInputFormat;

private long mDurationUsec;
/**
 * Holds the container rate (or 30) during setup and then the measured rate; getCalculatedFrameRate
 * returns it while mInputVideoPath still matches.
 */
private int mFrameRate;
private String mInputVideoPath;

private int mTextureId;

private OutputDecodeSurface mDecodeSurface;
private boolean mIsEndOfStream;

public static FrameRateCalculator getInstance() {
	if (singleton == null)
		singleton = new FrameRateCalculator();
	return singleton;
}

private FrameRateCalculator() {
	Log.i(TAG,"FrameRateCalculator  was created.");
}

/**
 * The decode surface is built from this id, so this must be set before getFramRate.
 */
public void SetTextureId(final int textureId)
{
	Log.i(TAG, "Surface decoder, textureId : " + textureId);
	mTextureId = textureId;
}
	

/**
 * Returns the rate last calculated, when it was for filePath, else 0.
 */
public int getCalculatedFrameRate(String filePath) {
	return filePath.equals(mInputVideoPath) ? mFrameRate : 0;
}

public int getFramRate(String filePath) {
	
	
	try {
		// The path is recorded first, so even a failed run changes the path that
		// getCalculatedFrameRate compares against.
		mInputVideoPath = filePath;
		Log.i(TAG,"  in side getFrame  Rate File (which frame rate need to be calculated ): " +mInputVideoPath);
	mExtractor = new MediaExtractor();
	mExtractor.setDataSource(mInputVideoPath);

	mIsEndOfStream = false;

	String mime = null;
	for (int i = 0; i < mExtractor.getTrackCount(); i++) {
		MediaFormat format = mExtractor.getTrackFormat(i);
		mime = format.getString(MediaFormat.KEY_MIME);
		if (mime.startsWith("video/")) {
			mExtractor.selectTrack(i);
			mInputFormat = format;

			// A container without KEY_FRAME_RATE gets a provisional 30, which is written into the
			// decoder's input format; the measured rate replaces it below.
			if (!format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
				mFrameRate = 30;
				format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
			}
			else
			{
				mFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
			}
					
			mDurationUsec = format
					.getLong(MediaFormat.KEY_DURATION);

			break;
		}
	}


	// Output goes to the texture-backed surface and no decoded bytes are copied out; only
	// presentation timestamps are used.
	mDecoder = MediaCodec.createDecoderByType(mime);
	mDecodeSurface = new OutputDecodeSurface(mTextureId);
	mDecoder.configure(mInputFormat, mDecodeSurface.getSurface(), null, 0);
	mDecoder.start();
	mFrameRate = calculateFrameRate(mDurationUsec);
	Close();
	Log.i(TAG,"  returning frame rate as  "+ mFrameRate);
	return mFrameRate;
	}catch(Exception e)
	{
		// Any exception yields -1 and still releases resources; mFrameRate is not reset, so it
		// keeps whatever value it held at the failure.
		e.printStackTrace();
		Close();
		Log.i(TAG," error occured returning frame rate as  -1");
		return -1;
	}
	
}




/**
 * Sampling points come from mDurationUsec. Example: a 12,000,000 us clip gives a step of 2,000,000
 * and seeks at 2, 4, 6, 8 and 10 s. Frames at 2,000,000 and 2,033,333 us give 1,000,000 / 33,333 =
 * 30 by integer division. The largest sample is returned.
 */
public int calculateFrameRate(long duration)
{
ArrayList<Integer> frameRateList = new ArrayList<Integer>();
long consecutiveFrameDistanceInSec = mDurationUsec/6;
int perSecond = 1000000;
long t1; //microsecs
long t2; //microsecs
for (long readTime = consecutiveFrameDistanceInSec; readTime<mDurationUsec; readTime +=consecutiveFrameDistanceInSec)
{
	SeekTo (readTime);
	t1 = ReadFrame(null);
	t2 = ReadFrame(null);
	Log.i(TAG,"SRI-D ---->----t1---->> "+ t1 + "----->>> t2---->"+ t2);
	frameRateList.add((int)(perSecond/(t2-t1)));
}
Log.i(TAG,"SRI-D" + "---SAMPLE FRAME RATES->>" + frameRateList);
return calculateMaximum(frameRateList);
}

private int calculateAverage(ArrayList<Integer> frameRateList) {
	int sum =0;
	if(!frameRateList.isEmpty())
	{
		for (Integer i : frameRateList) {
			sum += i;
		}
		return sum/frameRateList.size();
	}

	return sum;
}
/**
 * Sorts the list in place and returns its last element; an empty list throws, and getFramRate
 * turns that into -1.
 */
private int calculateMaximum(ArrayList<Integer> frameRateList) {

	Collections.sort(frameRateList);
	return frameRateList.get(frameRateList.size()-1);

}

/**
 * A negative time returns -1 without seeking. Flushing discards buffers queued before the seek, so
 * the next ReadFrame yields a frame near the new position. End of stream is reset because decoding
 * can resume after a flush.
 */
public long SeekTo(long timeUs)
{
	if(timeUs < 0)
		return -1;

	mExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
	mDecoder.flush();
	mIsEndOfStream = false;
	return mExtractor.getSampleTime();
}

/**
 * Returns the presentation time of the next output buffer that carries data, or -1 at end of
 * stream. Each pass queues at most one input sample, waiting up to 10 ms, and then polls the
 * output once.
 */
public long ReadFrame(byte[]data)
{
	long sampletime = -1;
	MediaCodec.BufferInfo outputBufInfo;
	do { // feed one input sample, then drain output until a frame with data or end of stream
		int inputBufIndex = mDecoder.dequeueInputBuffer(10000L);
		if (inputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
			ByteBuffer[] inputBuffs = mDecoder.getInputBuffers();
			int sampleSize = mExtractor.readSampleData(
					inputBuffs[inputBufIndex], 0);

			long presentationTimeUs = mExtractor.getSampleTime();
			int sampleFlag = mExtractor.getSampleFlags();

					if (sampleSize >= 0) {
						mDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize,
								presentationTimeUs, sampleFlag);

					}

					// End of stream is queued on the same input buffer only when nothing was read
					// into it, because that index was not yet queued.
					boolean inputIsDone = !mExtractor.advance();
					if (inputIsDone && sampleSize < 0) {
						mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0,
								MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					}
		}

		outputBufInfo = new MediaCodec.BufferInfo();
		for (;;) {
			int outputBufIndex = mDecoder.dequeueOutputBuffer(outputBufInfo,
					10000L);
			// A format change or an empty poll leaves size at 0 in the fresh BufferInfo, so the
			// outer loop feeds another sample.
			if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				mOutputFormat = mDecoder.getOutputFormat();
				sampletime = -1;
				break;
			} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				continue;
			} else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				sampletime = -1;
				break;
			} else {
				if ((outputBufInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					Log.i(TAG, "Decoder buffer had end of stream.");
					mDecoder.releaseOutputBuffer(outputBufIndex, false);
					continue;
				}

				if (outputBufIndex < 0)
					continue;

				if ((outputBufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					Log.i(TAG, "Decoder End of Stream, "
							+ outputBufInfo.size);
					mIsEndOfStream = true;
					sampletime = -1;
				} else {
					final int size = outputBufInfo.size;
					final long time = outputBufInfo.presentationTimeUs;
					sampletime = time;
					// Released without rendering, so only the timestamp is used.
					mDecoder.releaseOutputBuffer(outputBufIndex, false);
				}
				break;
			}
		}
	} while (outputBufInfo.size <= 0 && !mIsEndOfStream);
	
	return sampletime;
}

/**
 * Each resource is released only if present and is then nulled, so a repeated Close does nothing.
 */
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
}
}
