/*
 * Looks up strings in a JSON object keyed first by language and then by string key, where the
 * outer object is chosen by name once, at construction.
 */
package app.media;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStringsResource implements StringTransform {

	private static final String TAG = JsonStringsResource.class.getSimpleName();
	private JSONObject json;

	/**
	 * Keeps only the object stored under the name key. Malformed JSON or a missing name becomes a
	 * RuntimeException.
	 */
	public JsonStringsResource(String json, String name) {
		try {
			if (this.json == null) {
				JSONObject str = new JSONObject(json);
				this.json = (JSONObject) str.get(name);
			} else {
				Log.d(TAG, "Data already set");
			}
		} catch (JSONException e) {
			throw new RuntimeException("Cannot parse given json: " + json);
		}
	}

	@Override
	public String transform(String language, String key) {
		String str = null;

		// A missing language or key is logged and yields null; e.g. transform("fr", "title") with
		// no "fr" entry returns null.
		try {
			JSONObject localeJson = (JSONObject) this.json.get(language);
			str = (String) localeJson.get(key);
		} catch (JSONException e) {
			Log.e(TAG, "Error while getting string, (language = " + language
					+ ", key = " + key + "): " + e.getMessage());
		}

		return str;
	
	}
}
