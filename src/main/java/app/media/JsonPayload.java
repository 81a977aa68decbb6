package app.media;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class is used for getting data from a json string
 */
public class JsonPayload implements StringMapper {
    private static final String TAG = JsonPayload.class.getSimpleName();
    private JSONObject json;

    /**
     *
     * @param jsonString JsonString that need be parsed
     * @param name Name of the json object to read from the parsed json
     */
    public JsonPayload(String jsonString, String name) {
        try {
            if (json == null) {

                JSONObject job = new JSONObject(jsonString);
                // The named member must be a JSON object. A missing name becomes a
                // RuntimeException carrying the whole input text, and another value type fails the
                // cast.
                json = (JSONObject) job.get(name);

            } else {
                Log.d(TAG, "Data already set");
            }
        } catch (JSONException e) {
            throw new RuntimeException("Cannot parse given json: " + jsonString);
        }
    }

    @Override
    public final /**
     * Get the string from Object pointed by given key from json object
     */
    String apply(String key) {
        String value = null;
        try {
            // A missing key is logged and yields null; a non-string value fails the cast instead.
            value = (String) json.get(key);
        } catch (JSONException e) {
            Log.e(TAG, "Error while getting string, (key = " + key + "): " + e.getMessage());
        }
        return value;

    }
}
