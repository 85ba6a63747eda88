/*
 * Reads the bundled app.json asset once at startup and keeps, as a process-wide instance reached
 * through getInstance, the parsed settings, a BackendManager built from their "backends" object,
 * one shared EventDispatcher and the component factories by name. getInstance and every getter
 * give null until onCreate has run.
 */
package se.lanteno.dynapp;

import android.app.Application;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

import se.lanteno.dynapp.backend.BackendManager;
import se.lanteno.dynapp.component.ComponentFactory;
import se.lanteno.dynapp.component.measure.ARMeasureComponent;
import se.lanteno.dynapp.event.EventDispatcher;
import timber.log.Timber;

/**
 * Reads the shipped settings (assets/app.json) and holds what the whole app shares.
 */
public class AppContext extends Application {

    /**
     * Set in onCreate and null before the Application is created.
     */
    private static AppContext instance;

    private JSONObject settings;
    private BackendManager backendManager;
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    private final Map<String, ComponentFactory<?>> components = new HashMap<>();

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Timber.plant(new Timber.DebugTree());
        try (InputStream in = getAssets().open("app.json")) {
            // The \A delimiter makes the whole stream one token, so next() returns the full file.
            // An empty file throws here and ends in the IllegalStateException below.
            settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException("Could not read app.json", e);
        }
        backendManager = new BackendManager(settings.optJSONObject("backends"));
        ComponentFactory<?> measure = new ARMeasureComponent.ARMeasureComponentFactory();
        // The factory is keyed by its own name(), which is what an action's "name" must match in
        // getComponentFactory.
        components.put(measure.name(), measure);
    }

    public JSONObject getSettings() {
        return settings;
    }

    public BackendManager getBackendManager() {
        return backendManager;
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public ComponentFactory<?> getComponentFactory(String name) {
        // Null when no factory has that name; Action checks for this before creating the
        // component.
        return components.get(name);
    }
}
