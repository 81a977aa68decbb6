package app.media;

/**
 * Adapts JsonStringsResource to StringTransform so WidgetManager can store it.
 */
final class LocalizedStrings implements StringTransform {
	private StringTransform strings;
	
	LocalizedStrings(String jsonString, String name) {
		strings = new JsonStringsResource(jsonString, name);
	}
	
	@Override
	public String transform(String language, String key) {
		return strings.transform(language, key);
	}

}
