/*
 * Wraps an SCCFrameHandler for decode and encode, and declares the native entry points of the
 * effects engine. SetFXEngine must run first: until then, and again after Close, every wrapper
 * that checks mHandler returns -1, 0 or false and does nothing. mYuvData is the one frame buffer
 * shared by SetByteBufferDecoder and the ReadFrame calls. The static isSummarizerCancel flag is
 * read by ByteBufferDecoder to break out of its decode loops.
 */
package com.samsung.eauthor.adclip.fxengine;

import android.util.Log;

import com.samsung.eauthor.adclip.context.ThemeLimitJava;
import com.samsung.eauthor.adclip.context.ThemeSlotContextJava;
import com.samsung.eauthor.adclip.context.UpdateSlotParams;
import com.samsung.eauthor.adclip.context.UserInputContextJava;
import com.samsung.eauthor.adclip.mediaio.SCCFrameHandler;

public class NativeFXEngine {

    
    
    private static final String TAG = NativeFXEngine.class.getSimpleName();
    private static final String NATIVE_LIBRARY_NAME = "fxengine";
	
	private SCCFrameHandler mHandler;
	private byte[] mYuvData;
	/**
	 * Process-wide and not volatile. Setting it true makes ByteBufferDecoder return failure or -1
	 * from SetDecoder, SeekTo and ReadFrame, and return 1 from GetWidth and GetHeight.
	 */
	public static boolean isSummarizerCancel = false;

	static {
		// Runs once when the class loads, so every native method below needs this library to load
		// first.
		System.loadLibrary(NATIVE_LIBRARY_NAME);
	}
	
	public NativeFXEngine() {

	}

	//Set Handler 
	public void SetFXEngine() {
		// Replaces any earlier handler without closing it. Call Close first when reinitialising.
		mHandler = new SCCFrameHandler();
	}
	
	public void setProgressValue(int value)
	 {
	 	ADClipTasksManager.setProgress(value);
	 }
	
	public void SetByteBufferDecoder(String inputPath) {
		if (mHandler != null) {
			mHandler.SetByteBufferDecoder(inputPath);
			// The handler hands back the YUV buffer to use after the decoder is set. Later
			// ReadFrame calls fill this same array.
			mYuvData = mHandler.GetYUVBuffer(mYuvData);
		}
	}

	public void SetSurfaceDecoder(String inputPath) {
		if (mHandler != null) {
			mHandler.SetSurfaceDecoder(inputPath);
		}
	}

	public void SetSurfaceEncoder(String path, String outputPath) {
		if (mHandler != null) {
			mHandler.SetSurfaceEncoder(path, outputPath);
		}
	}
	
	public void SetSurfaceEncoder(String outputPath, int width, int height, float frameRate) {
		if (mHandler != null) {
			mHandler.SetSurfaceEncoder(outputPath, width, height, frameRate);
		}
	}

	public long ReadFrame() {
		
		// Returns -1 when no handler exists. Otherwise it returns the handler's result for a frame
		// decoded into mYuvData.
		return (mHandler != null) ? mHandler.ReadFrame(mYuvData) : -1;
	}	

	
	public long ReadKeyFrame() {
		// Makes the same handler call as ReadFrame, so the result follows the same rules.
		return (mHandler != null) ? mHandler.ReadFrame(mYuvData) : -1;
	}
	
	public boolean WriteFrame() {
		boolean retval = false;
		if (mHandler != null) {
			// Passes no frame data, and returns true whenever a handler exists, whatever the
			// handler does.
			mHandler.WriteFrame(null);
			retval = true;
		}
		return retval;
	}
	
	public boolean SeekTo(long deltaTimeUs) {
		return (mHandler != null) ? mHandler.SeekTo(deltaTimeUs) : false;
		
	}
	
	public int  GetWidth() {
		return (mHandler != null) ? mHandler.GetWidth() : 0;
	}

	public int GetHeight() {
		return (mHandler != null) ? mHandler.GetHeight() : 0;

	}
	
	public float GetFrameRate() {
		return (mHandler != null) ? mHandler.GetFrameRate() : 0;
	}
	
	public long GetDurationUs() {
		return (mHandler != null) ? mHandler.GetDurationUs() : 0;

	}
	
	public int GetTextureID() {
		return (mHandler != null) ? mHandler.GetTextureID() : 0;

	}
	
	public int GetEncoderWidth() {
		// Unlike the getters above, this has no null guard. Call it only between SetFXEngine and
		// Close. The same holds for the two encoder getters below.
		return mHandler.GetEncoderWidth();
	}
	
	public int GetEncoderHeight() {
		return mHandler.GetEncoderHeight();
	}
	
	public float GetEncoderFrameRate() {
		return mHandler.GetEncoderFrameRate();
	}
	
	public void Close() {
		Log.i(TAG,"Native FXEngine, Close method " );
		if (mHandler != null) {
			mHandler.Close();
			// Nulling the handler makes later calls take the fallback branches until SetFXEngine
			// runs again.
			mHandler = null;
		}
	}

	
	 // interface to JNI Layer
	 public native int NativeNB_CreateADClip(ThemeSlotContextJava[] stl, boolean refresh);
	 public native int NativeNB_StartADClip(UserInputContextJava arrStringData, boolean isPreview);
	 public native void NativeSaveADClip(String savePath);
	 public native void NativeClearAllObjects();
	 public native void NativeClearFxEngineObjects();
	 public native void NativeClearSummarizerObjects();
	 public native void NativeStartFXEngine(int width, boolean isPreview);
	 public native void NativeGetFirstSlotImage(String fileName);
	 public native ThemeSlotContextJava[] NativeGetThemeContext();
	 public native ThemeSlotContextJava NativeGetThemeSlotContextAtIndex(int nSlotIndex);
	 public native ThemeLimitJava NativeGetThemeLimitInfo(int slotIndex);
	 public native int NativeGetNumberOfSlots();
	 public native void NativeNB_UpdateSlot(int slotIndex, String path, String desc);
	 public native UpdateSlotParams NativeGetReplacedSlot(UpdateSlotParams updateSlotParams);
	 public native int NativeGetProgressValue();
	 public native void NativeResetProgressValue(int pass);
	 public native void NativeCancelEncoding(boolean state);
	 public native void NativeCancelFXEngine(boolean state);
	 public native int NativeGetEstimatedTimeSec(int slotNum, int Wid, int Hgt);
}
