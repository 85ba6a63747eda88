/*
 * Drives the measure component from a form. The button's component action should start
 * ARMeasureActivity for a result, and the returned length should reach the form's length field
 * through the event binding. Each test taps the button and builds the started screen from the
 * recorded intent. It places points by setting the frame's camera pose and pressing add, then
 * passes the screen's result back to the form.
 */
package se.lanteno.dynapp.component.measure

import android.app.Activity
import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.os.Looper
import android.view.View
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import se.lanteno.dynapp.AppTest
import se.lanteno.dynapp.R

class ARMeasureComponentTest : AppTest() {

    private lateinit var form: Activity

    private fun setGlEsVersion(version: Int) = shadowOf(form.getSystemService(ActivityManager::class.java))
        .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = version })

    @Before
    fun openForm() {
        // The button runs the measure component with id "length". The binding copies the event
        // measure/length/value into the key length, which the field's "{length}" template shows.
        form = open("""{"type": "form", "options": {"bindings": [{"event": "event:measure/length/value", "key": "length"}],
            "bottomfield": [{"key": "length", "value": "{length}"}, {"type": "button", "key": "measure", "action":
            {"type": "component", "name": "measure", "parameter": "{\"id\": \"length\"}"}}]}}""").get()
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x30000 is OpenGL ES
        // 3.0, which is enough for the screen to open.
        setGlEsVersion(0x30000)
    }

    private fun tapMeasure(): IntentForResult? {
        field(form, "measure").performClick()
        // Null when the click started no activity for a result.
        return shadowOf(form).nextStartedActivityForResult
    }

    private fun screen(started: IntentForResult) = Robolectric.buildActivity(ARMeasureActivity::class.java, started.intent).setup().get()
        .apply {
            // a tap before the first frame places nothing
            findViewById<View>(R.id.add).performClick()
            // After one 16 ms frame, a plane at the origin with identity rotation is added, so
            // later taps have something to hit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            arFragment.arSceneView.arFrame.planes.add(Plane(Pose(FloatArray(3), floatArrayOf(0f, 0f, 0f, 1f)), 2f, 2f))
        }

    // the camera 1 m above (x, 0, z) looks straight down
    private fun ARMeasureActivity.addAt(x: Float, z: Float) {
        // The quaternion (-0.7071068, 0, 0, 0.7071068) is a -90° turn about x. It turns the
        // camera's forward axis -z into (0, -1, 0), so the centre ray meets the plane at (x, 0,
        // z).
        arFragment.arSceneView.arFrame.cameraPose = Pose(floatArrayOf(x, 1f, z), floatArrayOf(-0.7071068f, 0f, 0f, 0.7071068f))
        findViewById<View>(R.id.add).performClick()
        // 50 ms gives the tap's placement and text update time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private fun sendResult(started: IntentForResult, screen: Activity): String {
        // Gives the screen's result code and intent to the form as if the started activity had
        // just returned.
        shadowOf(form).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        return field(form, "length").text.toString()
    }

    @Test
    fun measuresTwoPointsAndSendsWholeCentimetres() {
        val started = tapMeasure()!!
        val screen = screen(started)
        // Points (0, 0, 0) and (0.3, 0, 0.4) are sqrt(0.09 + 0.16) = 0.5 m apart, so the screen
        // shows "0.50 m" and the form receives 50 whole centimetres.
        screen.addAt(0f, 0f)
        screen.addAt(0.3f, 0.4f)
        assertEquals("0.50 m", screen.lengthText.text.toString())
        screen.doneButton.performClick()
        assertEquals("50", sendResult(started, screen))
    }

    @Test
    fun pointsFollowAddRemoveAndMissesAndCancelSendsNothing() {
        val started = tapMeasure()!!
        val screen = screen(started)
        // This tap hits nothing, so no point is added: the help text shows and remove stays
        // disabled.
        screen.findViewById<View>(R.id.add).performClick()
        assertEquals(View.VISIBLE, screen.helpTextView.visibility)
        assertFalse(screen.removeButton.isEnabled)

        screen.addAt(0f, 0f)
        assertTrue(screen.removeButton.isEnabled)
        assertFalse(screen.doneButton.isEnabled)
        screen.addAt(0.3f, 0.4f)
        // "1.00 m" shows that the third point replaced the second: (0, 0) to (0.6, 0.8) is 1.0 m,
        // while the last two points are only 0.5 m apart.
        screen.addAt(0.6f, 0.8f)
        assertEquals("1.00 m", screen.lengthText.text.toString())
        assertTrue(screen.doneButton.isEnabled)

        // Remove takes off the second point first and then the first; with no points left, remove
        // is disabled.
        screen.removeButton.performClick()
        assertNull(screen.secondPoint)
        assertFalse(screen.doneButton.isEnabled)
        screen.removeButton.performClick()
        assertFalse(screen.removeButton.isEnabled)

        screen.addAt(0f, 0f)
        screen.addAt(0.3f, 0.4f)
        // Cancelling with two points placed still leaves the form's length field empty.
        screen.findViewById<View>(R.id.cancel).performClick()
        assertEquals("", sendResult(started, screen))
    }

    @Test
    fun oldOpenGlOpensNoScreen() {
        // 0x20000 is OpenGL ES 2.0, too old for the screen, so the click starts nothing.
        setGlEsVersion(0x20000)
        assertNull(tapMeasure())
    }
}
