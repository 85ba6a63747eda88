/*
 * Content over a given JSON object, returning the same object on each call, so changes to it are
 * seen by every reader.
 */
package se.lanteno.dynapp.content

import org.json.JSONObject

class JsonContent(private val json: JSONObject?) : Content {
    override fun toJson() = json
}
