/*
 * Encodes frames drawn with EGL into an H.264 track in an MP4 file without audio, using the
 * codec's input Surface. SetEncoder configures the codec for surface input, creates the input
 * surface and the muxer, then has native code set up EGL on that surface and report a texture id.
 * Each WriteFrame swaps the EGL buffers to submit the drawn frame, then drains encoded output into
 * the muxer, starting the muxer when the codec reports its output format. Sample timestamps come
 * from a frame counter and the frame rate, not from the codec. Close drains the remaining output,
 * then tears down the codec, EGL, surface and muxer.
 */
package com.samsung.eauthor.adclip.mediaio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.samsung.eauthor.adclip.fxengine.NativeFXEngine;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SurfaceEncoder implements Encoder {
	private static final String TAG = SurfaceEncoder.class.getSimpleName();

	private MediaCodec mEncoder;
	private MediaFormat mInputFormat;
	private MediaFormat mOutputFormat;
	private MediaMuxer mMuxer;
	private float mFrameRate;
	private Surface mInputSurface;
	private String mOutputVideoPath;
	private boolean mIsMuxerStarted;
	private int mVideoTrackIndex;
	private int mEncodeFrameCount;
	private int mTextureId;

	private static final String NATIVE_LIBRARY_NAME = "fxengine";	
	private static final int OUTPUT_BITRATE = 15000000;
	/**
	 * Stays false when loading the native library fails, and SetEncoder then returns false without
	 * creating a codec.
	 */
	private static boolean msIsLinkedLibrary;

	static {		
		try {
			System.loadLibrary(NATIVE_LIBRARY_NAME);
			
			msIsLinkedLibrary = true;
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "Failed to load library : " + NATIVE_LIBRARY_NAME);
			Log.e(TAG, "Surface Encoder can't work.");
			
			e.printStackTrace();
			
			msIsLinkedLibrary = false;
		}
	}
	
	public SurfaceEncoder() {
		Log.i(TAG, "Surface Encoder was created.");

	}

	@Override
	public boolean SetEncoder(String path, int width, int height, float frameRate) {
		boolean isCreate = false;

		try {
			Log.i(TAG, "SRI-D :: SetEncoder Called.....");
			
			if ( NativeFXEngine.isSummarizerCancel == true ) {
				Log.i(TAG, "SRI-D:: SetEncoder() - isSummarizerCancel=" + NativeFXEngine.isSummarizerCancel);
			}
			else if ( msIsLinkedLibrary == true ) {
				mOutputVideoPath = path;
				mFrameRate = frameRate;
				mIsMuxerStarted = false;
				
				Log.i(TAG, String.format("SurfaceEncoder, FrameRate : %.2f, width : %d, height : %d", frameRate, width, height));
	
				// 15 Mbit/s, a keyframe every second, and a maximum input size of width×height
				// (2,073,600 for 1920×1080).
				mEncoder = MediaCodec.createEncoderByType("video/avc");
				mInputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

				mInputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
				mInputFormat.setInteger(MediaFormat.KEY_BIT_RATE, OUTPUT_BITRATE);
				mInputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, (int)frameRate);
				mInputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width*height);
				mInputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
	

				// Supported profile/level pairs are only logged; the format above does not use
				// them.
				MediaCodecInfo.CodecCapabilities capabilities = mEncoder.getCodecInfo().getCapabilitiesForType("video/avc");
				for	(int index = 0; index < capabilities.profileLevels.length; ++index) {
					Log.i("TAG", "SRI-D --->> Level :: " +  capabilities.profileLevels[index].level +
								 "---->>>Profile--->>" + capabilities.profileLevels[index].profile);
				}
	
				// A configure failure returns false before the input surface, muxer or EGL are
				// created.
				try {
					mEncoder.configure(mInputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				} catch (Exception er) {
					Log.i(TAG, "SRI-D :: SetEncoder Setup fails. REASON ::");
	
					return isCreate;
				}
				
				// createInputSurface must be called after configure() and before start(), as
				// MediaCodec requires for surface input.
				mInputSurface = mEncoder.createInputSurface();
				mEncoder.start();
	
				// create the muxer without audio
				mMuxer = new MediaMuxer(path,
						MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
	
				// EGL renders into the encoder's input surface, so GL drawing followed by
				// NativeSwapBuffers is how frames reach the codec.
				NativeInitEGL(mInputSurface);
	
				mTextureId = NativeGetTextureId();
	
				Log.i(TAG, "SRI-D ::::" + mTextureId);
	
				mEncodeFrameCount = 0;
	
				Log.i(TAG, "SRI-D :: SetEncoder Setup successful.....");
	
				isCreate = true;
			}
		} catch (Exception e) {
			Log.i(TAG, "SRI-D :: SetEncoder Setup fails. REASON 3333::");
			
			e.printStackTrace();
		}

		return isCreate;
	}

	/**
	 * Rebuilds mEncoder configured at a fixed 1280×720 (921600 = 1280 × 720) with a 5 s keyframe
	 * interval, replacing the stored format; the codec is returned configured but not started.
	 */
	private  MediaCodec downGradingResolution(int i4VideoWidth, int i4VideoHeight,
			float frameRate) throws IOException {
		
		mEncoder = MediaCodec.createEncoderByType("video/avc");

		mInputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280,720);

		mInputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

		mInputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 15000000);

		mInputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, (int)frameRate);
		mInputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
				921600);
		mInputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
		
		Log.i("TAG","SRI-D :: mInputFormat..becomes............" + mInputFormat);
		mEncoder.configure(mInputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		return mEncoder;
		
	}
	
	/**
	 * The encoder may lag behind the swaps, so one call can write zero, one or several samples. It
	 * returns the time of the last sample written in this call, or -1 if none was written or on
	 * cancel.
	 */
	@Override
	public long WriteFrame(byte[] frame) {
		long presentationTimeUsec = -1;
		Log.i(TAG, "SRI-D :: WriteFrame Called.....");

		if(mEncoder == null)
		{
			Log.i(TAG, "WriteFrame Encoder IS NULL...............");
		}
		if ( NativeFXEngine.isSummarizerCancel == true ) {
			Log.i(TAG, "SRI-D:: WriteFrame()1 - isSummarizerCancel=" + NativeFXEngine.isSummarizerCancel);
			return presentationTimeUsec;
		}

		NativeSwapBuffers();
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

		while ( NativeFXEngine.isSummarizerCancel == false ) {
			int encodeBufferId = mEncoder.dequeueOutputBuffer(bufferInfo, 10000);

			if (encodeBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// no output available yet
				return presentationTimeUsec;
			} else if (encodeBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// not expected for an encoder
			} else if (encodeBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// should happen before receiving buffers, and should only happen once
				Log.i(TAG, "Encoder output format was changed");

				mOutputFormat = mEncoder.getOutputFormat();
				// The track has to be added before start(), and the muxer must be started before
				// writeSampleData; this event arrives before the first encoded buffer.
				mVideoTrackIndex = mMuxer.addTrack(mOutputFormat);
				mMuxer.start();
				mIsMuxerStarted = true;
			} else if (encodeBufferId >= 0) {

				Log.i(TAG, "IdEncoderBuffer >= 0 Called....");
				
				ByteBuffer[] encodedBuffers = mEncoder.getOutputBuffers();

				// codec config data is not written as a sample
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					bufferInfo.size = 0;
				}

				if (bufferInfo.size != 0) {
					ByteBuffer encodedBuffer = encodedBuffers[encodeBufferId];
					
				     // At 30 fps, frame 3 is stamped 3 × (1/30) × 1,000,000 ≈ 100000 µs. The
				     // counter advances only for written samples, so timestamps stay evenly spaced
				     // even when config buffers are skipped.
				     bufferInfo.presentationTimeUs = (long) (1.0f * mEncodeFrameCount * (1.0f / mFrameRate) * 1000000);
					
					// Restricts the buffer to the valid bytes so that the muxer copies only this
					// sample.
					encodedBuffer.position(bufferInfo.offset);
					encodedBuffer.limit(bufferInfo.offset + bufferInfo.size);

					mMuxer.writeSampleData(mVideoTrackIndex, encodedBuffer,
							bufferInfo);

					presentationTimeUsec = GetPresentationTimeUsec(mEncodeFrameCount);

					mEncodeFrameCount++;
				}

				mEncoder.releaseOutputBuffer(encodeBufferId, false);

				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					return presentationTimeUsec;
				}
			}
		}
		
		Log.i(TAG, "SRI-D:: WriteFrame() - isSummarizerCancel=" + NativeFXEngine.isSummarizerCancel);
		return -1;
	}

	private long GetPresentationTimeUsec(int frameIndex) {
		long presentationTimeUsec = -1;
		if ( NativeFXEngine.isSummarizerCancel == true ) {
			Log.i(TAG, "SRI-D:: GetPresentationTimeUsec() - isSummarizerCancel=" + NativeFXEngine.isSummarizerCancel);
			return presentationTimeUsec;
		}

		// Uses the integer frame rate stored in the format, so for a fractional rate such as 29.97
		// the returned time is based on 29, while the muxed timestamp uses mFrameRate.
		presentationTimeUsec = (long) (1.0f * frameIndex * (1.0f / mInputFormat.getInteger(MediaFormat.KEY_FRAME_RATE)) * 1000000);

		return presentationTimeUsec;
	}

	public Surface GetSurface() {
		return mInputSurface;
	}

	public int GetTextureId() {
		return mTextureId;
	}

	@Override
	public int GetWidth() {
		return (mInputFormat != null) ? mInputFormat
				.getInteger(MediaFormat.KEY_WIDTH) : 0;
	}

	@Override
	public int GetHeight() {
		return (mInputFormat != null) ? mInputFormat
				.getInteger(MediaFormat.KEY_HEIGHT) : 0;
	}

	@Override
	public int GetBitRate() {
		return (mInputFormat != null) ? mInputFormat
				.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
	}

	@Override
	public float GetFrameRate() {
		// The rate is read back as an integer from the format, so a fractional rate passed to
		// SetEncoder is truncated here; returns 0 before SetEncoder.
		return (mInputFormat != null) ? mInputFormat
				.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
	}

	/**
	 * The encoder is drained up to its end of stream and stopped before the EGL context and its
	 * surface are torn down. stop() is called on the muxer only if it was started.
	 */
	@Override
	public void Close() {
		Log.i(TAG, "SurfaceEncoder call Close() ");

		if (mEncoder != null) {
			// For a surface-input codec, end of input is signaled with this call rather than with
			// an end-of-stream input buffer.
			mEncoder.signalEndOfInputStream();
			// The frames still inside the codec are written as WriteFrame writes them, until its
			// end-of-stream buffer comes out.
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			while (NativeFXEngine.isSummarizerCancel == false
					&& (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
				int encodeBufferId = mEncoder.dequeueOutputBuffer(bufferInfo, 10000);
				if (encodeBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					mOutputFormat = mEncoder.getOutputFormat();
					mVideoTrackIndex = mMuxer.addTrack(mOutputFormat);
					mMuxer.start();
					mIsMuxerStarted = true;
				} else if (encodeBufferId >= 0) {
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size != 0) {
						ByteBuffer encodedBuffer = mEncoder.getOutputBuffers()[encodeBufferId];
						bufferInfo.presentationTimeUs = (long) (1.0f * mEncodeFrameCount * (1.0f / mFrameRate) * 1000000);
						encodedBuffer.position(bufferInfo.offset);
						encodedBuffer.limit(bufferInfo.offset + bufferInfo.size);
						mMuxer.writeSampleData(mVideoTrackIndex, encodedBuffer, bufferInfo);
						mEncodeFrameCount++;
					}
					mEncoder.releaseOutputBuffer(encodeBufferId, false);
				}
			}
			mEncoder.stop();
			mEncoder.release();
			mEncoder = null;
		}

		// Called even when no encoder exists, and before the input surface is released.
		NativeDeInitEGL();

		if (mInputSurface != null) {
			mInputSurface.release();

			mInputSurface = null;
		}

		if (mMuxer != null) {
			if (mIsMuxerStarted) {
				mMuxer.stop();
			}

			mMuxer.release();
			mMuxer = null;
		}
	}

	/**
	 * Implemented in the native library loaded above; if loading failed, calling any of these
	 * throws UnsatisfiedLinkError.
	 */
	private native void NativeInitEGL(Object surface);
	
	private native void NativeDeInitEGL();
	
	private native void NativeSwapBuffers();
	
	private native int  NativeGetTextureId();
}
