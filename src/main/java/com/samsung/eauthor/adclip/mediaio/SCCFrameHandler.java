/*
 * Owns at most one decoder and one encoder and routes reads, seeks and writes to them.
 * SetSurfaceEncoder records the encoder's texture id, which SetSurfaceDecoder passes to a new
 * surface decoder, so the encoder must be set up first for the two to share that texture. Size and
 * rate queries prefer the decoder and fall back to the encoder. The path fields let
 * SetSurfaceDecoder skip rebuilding for the same file.
 */
package com.samsung.eauthor.adclip.mediaio;

import android.util.Log;

import com.samsung.eauthor.adclip.fxengine.NativeFXEngine;

public class SCCFrameHandler {
	private static final String TAG = SCCFrameHandler.class.getSimpleName();
	/**
	 * Fallback values used by SetSurfaceEncoder when the source cannot be opened.
	 */
	private static final float DEFAULT_ENCODER_FRAME_RATE = 29.97f; //29970/1000
	private static final int DEFAULT_ENCODER_VIDEO_WIDTH = 1280;
	private static final int DEFAULT_ENCODER_VIDEO_HEIGHT = 720;
	private int mTextureId;
	
	private String mByteBufferDecoderVideoPath = "";
	private String mSurfaceDecoderVideoPath = "";
	private String mSurfaceEncoderVideoPath = "";

	private Decoder mDecoder; 
	private Encoder mEncoder;
	
	public SCCFrameHandler ()
	{
	}
	
	public byte[] GetYUVBuffer(byte[] srcBuff)
	{
		int bufferSize=0;
	
		// Sizes the buffer at 1.5 bytes per decoder pixel; for example, 1280 x 720 gives
		// 1,382,400. A buffer of exactly that length is returned as is and any other is replaced,
		// so callers must use the return value.
		bufferSize = (int) (mDecoder.GetWidth () * mDecoder.GetHeight () * 1.5);
		if (srcBuff == null)
		{
			srcBuff = new byte[bufferSize];
		}
		else {
			if (srcBuff.length != bufferSize) {
				srcBuff = new byte[bufferSize];
			}			
		}

	    return srcBuff;
	}


	private void DeleteDecoderInstance (Decoder CurDecoder) {
		if (CurDecoder != null) {
			Log.i (TAG, "Android decoder will be released.");
			CurDecoder.Close ();
		}
	}
	
	private void DeleteEncoderInstance (Encoder CurEncoder) {
		if (CurEncoder != null) {
			Log.i (TAG, "Android encoder will be released.");
			CurEncoder.Close ();
		}
	}

	/**
	 * Always replaces the decoder, and clears the surface path so that a later SetSurfaceDecoder
	 * for the same file builds a new one.
	 */
	public void SetByteBufferDecoder (String pSrcVPath) {
		Log.i (TAG, "Set ByteBufferDecoder");

		DeleteDecoderInstance (mDecoder);
		
		ByteBufferDecoder byteDecoder = new ByteBufferDecoder();
		byteDecoder.SetDecoder(pSrcVPath);
		mDecoder = byteDecoder;
		mByteBufferDecoderVideoPath = pSrcVPath;
		mSurfaceDecoderVideoPath = "";
		return;
	}
	
	public void SetSurfaceDecoder (String pSrcVPath) {
		Log.i (TAG, "Set SurfaceDecoder");

		// The path comparison ignores case; on a match the current decoder is kept as it is.
		if( !mSurfaceDecoderVideoPath.equalsIgnoreCase( pSrcVPath ) )
		{
			DeleteDecoderInstance (mDecoder);
		
			SurfaceDecoder surfaceDecoder = new SurfaceDecoder();
			// The id comes from the last SetSurfaceEncoder call and is still 0 if there has been
			// none.
			surfaceDecoder.SetTextureId(mTextureId);
			surfaceDecoder.SetDecoder(pSrcVPath);
			mDecoder = surfaceDecoder; 
			mByteBufferDecoderVideoPath = "";
			mSurfaceDecoderVideoPath = pSrcVPath;
		}
		return;		
	}
	
	public void SetSurfaceEncoder(String pDestVPath, String pSrcVPath) {
		Log.i (TAG, "Set SurfaceEncoder");
		
		int width=0, height=0;
		float framerate = 0;
		
		// Opens the source only to read its width, height and rate, then closes it.
		ByteBufferDecoder byteDecoder = new ByteBufferDecoder();
		if( byteDecoder.SetDecoder(pSrcVPath)==true )
		{
			width = byteDecoder.GetWidth ();
			height = byteDecoder.GetHeight ();
			framerate = byteDecoder.GetFrameRate();
			byteDecoder.Close();
		}
		else
		{
			width = DEFAULT_ENCODER_VIDEO_WIDTH;
			height = DEFAULT_ENCODER_VIDEO_HEIGHT;
			framerate = DEFAULT_ENCODER_FRAME_RATE;			
		}
		
		DeleteEncoderInstance (mEncoder);
		
		SurfaceEncoder surfaceEnc = new SurfaceEncoder();
		surfaceEnc.SetEncoder(pDestVPath, width, height, framerate);
		mTextureId = surfaceEnc.GetTextureId();
		mEncoder = surfaceEnc;
		
		Log.i (TAG, "Encoder Texture Id : " + mTextureId);
		
		mSurfaceEncoderVideoPath = pDestVPath;
		return;
	}

	public void SetSurfaceEncoder(String pDestVPath, int width, int height, float framerate) {
		Log.i (TAG, "Set SurfaceEncoder");
		DeleteEncoderInstance (mEncoder);
		
		SurfaceEncoder surfaceEnc = new SurfaceEncoder();
		surfaceEnc.SetEncoder(pDestVPath, width, height, framerate);		
		mTextureId = surfaceEnc.GetTextureId();
		mEncoder = surfaceEnc;
		mSurfaceEncoderVideoPath = pDestVPath;
		return;
		
	}

	public long ReadFrame(byte[] frameBuf) {
		return mDecoder.ReadFrame(frameBuf);
	}
	
	/**
	 * Calls the same decoder ReadFrame as ReadFrame, so it returns whatever frame comes next.
	 */
	public long  ReadKeyFrame(byte[] frameBuf) {
		return mDecoder.ReadFrame(frameBuf);
	}

	public boolean WriteFrame(byte[] frameBuf) {
		
		// When the shared cancel flag is set, nothing is written and false is returned.
		if (NativeFXEngine.isSummarizerCancel) {
			Log.i(TAG, "SRI-D:: WriteFrame() - isSummarizerCancel=" + NativeFXEngine.isSummarizerCancel );
			return false;
		}
		mEncoder.WriteFrame(frameBuf);
		return true;
	}

	public boolean SeekTo(long timeUs)
	{				
		boolean bSeek = false;
		try {
			// Succeeds when the decoder reports a non-negative time; a thrown exception is logged
			// and reported as false.
			long Waitime = mDecoder.SeekTo(timeUs);
			if (Waitime >= 0 )
				bSeek = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bSeek;
	}

	public int 	GetWidth ()
	{
		return mDecoder != null ? mDecoder.GetWidth() : mEncoder.GetWidth ();
	}

	public int 	GetHeight ()
	{
		return mDecoder != null ? mDecoder.GetHeight () : mEncoder.GetHeight ();
	}

	public float GetFrameRate ()
	{
		return mDecoder != null ? mDecoder.GetFrameRate() : mEncoder.GetFrameRate();
	}

	/**
	 * Returns 0 when no decoder is set; unlike the other getters, it has no encoder fallback.
	 */
	public long 	GetDurationUs () {
		return mDecoder != null ? mDecoder.GetDurationUs () : 0;
	}
	
	public int GetTextureID() {
		return mTextureId;
	}

	public int GetEncoderWidth() {
		return mEncoder != null ? mEncoder.GetWidth() : 0;
	}

	public int GetEncoderHeight() {
		return mEncoder != null ? mEncoder.GetHeight() : 0;
	}

	public float   GetEncoderFrameRate() {
		return mEncoder != null ? mEncoder.GetFrameRate() : 0;
	}

	/**
	 * Clearing both paths means the next SetSurfaceDecoder always rebuilds.
	 */
	public void   Close() {
		if ( mDecoder != null ) {
			mDecoder.Close();
			mDecoder = null;
			mByteBufferDecoderVideoPath = "";
			mSurfaceDecoderVideoPath = "";
		}

		if ( mEncoder != null ) {
			mEncoder.Close ();
			mEncoder = null;
		}		
	}	
}
