/*
 * A later put for a key overwrites the earlier value, and values is the live object itself.
 */
package se.lanteno.dynapp.view.form

import org.json.JSONObject

/**
 * The values of every field of the forms sharing it, by key, so a field can read any of them.
 */
class LinkHelper {
    val values = JSONObject()

    fun put(key: String, value: String) {
        values.put(key, value)
    }
}
