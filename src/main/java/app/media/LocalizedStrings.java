package app.media;

/**
 * Adapts JsonStringsResource to Connection so WidgetManager can store it.
 */
final class LocalizedStrings implements Connection {
	private StringTransform strings;
	
	LocalizedStrings(String jsonString, String language) {
		strings = new JsonStringsResource(jsonString, language);
	}
	
	@Override
	public String transform(String language, String key) {
		return strings.transform(language, key);
	}

}
