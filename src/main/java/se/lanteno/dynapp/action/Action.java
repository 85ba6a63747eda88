/*
 * Carries one action from a view's settings and runs it by its "type". configure must come before
 * execute or getParameter, since config is null until then. setScope is optional; when set, the
 * scope's bound values are laid over the content while templates are filled. Components read their
 * input back through getParameter. "request" fires without waiting for an answer, and "open"
 * starts a new DynamicActivity with the view and the current content as JSON extras. execute
 * returns false for an unknown type or component or for bad JSON.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.AppContext;
import se.lanteno.dynapp.DynamicActivity;
import se.lanteno.dynapp.backend.BackendClient;
import se.lanteno.dynapp.binder.TemplateResolver;
import se.lanteno.dynapp.component.ComponentFactory;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.event.EventScope;

/**
 * Runs by its "type": "component" runs the component registered under "name" with "parameter",
 * "request" posts the content to "path" of "backend", "open" shows "view" with the content.
 */
public class Action {

    private JSONObject config;
    private Content content;
    private boolean resolve;
    private EventScope scope;

    // with resolve, the parameter and path are templates filled from the content
    public void configure(Context context, JSONObject config, Content content, boolean resolve) throws JSONException {
        // A null config is reported as a JSONException, so callers handle a missing action like a
        // malformed one; ListItemAdapter logs it.
        if (config == null) {
            throw new JSONException("No action");
        }
        this.config = config;
        this.content = content;
        this.resolve = resolve;
    }

    public void setScope(EventScope scope) {
        this.scope = scope;
    }

    public String getParameter() {
        return get("parameter");
    }

    private String get(String key) {
        // The null fallback keeps an absent key null, so it is neither resolved nor turned into an
        // empty string.
        String value = config.optString(key, null);
        // For example, a path "/items/{id}" with content {"id": 7} becomes "/items/7". Scope
        // values win over content values with the same key.
        return value != null && resolve ? TemplateResolver.resolve(null, value, scope != null ? scope.bind(content) : content) : value;
    }

    public boolean execute(Context context) {
        try {
            switch (config.optString("type")) {
                case "component":
                    ComponentFactory<?> factory = AppContext.getInstance().getComponentFactory(config.optString("name"));
                    if (factory == null) {
                        Log.w("Action", "No component named " + config.optString("name"));
                        return false;
                    }
                    // The component's own result is returned.
                    return factory.create(context).execute(context, this);
                case "request":
                    // The whole content is sent as the body, and "backend" falls back to
                    // "default". This call returns before the request is made.
                    BackendClient.post(context, get("path"), content.toJson().toString(), config.optString("backend", "default"));
                    return true;
                case "open":
                    context.startActivity(new Intent(context, DynamicActivity.class)
                            .putExtra(DynamicActivity.EXTRA_VIEW, config.getJSONObject("view").toString())
                            .putExtra(DynamicActivity.EXTRA_CONTENT, content.toJson().toString()));
                    return true;
                default:
                    Log.w("Action", "Unknown action type: " + config);
                    return false;
            }
        } catch (JSONException e) {
            Log.e("Action", "Bad action: " + config, e);
            return false;
        }
    }
}
