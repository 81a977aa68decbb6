/*
 * Decodes the first video track of a file with MediaCodec and copies each decoded frame into a
 * caller's byte array. SetDecoder probes whether extractor seeking lands on distinct sync points,
 * opens the main extractor and decoder, then primes them with one ReadFrame(null) and SeekTo(0),
 * which sets mOutputFormat before GetWidth and GetHeight need it. When the probe fails, a second
 * extractor finds sync points, and SeekTo decodes forward to reach the target. The decode loops
 * and setup check NativeFXEngine.isSummarizerCancel and return -1 or false once it is set.
 */
package com.samsung.eauthor.adclip.mediaio;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.samsung.eauthor.adclip.fxengine.NativeFXEngine;

import java.nio.ByteBuffer;

import app.media.StorageUtils;

public class ByteBufferDecoder implements Decoder{
	
	private static final String TAG = ByteBufferDecoder.class.getSimpleName();
	
	private static  boolean handleUnderFlowCase = false;
	private String mInputVideoPath; 
	private MediaCodec mDecoder;

	private MediaExtractor mExtractor;
	/**
	 * Non-null only when the seek probe failed and setup succeeded. SeekTo uses it only on that
	 * path, for targets other than 0.
	 */
	private MediaExtractor mExtractorForSeeking;

	private MediaFormat mInputFormat;
	private MediaFormat mOutputFormat;
	
	private long mDurationUsec;
	private int  mFrameRate;

	/**
	 * Set when the decoder outputs end of stream. Cleared by every flush in SeekTo, and at the
	 * start of SetDecoder.
	 */
	private boolean mIsEndOfStream;
	private boolean mIsSeekSupported;

	//Defines downgraded
	private final int DOWNGRADED_WIDTH = 1280;
	private final int DOWNGRADED_HEIGHT = 720;
	
	public ByteBufferDecoder() {
		Log.i( TAG , "ByteBuffer Decoder was created." );
	}
	
	@Override
	public boolean SetDecoder(String inputPath) {
		boolean retval = true;
		try{
			// A set cancel flag returns false before any field or codec is touched.
			if (NativeFXEngine.isSummarizerCancel)
			{
				retval = false;
				Log.i( TAG , "SRI-D:: SetDecoder() - isSummarizerCancel="+NativeFXEngine.isSummarizerCancel);
			}
			else
			{
				// A missing file also returns false and leaves the fields of any earlier setup in
				// place.
				if (!StorageUtils.fileExists(inputPath)) 
				{
					Log.i( TAG , "InputVideoPath DOES NOT EXITS...... " );
					retval = false;
				}
				else 
				{	
					mInputVideoPath = inputPath;
					Log.i( TAG, "Set decoder file : " + mInputVideoPath );

					mIsEndOfStream = false;
					mIsSeekSupported = false;
					
					// Runs on its own extractor and sets mIsSeekSupported. The fallback extractor
					// is opened only when the probe reports no support.
					checkForSeekSupport(inputPath);	
					
					if( !mIsSeekSupported ) 
						SetSeekingExtractor(inputPath);

					mExtractor = new MediaExtractor();
					mExtractor.setDataSource(inputPath);

					// extracting format
					String mime = null;
					// Picks the first track whose MIME type starts with "video/". If none matches,
					// mime holds the last track's type and mInputFormat keeps its earlier value.
					for (int i = 0; i < mExtractor.getTrackCount(); i++) {
						MediaFormat format = mExtractor.getTrackFormat(i);
						mime = format.getString(MediaFormat.KEY_MIME);
	
						if (mime.startsWith("video/")) {
							mExtractor.selectTrack(i);
							mInputFormat = format;
							Log.i( TAG , "Format retrieve from media Extractor-----::" +  format);
							mDurationUsec = mInputFormat.getLong(MediaFormat.KEY_DURATION);
							// When the container gives no frame rate, the calculated value is
							// written back into the format, so configure below sees it too.
							if(!format.containsKey(MediaFormat.KEY_FRAME_RATE)){
								Log.i(TAG, " failed to get frame rate from media Extractor . now trying to calculate .... " );
								mFrameRate =   calculateVariableFrameRate(mInputVideoPath);
								Log.i(TAG, " Calculated frameRate.." + mFrameRate );
								format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);

							}else{
								mFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
								Log.i(TAG, " Framerate present no need to calculate ::; " + mFrameRate );

							}
							break;
						}
					}
	
					mDecoder = MediaCodec.createDecoderByType(mime);
					mDecoder.configure(mInputFormat, null, null, 0);
					mDecoder.start();
	
					// Decoding once with a null buffer skips the copy, which would need
					// mOutputFormat. It drains the output until the first frame, so the
					// format-change event sets mOutputFormat. SeekTo(0) then takes the flush path
					// and rewinds to the sync sample at or nearest 0.
					ReadFrame(null);
					SeekTo(0);				
				}
			}
		}	
		catch (Exception e){
			e.printStackTrace();
			// Any exception gives false. Objects created before the throw stay open until Close.
			retval = false;
		}
		return retval;
	}
	
	/**
	 * Opens a second extractor on the first video track for SeekTo's fallback path. On failure it
	 * is released and left null.
	 */
	private void SetSeekingExtractor(String inputPath) {
		
		try {
			mExtractorForSeeking = new MediaExtractor();
			mExtractorForSeeking.setDataSource(inputPath);
			
			String mime = null;
			for (int i = 0; i < mExtractorForSeeking.getTrackCount(); i++) {
				MediaFormat format = mExtractorForSeeking.getTrackFormat(i);
				mime = format.getString(MediaFormat.KEY_MIME);

				if (mime.startsWith("video/")) {
					mExtractorForSeeking.selectTrack(i);
					break;
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			if (mExtractorForSeeking != null)
				mExtractorForSeeking.release();
			mExtractorForSeeking = null;
		}
	}
	
	/**
	 * Seeks to 0, 1.5 s, 3 s and so on to the nearest sync sample. If two consecutive probes
	 * report the same sample time, seeking is marked unsupported. For example, with sync frames
	 * every 10 s, the probes at 0 and 1.5 s both land on 0, so the result is false.
	 */
	private void checkForSeekSupport(String inputVideoFile) {
		MediaExtractor extractor = null;
		try {
			long frameTimeTest = 0;
			long durationUsec=0;
			// Starts at 999 so the first probe matches only if it lands at exactly 999 µs.
			long preFrameTime = 999;
			long curFrameTime;
			long durationTest = 30000000;

			mIsSeekSupported = false;

			extractor = new MediaExtractor();
			extractor.setDataSource(inputVideoFile);
			
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
	
				if (mime.startsWith("video/")) {
					extractor.selectTrack(i);
					durationUsec = format.getLong(MediaFormat.KEY_DURATION);
					break;
				}
			}
			
			// The probe window is capped at 30,000,000 µs, giving at most 20 probes (0 to 28.5 s).
			// With no video track, the duration stays 0, the loop never runs, and support is
			// reported as true.
			durationTest = durationUsec > 30000000 ? 30000000 : durationUsec;

			mIsSeekSupported = true;

			while(frameTimeTest < durationTest) {
				extractor.seekTo(frameTimeTest, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
				curFrameTime = extractor.getSampleTime();
				
				Log.i(TAG, String.format("Test %d, cur : %d, pre : %d", frameTimeTest, curFrameTime, preFrameTime));

				if(preFrameTime == curFrameTime) {
					mIsSeekSupported = false;
					break;
				}

				frameTimeTest += 1500000;	// 1.5 sec
				
				preFrameTime = curFrameTime;
			}

			Log.i(TAG, "Seek Support : " + mIsSeekSupported);
			
			extractor.release();
			extractor = null;
		}
		catch(Exception e) {
			// Exceptions are logged and the probe extractor is released. mIsSeekSupported keeps
			// whatever value it had when the exception was thrown.
			e.printStackTrace();
			if (extractor != null)
				extractor.release();
		}
	}
	
	/*
	 * Returns the frame rate that FrameRateCalculator cached for the file, or calculates it when none is cached.
	 */
	public int calculateVariableFrameRate(String inputVideoFile) {
		FrameRateCalculator frClaculator =  FrameRateCalculator.getInstance();
		int frameRate = frClaculator.getCalculatedFrameRate(inputVideoFile);
		if(frameRate == 0){
			frameRate =	frClaculator.getFramRate(inputVideoFile);
		}
		return frameRate;
	
	}
	
	

	@Override
	public long SeekTo(long timeUsec) {

		// A target outside [0, duration), or a set cancel flag, returns -1 with no change to the
		// decoder or extractors.
		long sampleTime = -1;
		
		if (timeUsec < 0 || timeUsec >= GetDurationUs() || NativeFXEngine.isSummarizerCancel) {
			if(NativeFXEngine.isSummarizerCancel)
				Log.i( TAG , "SRI-D:: SeekTo() - isSummarizerCancel="+NativeFXEngine.isSummarizerCancel);
			return sampleTime;
		}

		//try to seek with another extractor
		if( !mIsSeekSupported && timeUsec != 0 ) {
			long desirableTime;
			long curTime;
			// Finds the sync time at or before the target on the spare extractor. If the main
			// extractor already sits between that sync and the target, it keeps decoding from
			// where it is. Otherwise it flushes and jumps back.
			mExtractorForSeeking.seekTo(timeUsec, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			desirableTime = mExtractorForSeeking.getSampleTime();
			curTime = mExtractor.getSampleTime();

			// The empty branch keeps the current position, which avoids re-decoding from the sync
			// frame.
			if(curTime >= desirableTime && curTime <= timeUsec) {
			}
			else {
				mDecoder.flush();
				mIsEndOfStream = false;
				mExtractor.seekTo(timeUsec, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			}
			
			sampleTime = mExtractor.getSampleTime();
			// The margin is 1.5 frame intervals. At 30 fps, dt = 33,333 + 16,666 = 49,999 µs, so
			// frames are decoded and dropped until the last timestamp plus dt reaches the target,
			// or until -1.
			long dt = (long)(1000000*(1.0/mFrameRate));
			dt += (long)(0.5*dt);		//search margin
			while((sampleTime + dt  < timeUsec) && (sampleTime != -1)) {
				sampleTime = ReadFrame(null);
			}
		} else {
			// This path serves seekable files and a target of 0. It returns the sync sample's
			// time, which can be earlier than timeUsec, without decoding forward.
			mDecoder.flush();
			mIsEndOfStream = false;
			mExtractor.seekTo(timeUsec, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
			sampleTime = mExtractor.getSampleTime();
		}
		
		return sampleTime;
	}

	@Override
	@SuppressLint("NewApi")
	public long ReadFrame(byte[] yuvData) {
		long timestampUs = -1L;
	    long sampleTime = -1;
	    // Stays 0, so only bufferInfo.offset shifts the copy start.
	    int offset = 0;
	    long presentationTime = 0L;
	    int inputIndex = 0;

	    decodeLoop:
	    while (!NativeFXEngine.isSummarizerCancel) {
	    	if (NativeFXEngine.isSummarizerCancel)
	    	{
	    		Log.i( TAG , "SRI-D:: ReadFrame() FOR LOOP :- isSummarizerCancel="+NativeFXEngine.isSummarizerCancel);
	    		return -1L;
	    	}

	    	// Waits up to 10,000 µs for an input slot. Each outer pass feeds at most one sample
	    	// before draining output.
	    	inputIndex = mDecoder.dequeueInputBuffer(10000);
	    	if (inputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
	    		ByteBuffer inputBuffers[] = mDecoder.getInputBuffers();		            

	    		// readSampleData gives a negative size when no sample is left. That sample is not
	    		// queued, and the end-of-stream flag is sent below instead.
	    		int sampleSize = mExtractor.readSampleData(inputBuffers[inputIndex], 0);
	    		sampleTime = mExtractor.getSampleTime();					
	    		int sampleFlags = mExtractor.getSampleFlags();

	    		if (sampleSize >= 0)
	    			mDecoder.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, sampleFlags);

	    		boolean isBufferEmpty = !mExtractor.advance();

	    		// Send end of stream flag to decoder
	    		if (isBufferEmpty && sampleSize < 0) {
	    			mDecoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
	    		}
	    	}

	    	// A fresh BufferInfo reports size 0 until a real buffer fills it. So a format change
	    	// or try-again falls through to the size check and goes back to feed more input.
	    	MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	    	for(;;) {	 
	    		if (NativeFXEngine.isSummarizerCancel)
	    		{
	    			Log.i( TAG , "SRI-D:: ReadFrame() Another FOR LOOP- isSummarizerCancel");
	    			return -1L;
	    		}

	    		int outputIndex = mDecoder.dequeueOutputBuffer(bufferInfo, 10000);
	    		// Reset on each dequeue, so only a decoded frame sets a non-negative result. End
	    		// of stream returns -1.
	    		timestampUs = -1L;

	    		if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
	    			mOutputFormat = mDecoder.getOutputFormat();
	    		} else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
	    			continue;
	    		} else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

	    		} else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
	    			Log.i( TAG , "Decoder buffer had end of stream.");
	    			mDecoder.releaseOutputBuffer(outputIndex, false);
	    			continue;
	    		} else if (outputIndex < 0) {
	    			continue;
	    		} else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
	    			Log.i( TAG , "Decoder End of Stream, " + bufferInfo.size);
	    			mIsEndOfStream = true;
	    		} else {
	    			// The frame's presentation time is returned even when no bytes are copied.
	    			presentationTime = bufferInfo.presentationTimeUs;
	    			timestampUs = presentationTime;
	    			int size = bufferInfo.size;

	    			if (size >= 0 && yuvData != null) {
	    				// Uses stride times slice height times 1.5, the 4:2:0 YUV frame size. For
	    				// example, stride 1280 and slice height 736 give 1,413,120 bytes.
	    				int mediaCodecBufferSize = (int) (GetWidth() * GetHeight() * 1.5);

	    				// When the buffer is too small, the copy is skipped and logged, but the
	    				// timestamp is still returned.
	    				if(yuvData.length >= mediaCodecBufferSize)
	    				{
	    					ByteBuffer dstBuffer;
	    					if(android.os.Build.VERSION.SDK_INT >= 21)//API friendly
	    					{
	    						// duplicate gives the copy its own position and limit, so moving
	    						// them does not disturb the codec's buffer.
	    						dstBuffer = mDecoder.getOutputBuffer(outputIndex).duplicate();
	    					}
	    					else
	    					{
	    						dstBuffer = mDecoder.getOutputBuffers()[outputIndex].duplicate();
	    					}
	    					dstBuffer.position(offset + bufferInfo.offset);
	    					dstBuffer.limit(offset + size + bufferInfo.offset);

	    					try{
	    						int currentBufSize = dstBuffer.remaining();
	    						// Copies the smaller of the bytes available and the expected frame
	    						// size. Any bytes of yuvData past that keep their old contents.
	    						if(mediaCodecBufferSize > currentBufSize) {
	    							dstBuffer.get(yuvData, 0, currentBufSize);
	    						} else {
	    							dstBuffer.get(yuvData, 0, mediaCodecBufferSize);
	    						}
	    					}catch(Exception ex){
	    						ex.printStackTrace();
	    					}
	    				} else {
	    					Log.i( TAG , "Input yuvBuffer size is small than MediaCodec bufferSize.");
	    					Log.i( TAG , "yuvBuffer("+yuvData.length+"), MCBuffer("+mediaCodecBufferSize+")");
	    				}
	    			}

	    			// Released without rendering, since output goes only to the byte array.
	    			mDecoder.releaseOutputBuffer(outputIndex, false);				
	    		}				

	    		// keep feeding input until a filled buffer or the end of stream arrives
	    		if (bufferInfo.size <= 0 && !mIsEndOfStream)
	    			continue decodeLoop;
	    		// Reached with a decoded frame's timestamp or, at end of stream, -1.
	    		return timestampUs;
	    	}
	    }

	    // Reached only when the cancel flag was set before or between passes of the outer loop.
	    Log.i( TAG , "SRI-D:: ReadFrame() - isSummarizerCancel="+NativeFXEngine.isSummarizerCancel);
	    return -1L;
	}

	@Override
	public int GetWidth() {
		// While cancelled, returns 1 without touching mOutputFormat, which may still be null.
		if (NativeFXEngine.isSummarizerCancel)
    	{
			Log.i( TAG , "SRI-D:: GetWidth() - isSummarizerCancel="+NativeFXEngine.isSummarizerCancel);
    		return 1;
    	}
		else
		{
			mOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
			// Returns the row stride from the output format, not the visible width. getInteger
			// throws if mOutputFormat lacks the key.
			return mOutputFormat.getInteger("stride");
		}
	}

	@Override
	public int GetHeight() {
		if (NativeFXEngine.isSummarizerCancel)
    	{
			Log.i( TAG , "SRI-D:: GetHeight() - isSummarizerCancel="+NativeFXEngine.isSummarizerCancel);
    		return 1;
    	}
		else
		{
			mOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
			
			// Returns the slice height, the row count of the luma plane in memory, which can
			// exceed the visible height.
			return mOutputFormat.getInteger("slice-height");
		}
	}

	@Override
	public float GetFrameRate() {
		// The integer rate comes from the container or from FrameRateCalculator, and is widened to
		// float.
		return mFrameRate;
	}
	
	@Override
	public long GetDurationUs() {
		return mDurationUsec;
	}

	@Override
	public void Close() {
		
		// Releases the spare extractor, then stops and releases the decoder, then releases the
		// main extractor. Each is nulled, so a second Close does nothing.
		Log.i( TAG , "ByteBuffer Decoder was Destroyed." );

		if (mExtractorForSeeking != null)  {
			mExtractorForSeeking.release();
			mExtractorForSeeking = null;
		}
		
		if( mDecoder!=null ){
			mDecoder.stop();
			mDecoder.release();
			mDecoder = null;
		}
		
		if( mExtractor!=null ){
			mExtractor.release();
			mExtractor = null;		
		}

	}

}
