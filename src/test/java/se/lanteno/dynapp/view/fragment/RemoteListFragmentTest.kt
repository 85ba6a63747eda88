/*
 * Tests the remote list fragment against the test backend: the launcher's start view, items kept
 * across recreation, refresh, item clicks, the empty, error and offline messages, search
 * filtering, and the sign-in dialog. openList opens a "remotelist" view with the content {"who":
 * "here"} so that message templates can read it.
 */
package se.lanteno.dynapp.view.fragment

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.FragmentActivity
import java.io.FileOutputStream
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.lanteno.dynapp.AppTest
import se.lanteno.dynapp.DynamicActivity
import se.lanteno.dynapp.R

class RemoteListFragmentTest : AppTest() {

    private fun fragment(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.master) as RemoteListFragment

    private fun list(activity: Activity) = activity.findViewById<ListView>(android.R.id.list)

    private fun openList(options: String) = open("""{"type": "remotelist", "options": {$options}}""", """{"who": "here"}""").get()

    // the README's run: prints the first screen's texts, saves target/start.png
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun launcherOpensStartView() {
        // Starts the app the way a launcher does, through the package's launch intent, then waits
        // for the two served rows.
        val launch = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("se.lanteno.dynapp")!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
        waitUntil { list(activity).childCount == 2 }

        val screen = activity.window.decorView
        print(screen)
        // Drawing real pixels needs the test's native graphics mode; the bitmap has the decor
        // view's laid-out size.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun print(view: View) {
        // Prints only the TextViews that are shown, walking the tree depth first.
        if (view is TextView && view.isShown) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }

    @Test
    fun listsItemsKeepsThemAndRefreshes() {
        // Without extras the activity shows a list of the two copied items.
        val controller = Robolectric.buildActivity(DynamicActivity::class.java).setup()
        waitUntil { list(controller.get()).count == 2 }
        val rows = list(controller.get())
        assertEquals("Hall: Measure the door", (rows.adapter.getView(1, null, rows) as TextView).text.toString())

        // After items.json changes, recreation still shows the two kept rows; only onRefresh
        // fetches the single new item.
        write("items.json", """[{"name": "Attic"}]""")
        controller.recreate()
        assertEquals(2, list(controller.get()).count)
        fragment(controller.get()).onRefresh()
        waitUntil { list(controller.get()).count == 1 }

        // An item click opens the next view with that item's JSON as content.
        list(controller.get()).performItemClick(null, 0, 0)
        assertEquals("""{"name":"Attic"}""", shadowOf(controller.get()).nextStartedActivity.getStringExtra(DynamicActivity.EXTRA_CONTENT))
    }

    @Test
    fun showsEmptyErrorAndConnectionMessages() {
        // An empty array shows the emptymessage text in the empty view.
        write("empty.json", "[]")
        val empty = fragment(openList(""""path": "/empty.json", "emptymessage": "None""""))
        waitUntil { empty.emptyView.visibility == View.VISIBLE }
        assertEquals("None", empty.emptyView.text.toString())

        val activity = openList(""""path": "/items.json", "errormessage": "Failed {who}"""")
        val fragment = fragment(activity)
        waitUntil { list(activity).count == 2 }
        // Replacing items.json with a folder makes the request fail. The errormessage template
        // fills {who} from the content, and the two earlier rows stay.
        Files.delete(file("items.json"))
        Files.createDirectory(file("items.json"))
        fragment.onRefresh()
        waitUntil { fragment.errorView.visibility == View.VISIBLE }
        assertEquals("Failed here", fragment.errorView.text.toString())
        assertEquals(2, list(activity).count)

        // With the server stopped and no active network, a refresh shows the message dialog, and a
        // newly opened list shows its connection message in the error view.
        server.stop(0)
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        fragment.onRefresh()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("messageDialog") != null }
        val offline = fragment(openList(""""path": "/items.json""""))
        waitUntil { offline.errorView.visibility == View.VISIBLE }
        assertEquals(offline.connectionMessage, offline.errorView.text.toString())
    }

    @Test
    fun searchItemFiltersRowsOnSearchKeys() {
        val activity = Robolectric.buildActivity(DynamicActivity::class.java).setup().get()
        waitUntil { list(activity).count == 2 }
        val menu = MenuBuilder(activity)
        fragment(activity).onCreateOptionsMenu(menu, activity.menuInflater)
        val search = menu.getItem(0).actionView as SearchView
        // "DOOR" still matches the row "Hall: Measure the door", leaving one row; an empty query
        // brings back both rows.
        search.setQuery("DOOR", false)
        waitUntil { list(activity).count == 1 }
        search.setQuery("", false)
        waitUntil { list(activity).count == 2 }

        // With searchkeys and searchtriggers set, the fragment has no options menu, so it offers
        // no search item.
        assertFalse(fragment(openList(""""searchkeys": ["name"], "searchtriggers": ["name"]""")).hasOptionsMenu())
    }

    /**
     * Waits for a dialog different from old, because a failed sign-in shows a new one. It then
     * fills in and confirms the dialog and returns whatever dialog is there after the click.
     */
    private fun signIn(activity: FragmentActivity, old: AuthDialog?, password: String): AuthDialog {
        val dialog = { activity.supportFragmentManager.findFragmentByTag("authdialog") as AuthDialog? }
        waitUntil { dialog() != null && dialog() != old }
        val alert = dialog()!!.dialog as AlertDialog
        alert.findViewById<EditText>(R.id.username)!!.setText("user")
        alert.findViewById<EditText>(R.id.password)!!.setText(password)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return dialog()!!
    }

    @Test
    fun signInDialogOn401LoadsWithCredentials() {
        write("secure/items.json", "[{}, {}]")
        val activity = openList(""""backend": "secure", "path": "/items.json"""")
        // The wrong password gives another dialog; signing in again with the correct password
        // loads the two secured items.
        signIn(activity, signIn(activity, null, "wrong"), "secret")
        waitUntil { list(activity).count == 2 }

        // The same file requested through the default backend loads without any sign-in dialog.
        val unsecured = openList(""""path": "/secure/items.json"""")
        waitUntil { !fragment(unsecured).refreshLayout.isRefreshing }
        assertNull(unsecured.supportFragmentManager.findFragmentByTag("authdialog"))
    }
}
