/*
 * Wraps a JSON array so each position reads as its own JsonContent, holding null where no object
 * is.
 */
package se.lanteno.dynapp.content

import org.json.JSONArray

class JsonArrayContent(private val array: JSONArray) {
    fun size() = array.length()
    fun get(position: Int) = JsonContent(array.optJSONObject(position))
}
