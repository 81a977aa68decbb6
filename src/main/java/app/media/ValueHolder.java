/*
 * Holds public kind and text strings, both null until set.
 */
package app.media;

public final class ValueHolder
{
	public String kind = null;
	public String text = null;
	
	public ValueHolder()
	{
		
	}
}
