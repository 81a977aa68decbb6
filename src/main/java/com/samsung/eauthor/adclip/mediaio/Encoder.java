/*
 * A frame-sink contract: SetEncoder opens an output with the given size and rate, WriteFrame takes
 * one YUV frame, the getters report the settings, and Close ends it.
 */
package com.samsung.eauthor.adclip.mediaio;

public interface Encoder {
	public boolean SetEncoder(String outputPath, int width, int height, float frameRate);
	public long    WriteFrame(byte[] yuvData);
	
	public int  GetWidth();
	public int  GetHeight();
	public int  GetBitRate();

	public float GetFrameRate();
    
    public void Close();
}
