package app.media;

/**
 * A functional interface that maps a string to a string.
 */
public interface StringMapper
{
	/**
	 * Takes the input string {@code value} and transforms it returning a mapped string.
	 *
	 * @param value the string to map
	 * @return the string after it has been mapped by this implementation.
	 */
	public abstract String apply(String value);
}
