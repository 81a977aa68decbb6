package app.media;

/**
 * Adapts a {@link StringTransform} built from the supplied strings to the {@link StringFunction} interface.
 */
public final class LocalizedStringFunction implements StringFunction
{
	/** The adaptee. This is where the data gets transformed. */
	private StringTransform adaptee;

	/**
	 * Constructs a new instance of this adapter.
	 */
	public LocalizedStringFunction(String jsonString, String name)
	{
		adaptee = new JsonStringsResource(jsonString, name);
	}
	
	/**
	 * Both arguments are passed to the adaptee unchanged, and its result is returned as is.
	 */
	@Override
	public final String apply(String language, String key)
	{
		return adaptee.transform(language, key);
	}
}
