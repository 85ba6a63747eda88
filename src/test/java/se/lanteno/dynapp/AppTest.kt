/*
 * The base for Robolectric app tests. Before each test a new temporary folder gets a copy of
 * items.json, and a backend server on port 8089 serves that folder using the sign-in tests'
 * credentials. The server is stopped after each test so the port is free for the next one. The
 * helpers open DynamicActivity with a view JSON and optional content, find views by their tag,
 * write files into the served folder and poll for asynchronous results.
 */
package se.lanteno.dynapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import backend.BackendServer
import com.sun.net.httpserver.HttpServer
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs the stand-in backend of stubs/ on app.json's port, serving a copy of stubs/data.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @get:Rule
    val data = TemporaryFolder()
    lateinit var server: HttpServer

    @Before
    fun startBackend() {
        Files.copy(Path.of("stubs/data/items.json"), file("items.json"))
        server = BackendServer.start(8089, data.root.toPath(), "user:secret")
    }

    @After
    fun stopBackend() = server.stop(0)

    fun file(path: String): Path = data.root.toPath().resolve(path)

    /**
     * Creates missing parent folders first; for example, "saved/x.json" creates "saved".
     */
    fun write(path: String, json: String): Path = Files.writeString(Files.createDirectories(file(path).parent).resolve(file(path)), json)

    /**
     * Finds a view by its tag, which Form sets to the field key.
     */
    fun field(activity: Activity, key: String): TextView = activity.window.decorView.findViewWithTag(key)

    /**
     * setup takes the activity through create, start and resume, so the view is already built when
     * this returns.
     */
    fun open(view: String, content: String? = null) = Robolectric.buildActivity(DynamicActivity::class.java,
        Intent().putExtra(DynamicActivity.EXTRA_VIEW, view).putExtra(DynamicActivity.EXTRA_CONTENT, content)).setup()

    /**
     * Polls up to 500 times. Each round runs the main-looper tasks due within 10 ms and then
     * sleeps 10 ms of real time so that server threads can answer. After about 5 s the final
     * assert fails the test.
     */
    fun waitUntil(condition: () -> Boolean) {
        for (i in 0 until 500) {
            if (condition()) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue(condition())
    }
}
