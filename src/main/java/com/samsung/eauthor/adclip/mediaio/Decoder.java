/*
 * A frame-source contract: SetDecoder opens an input, ReadFrame and SeekTo return microsecond
 * timestamps, the getters describe the stream, and Close releases resources.
 */
package com.samsung.eauthor.adclip.mediaio;

public interface Decoder {
	public boolean SetDecoder(String inputPath);
    public long ReadFrame(byte[] yuvData);
    public long SeekTo(long timeUsec);    
    
    public int  GetWidth();
    public int GetHeight();
    public float GetFrameRate();
    public long GetDurationUs();
    
    public void Close();
}
