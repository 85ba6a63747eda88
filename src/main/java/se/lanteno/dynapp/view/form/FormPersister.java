/*
 * Shares one instance per storage key through a user count: get adds a user, release removes one,
 * and the last release unregisters from the form storage and drops the instance. load starts the
 * change callbacks. Each change to the instance's own key goes to the listener set by the latest
 * setListener call.
 */
package se.lanteno.dynapp.view.form;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One per key while a view uses it: tells its listener when the values stored under the key change.
 */
public class FormPersister implements SharedPreferences.OnSharedPreferenceChangeListener {

    public interface Listener {
        void onChanged(String key);
    }

    private static final Map<String, FormPersister> PERSISTERS = new HashMap<>();

    private final Context context;
    private final String key;
    private Listener listener;
    private int users;

    private FormPersister(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public static FormPersister get(Context context, String key) {
        // The context of the first caller for a key is kept for the instance's whole life; later
        // callers share that instance.
        FormPersister persister = PERSISTERS.computeIfAbsent(key, k -> new FormPersister(context, k));
        persister.users++;
        return persister;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening to the storage.
     */
    public void load() {
        FormStorage.preferences(context).registerOnSharedPreferenceChangeListener(this);
    }

    public void release() {
        // Unregisters only when the count reaches zero, so one user leaving does not silence the
        // others.
        if (--users == 0) {
            FormStorage.preferences(context).unregisterOnSharedPreferenceChangeListener(this);
            PERSISTERS.remove(key);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String changedKey) {
        // Changes to other keys in the same preferences are ignored.
        if (key.equals(changedKey) && listener != null) {
            listener.onChanged(key);
        }
    }
}
