/*
 * Pairs a type name with a ValueHolder; both public fields start null.
 */
package app.media;

public final class TypedValue
{
	public String typeName = null;
	public ValueHolder value = null;
	
	public TypedValue()
	{
		
	}
}
