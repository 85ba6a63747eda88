/*
 * Small JSON helpers: a shallow merge into a new object, parsing that gives null instead of
 * throwing, and an array lookup by key.
 */
package se.lanteno.dynapp.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * A new object with the keys of both, those of the second winning.
     */
    public static JSONObject merge(JSONObject first, JSONObject second) {
        JSONObject merged = new JSONObject();
        try {
            // The second object is copied last, so its values replace the first's. Nested objects
            // are put by reference, so merge({"x": 1}, {"x": 2, "y": 3}) gives {"x": 2, "y": 3},
            // and any inner objects are the same instances.
            for (JSONObject obj : new JSONObject[]{first, second}) {
                for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, obj.get(key));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return merged;
    }

    // null for text that is no JSON object
    public static JSONObject parse(String json) {
        try {
            return json != null ? new JSONObject(json) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray getArray(JSONObject obj, String key) {
        // Null when the key is missing or holds no array.
        return obj.optJSONArray(key);
    }
}
