/*
 * Turns a view's "bindings" array into event listeners that copy each event's value into the
 * view's scope under the binding's key. A null array counts as empty, so bind then does nothing.
 */
package se.lanteno.dynapp;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.dynapp.event.EventScope;

/**
 * A view's "bindings": each {"event": name, "key": key} puts the event's value under key in the scope.
 */
public class Bindings {

    private final JSONArray bindings;

    public Bindings(JSONArray bindings) {
        this.bindings = bindings != null ? bindings : new JSONArray();
    }

    public void bind(EventScope scope) {
        for (int i = 0; i < bindings.length(); i++) {
            JSONObject binding = bindings.optJSONObject(i);
            String key = binding.optString("key");
            // The listener is registered for this scope, so only events sent to it or to
            // APPLICATION arrive. A sticky event already sent is applied at once during register.
            AppContext.getInstance().getEventDispatcher().register(scope, binding.optString("event"),
                    event -> scope.put(key, event.value()));
        }
    }
}
