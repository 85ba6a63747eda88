/*
 * Reads a view's type, options and styles straight from its JSON on each access. A missing "type"
 * gives an empty string, and missing objects give null.
 */
package se.lanteno.dynapp

import org.json.JSONObject

/**
 * One view of the settings: {"type": ..., "options": {...}, "styles": {...}}.
 */
class ViewConfig(private val view: JSONObject) {
    val type: String get() = view.optString("type")
    val options: JSONObject? get() = view.optJSONObject("options")
    val styles: JSONObject? get() = view.optJSONObject("styles")
}
