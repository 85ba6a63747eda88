/*
 * Parses the measure component's parameter text into its id.
 */
package se.lanteno.dynapp.component.measure

import org.json.JSONException
import org.json.JSONObject
import se.lanteno.dynapp.component.RequestParseException

/**
 * The "measure" component's parameter: {"id": name}, the id naming its result event.
 */
class MeasureRequest(val id: String) {

    companion object {
        @JvmStatic
        @Throws(RequestParseException::class)
        fun fromJson(json: String?): MeasureRequest {
            try {
                // A null parameter becomes empty text, which fails to parse. That failure,
                // malformed JSON and a missing "id" all come out as RequestParseException.
                return MeasureRequest(JSONObject(json ?: "").getString("id"))
            } catch (e: JSONException) {
                throw RequestParseException(e)
            }
        }
    }
}
