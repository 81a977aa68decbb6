package app.media;

/**
 * One image to crop or rotate: source and output paths, rotation in degrees and the clip values.
 */
public class ImageEditParams {
	public String srcPath;
	public String destPath;
	public int rotation;
	public int clipLeft;
	public int clipRight;
	public int clipTop;
	public int clipBottom;
}
