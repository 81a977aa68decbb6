package app.media;

/**
 * What the page asked the media library for: frame kind, orientation code, selection mode,
 * source counter and the counts selected so far.
 */
public final class FrameStore {
	public String category;
	public String orientation;
	public int mediaType;
	public int sourceCounter;
	public int imageCount;
	public int videoCount;
	public int pageNumber;
	public boolean allowMultiple;
}
