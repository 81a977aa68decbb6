package app.media;

/**
 * Plain mutable pair of dimensions; fields can change after construction.
 */
public final class Size {

	public int width;
    public int height;

    /**
     * Create a size using the specified dimensions.
     * 
     * @param width The width of the size
     * @param height The height of the size
     */
    public Size(int width, int height) {
    	this.width = width;
    	this.height = height;
    }
    
}
