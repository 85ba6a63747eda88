/*
 * Runs a "measure" action by opening ARMeasureActivity and turns its result into an
 * application-scope event. execute parses and stores the request, then launches the activity only
 * on Android N or later when checkArSupport passes. It registers itself as the result callback
 * under request code 31496. onActivityResult reads the centimetre length, rounds it to a whole
 * number and dispatches the event on the main thread, naming it with the stored request id.
 */
package se.lanteno.dynapp.component.measure

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.ar.core.ArCoreApk
import se.lanteno.dynapp.action.Action
import se.lanteno.dynapp.component.BaseComponent
import se.lanteno.dynapp.component.Component
import se.lanteno.dynapp.component.ComponentFactory
import se.lanteno.dynapp.component.RequestParseException
import se.lanteno.dynapp.event.DynappEvent
import se.lanteno.dynapp.event.EventScope
import se.lanteno.dynapp.view.form.activityresult.ActivityResultHandler
import timber.log.Timber

class ARMeasureComponent(context: Context) : BaseComponent(context), ActivityResultHandler.Callback {

    private var request: MeasureRequest? = null

    /**
     * Rejects only ARCore's not-capable state, so other availability states pass this check. The
     * GL ES version string is parsed as a number, so "3.2" passes and "2.0" fails.
     */
    private fun checkArSupport(): Boolean {
        if (ArCoreApk.getInstance()
                .checkAvailability(context) == ArCoreApk.Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE
        ) {
            Timber.w("this component requires AR core")
            return false
        }

        val openGlVersionString =

            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .deviceConfigurationInfo
                .glEsVersion

        if (openGlVersionString.toDouble() < MIN_OPENGL_VERSION) {
            Timber.e("Sceneform requires OpenGL ES 3.0 or later")
            return false
        }

        return true
    }

    /**
     * Returns false on every path. The request is stored before the support checks, so it is set
     * even when no activity starts.
     */
    override fun execute(context: Context?, action: Action?): Boolean {
        try {
            request = MeasureRequest.fromJson(action!!.parameter)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && checkArSupport()) {
                val intent = Intent(context, ARMeasureActivity::class.java)
                ActivityResultHandler.startActivityForResult(context as FragmentActivity, intent, 31496, this)
            }
            return false
        } catch (e: RequestParseException) {
            Timber.e("Could not parse request: %s", action?.parameter)
        }
        return false;
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 31496 && resultCode == Activity.RESULT_OK) {
            // A missing extra yields 0.0 instead of skipping the event.
            data?.getDoubleExtra("DynappAR.measure.length", 0.0)?.let { length ->
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    // "%.0f" gives whole centimetres, so 50.4 becomes "50".
                    sendMeasureEvent(String.format("%.0f", length))
                }
            }
        }
    }

    /**
     * Produces an event named "event:measure/" plus the request id plus "/value", carrying the
     * rounded length as its value.
     */
    private fun sendMeasureEvent(value: String) {
        // request is set by execute, which must run first.
        val dynappEvent = DynappEvent(
            EventScope.APPLICATION, "event:measure/" + request!!.id + "/value",
            value, true
        )
        eventDispatcher.dispatch(dynappEvent)
    }

    companion object {
        const val MIN_OPENGL_VERSION = 3.0
    }

    /**
     * Registers the component under the name "measure" and creates a new instance for each
     * context.
     */
    class ARMeasureComponentFactory : ComponentFactory<Component> {

        override fun name(): String {
            return "measure"
        }

        override fun create(context: Context): Component {
            return ARMeasureComponent(context)
        }
    }
}
