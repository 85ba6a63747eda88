/*
 * A source of values as one JSON object, which templates and bindings read from.
 */
package se.lanteno.dynapp.content;

import org.json.JSONException;
import org.json.JSONObject;

public interface Content {

    JSONObject toJson() throws JSONException;
}
