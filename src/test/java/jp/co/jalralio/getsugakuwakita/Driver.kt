package jp.co.jalralio.getsugakuwakita

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jp.co.jalralio.getsugakuwakita.activity.LaunchActivity
import jp.co.jalralio.getsugakuwakita.activity.TopActivity

import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import server.FortuneServer

/**
 * Drives the app as a person would: starts the server stand-in once, opens screens from the
 * intents the app starts, and runs the main looper while answers come from the server.
 */
object Driver {
    init {
        FortuneServer.startForApp()
    }

    /** Runs the main looper until done holds. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    /** Waits for the activity to start another screen, and builds that screen. */
    fun <T : Activity> next(from: Activity, screen: Class<T>): T {
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Starts the app from its launcher intent and returns the top screen it opens. */
    fun launchTop(): TopActivity {
        val application = RuntimeEnvironment.getApplication()
        val launchIntent = application.packageManager.getLaunchIntentForPackage(application.packageName)
        return next(Robolectric.buildActivity(LaunchActivity::class.java, launchIntent).setup().get(), TopActivity::class.java)
    }

    /** The texts of the shown text views below view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE || view.alpha == 0f -> listOf()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
}
