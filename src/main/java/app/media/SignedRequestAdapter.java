package app.media;

/**
 * Adapts a {@link StringTransform} built from the supplied strings to the {@link StringFunction} interface.
 */
public final class SignedRequestAdapter implements StringFunction
{
	/** The adaptee. This is where the data gets transformed. */
	private StringTransform adaptee;

	/**
	 * Constructs a new instance of this adapter.
	 */
	public SignedRequestAdapter(String hashing_salt, String signature_profile)
	{
		adaptee = new JsonStringsResource(hashing_salt, signature_profile);
	}
	
	/**
	 * Both arguments are passed to the adaptee unchanged, and its result is returned as is.
	 */
	@Override
	public final String apply(String url, String postVars)
	{
		return adaptee.transform(url, postVars);
	}
}
