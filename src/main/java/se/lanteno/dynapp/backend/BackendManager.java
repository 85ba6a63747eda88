/*
 * Holds the settings' backends object and the credentials entered for each backend, reached from
 * any Context through AppContext. getUrl gives a backend's base url, and getAuthInfo builds what a
 * login dialog needs. setCredentials stores a Basic Authorization value that BackendClient then
 * sends with every request to that backend. Credentials are kept only in memory for the life of
 * the process.
 */
package se.lanteno.dynapp.backend;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.AppContext;
import se.lanteno.dynapp.view.fragment.AuthInfo;

/**
 * The settings' backends by name ({"url", "authrequired", "auth": dialog texts}) and the
 * credentials given for them.
 */
public class BackendManager {

    private final JSONObject backends;
    private final Map<String, String> authorizations = new HashMap<>();

    public BackendManager(JSONObject backends) {
        this.backends = backends;
    }

    public static BackendManager getInstance(Context context) {
        return ((AppContext) context.getApplicationContext()).getBackendManager();
    }

    public String getUrl(String backend) {
        // A backend entry without "url" gives an empty string, so requests then go to the bare
        // path.
        return backends.optJSONObject(backend).optString("url");
    }

    /**
     * The dialog config is the given one or the backend's, with the backend's name under "backend".
     */
    public AuthInfo getAuthInfo(String backend, JSONObject authConfig) {
        JSONObject config = backends.optJSONObject(backend);
        try {
            JSONObject auth = authConfig != null ? authConfig : config.optJSONObject("auth");
            // The auth object is copied through its text, so adding "backend" leaves the settings
            // untouched. For example, auth {"title": "Log in"} for backend "main" becomes
            // {"title": "Log in", "backend": "main"}. A missing "authrequired" reads as false.
            return new AuthInfo(config.optBoolean("authrequired"), new JSONObject(auth != null ? auth.toString() : "{}").put("backend", backend));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setCredentials(String backend, String user, String password) {
        // A later call replaces the earlier value for that backend. NO_WRAP keeps the encoded
        // "user:password" on one header line.
        authorizations.put(backend, "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP));
    }

    public String getAuthorization(String backend) {
        return authorizations.get(backend);
    }
}
