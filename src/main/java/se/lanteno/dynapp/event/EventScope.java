/*
 * Holds the values bound in one view, runs its listeners after each put, and decides which scopes
 * an event sent to it reaches. bind lays these values over a content, so templates see bound
 * values in place of content values of the same key.
 */
package se.lanteno.dynapp.event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.JsonContent;
import se.lanteno.dynapp.util.JsonUtils;

/**
 * Where events are sent and bound values live: each view has its own, APPLICATION reaches them all.
 */
public class EventScope {

    public static final EventScope APPLICATION = new EventScope();

    private final JSONObject values = new JSONObject();
    private final List<Runnable> listeners = new ArrayList<>();

    public boolean reaches(EventScope scope) {
        // Compares by identity only, so a view scope reaches just itself.
        return this == APPLICATION || this == scope;
    }

    public void put(String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException e) {
            // JSONObject.put rejects a null key and non-finite numbers; here that becomes
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        // Listeners run on every put, even when the value is unchanged.
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    // the content with this scope's values over it
    public JsonContent bind(Content content) {
        try {
            // For example, content {"a": 1, "b": 2} with values {"b": 3} gives {"a": 1, "b": 3}.
            // If the content cannot be read, the scope's own values object is used alone.
            return new JsonContent(JsonUtils.merge(content != null ? content.toJson() : new JSONObject(), values));
        } catch (JSONException e) {
            return new JsonContent(values);
        }
    }
}
