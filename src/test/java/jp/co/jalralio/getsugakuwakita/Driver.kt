/*
 * Test helper shared by every Robolectric test: its init starts FortuneServer once per JVM and
 * keeps the fortune.server address, and its functions launch screens, tap views, wait on the main
 * looper and find dialogs. next never opens a screen on its own choice; it builds whichever
 * activity the previous one started, so a test follows the app's own navigation. waitUntil is the
 * single loop that all waiting goes through, with a ten-second limit.
 */
package jp.co.jalralio.getsugakuwakita

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jp.co.jalralio.getsugakuwakita.activity.CustomActivity
import jp.co.jalralio.getsugakuwakita.activity.LaunchActivity
import jp.co.jalralio.getsugakuwakita.activity.TopActivity
import jp.co.jalralio.getsugakuwakita.model.realm.ProfileParams

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import server.FortuneServer

/**
 * Drives the app as a person would: starts the server stand-in once, opens screens from the
 * intents the app starts, and runs the main looper while answers come from the server.
 */
object Driver {
    /** The server stand-in's address, as the app reads it from fortune.server. */
    val address: String

    /**
     * Runs on first use of Driver; address is read right after startForApp, so the property must
     * be set by then.
     */
    init {
        FortuneServer.startForApp()
        address = System.getProperty("fortune.server")
    }

    /** Runs the main looper until done holds. */
    fun waitUntil(done: () -> Boolean) {
        // The limit is wall-clock time, not the looper's clock, because work finishing off the
        // main thread doesn't advance the looper.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            // Idling before each check lets posted callbacks run; the 5 ms sleep then gives other
            // threads time without spinning.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Once the deadline passes, check throws IllegalStateException with "timed out".
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    /** Waits for the activity to start another screen, and builds that screen. */
    fun <T : Activity> next(from: Activity, screen: Class<T>): T {
        // Peeks rather than takes, so the intent is still there for the next line.
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        // Fails if the app started a different screen from the one expected.
        assertEquals(screen.name, intent.component!!.className)
        // setup runs create, start and resume with the app's own intent, so its extras reach the
        // new screen.
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Starts the app from its launcher intent and returns the top screen it opens. */
    fun launchTop(): TopActivity {
        val application = RuntimeEnvironment.getApplication()
        // Uses the launcher intent of the app's package, so LaunchActivity starts as it would from
        // the home screen.
        val launchIntent = application.packageManager.getLaunchIntentForPackage(application.packageName)
        return next(Robolectric.buildActivity(LaunchActivity::class.java, launchIntent).setup().get(), TopActivity::class.java)
    }

    /** The texts of the shown text views below view, in layout order. */
    fun texts(view: View): List<String> = when {
        // A hidden or fully transparent view counts as absent together with all its children, so a
        // collapsed list reads as empty.
        view.visibility != View.VISIBLE || view.alpha == 0f -> listOf()
        // Blank texts are dropped, so an empty TextView adds nothing.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        // Depth-first over the children, so the order follows the view tree.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /** Runs action while the app's server can't be reached, and returns the connection-error dialog it shows. */
    fun whileServerDown(action: () -> Unit): AlertDialog {
        // Points fortune.server away from FortuneServer while action runs, so the app's requests
        // fail.
        System.setProperty("fortune.server", "http://127.0.0.1:9")
        try {
            action()
            // Waits for the connection-error dialog before the property is restored, so the failed
            // request has already happened.
            return dialog(Prefix.connectionErrorMainMessage)
        } finally {
            // Restored in finally so a failing action can't leave later tests without a server.
            System.setProperty("fortune.server", address)
        }
    }

    /** Taps view and runs the main looper. */
    fun tap(view: View) {
        // performClick returns false for a view without a click listener, which fails the test
        // here.
        assertTrue(view.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for a shown alert dialog whose title or message holds text. */
    fun dialog(text: String): AlertDialog {
        var found: AlertDialog? = null
        waitUntil {
            // lastOrNull picks the newest matching dialog that is still showing; dismissed dialogs
            // stay in getShownDialogs.
            found = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull {
                it.isShowing && (shadowOf(it).title.contains(text) || shadowOf(it).message.contains(text))
            }
            found != null
        }
        // Non-null here because waitUntil only returns once found has been set.
        return found!!
    }

    /** Presses a dialog's button (AlertDialog.BUTTON_POSITIVE or _NEGATIVE). */
    fun press(dialog: AlertDialog, button: Int) = tap(dialog.getButton(button))

    /** Saves a profile as RegisterActivity does, with a partner when withPartner. */
    fun saveProfile(activity: CustomActivity, withPartner: Boolean): ProfileParams {
        // Uses the formats the registration screen accepts: an eight-digit birthday, a four-digit
        // time and the prefecture code as text.
        val profileParams = ProfileParams()
        profileParams.fullName = "山田花子"
        profileParams.birthday = "19900115"
        profileParams.birthtime = "0930"
        profileParams.fromPref = "13"
        profileParams.gender = "女性"
        if (withPartner) {
            profileParams.targetFullName = "佐藤太郎"
            profileParams.targetBirthday = "19880720"
            // The partner's birth time is marked unknown, which result and history screens show as
            // 不明.
            profileParams.targetBirthtimeUnknown = true
            profileParams.targetFromPref = "27"
            profileParams.targetGender = "男性"
        }
        // Callers pass the returned object's id to the history calls.
        activity.realmManager.saveProfile(profileParams)
        return profileParams
    }
}
