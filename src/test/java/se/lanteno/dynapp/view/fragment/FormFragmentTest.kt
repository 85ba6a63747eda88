/*
 * Tests the form fragment end to end against the test backend: values from content templates,
 * validation of a required field, the save request, values kept across recreation and pause, the
 * stop broadcast, and values persisted locally or through an action.
 */
package se.lanteno.dynapp.view.fragment

import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.nio.file.Files
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import se.lanteno.dynapp.AppTest

class FormFragmentTest : AppTest() {

    /**
     * Extra options go before scrollfield, so they must end with a comma. The name field shows
     * "{name}" from the content {"name": "Kitchen"} and is required. The save button validates and
     * then requests /saved/{name}.json, which the backend writes under the served folder.
     */
    private fun form(options: String = "") = open("""{"type": "form", "options": {$options "scrollfield": [{"key": "name",
        "value": "{name}", "required": true}, {"key": "note"}], "bottomfield": [{"key": "size", "value": "{size}"}, {"type": "button",
        "key": "save", "validate": true, "action": {"type": "request", "path": "/saved/{name}.json"}}]}}""", """{"name": "Kitchen"}""")

    private val saved get() = file("saved/Kitchen.json")

    @Test
    fun formShowsContentValidatesPostsKeepsStateAndStops() {
        val controller = form()
        val activity = controller.get()
        assertEquals("Kitchen", field(activity, "name").text.toString())
        // With the required name emptied, the validating button sets an error on the field and
        // sends nothing.
        field(activity, "name").text = ""
        field(activity, "save").performClick()
        assertNotNull(field(activity, "name").error)

        field(activity, "name").text = "Kitchen"
        field(activity, "note").text = "table"
        field(activity, "save").performClick()
        // The request is asynchronous, so the test polls until the backend has written the file.
        waitUntil { Files.exists(saved) }
        val sent = JSONObject(Files.readString(saved))
        // The note arrives Base64-encoded ("table" is "dGFibGU="), while the name arrives as plain
        // text.
        assertEquals("dGFibGU=", sent.getString("note"))
        assertEquals("Kitchen", sent.getString("name"))

        // Recreation brings back the typed note, and a pause followed by resume keeps a later
        // edit.
        controller.recreate()
        assertEquals("table", field(controller.get(), "note").text.toString())
        field(controller.get(), "note").text = "chair"
        controller.pause().resume()
        assertEquals("chair", field(controller.get(), "note").text.toString())
        // The local stop broadcast disables the fields of both the scroll area and the bottom
        // area.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(Intent(FormFragment.STOP_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(field(controller.get(), "note").isEnabled)
        assertFalse(field(controller.get(), "size").isEnabled)
    }

    @Test
    fun persistsValuesLocallyOrThroughItsAction() {
        // With persistvalues "draft", a value typed before the activity is destroyed appears in a
        // new form that uses the same key.
        val controller = form(""""persistvalues": "draft",""")
        field(controller.get(), "note").text = "kept"
        controller.pause().stop().destroy()
        assertEquals("kept", field(form(""""persistvalues": "draft",""").get(), "note").text.toString())

        val action = """"persistaction": {"type": "request", "path": "/saved/{name}.json"},"""
        // Pausing an unchanged form sends nothing; 200 ms of real time gives a request the chance
        // to show up if one were sent.
        form(action).pause()
        Thread.sleep(200)
        assertFalse(Files.exists(saved))
        // Pausing after an edit runs the persist action's request.
        val changed = form(action)
        field(changed.get(), "note").text = "changed"
        changed.pause()
        waitUntil { Files.exists(saved) }
    }
}
