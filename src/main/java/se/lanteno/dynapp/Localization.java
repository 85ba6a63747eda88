/*
 * Looks up display texts in the settings' "texts" object, reading it anew on each call. A missing
 * table or key gives the key itself back, so getString("save") returns "save".
 */
package se.lanteno.dynapp;

import org.json.JSONObject;

public class Localization {

    private static final Localization INSTANCE = new Localization();

    public static Localization getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        JSONObject texts = AppContext.getInstance().getSettings().optJSONObject("texts");
        return texts != null ? texts.optString(key, key) : key;
    }
}
