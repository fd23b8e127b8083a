/*
 * Robolectric tests of app start: the top screen filled from the served data and stored start-up
 * values, and the retry after a load that failed because the server was down.
 */
package jp.co.jalralio.getsugakuwakita

import android.app.AlertDialog
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.jalralio.getsugakuwakita.activity.LaunchActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launchOpensTopWithTheServedDailyTextAndMenus() {
        val top = Driver.launchTop()
        val daily = top.findViewById<TextView>(R.id.topDailyText).text.toString()
        // The daily text is cut short and ends with an ellipsis.
        assertTrue(daily, daily.startsWith("あなたの「今日の運勢」") && daily.endsWith("..."))
        assertTrue(Driver.texts(top.findViewById<LinearLayout>(R.id.topFreeMenuList)).contains("無料：あなたの性格\n無料"))
        assertEquals("2026年7月1日公開【new】", Driver.texts(top.findViewById<LinearLayout>(R.id.topNewMenuBackgroundCenter))[0])
        // The install date is stored as year-month-day hour:minute:second text, and a first launch
        // counts one activation.
        assertTrue(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d").matches(top.spm.installDate))
        assertEquals(1, top.spm.activationCount)
        assertEquals("1", top.spm.showAdFlag)
    }

    @Test
    fun failedLoadShowsTheConnectionErrorAndRetries() {
        lateinit var launch: LaunchActivity
        // lateinit lets the lambda hand out the activity that was built while the server was down.
        val error = Driver.whileServerDown { launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get() }
        // Pressing the positive button retries; with the server back, LaunchActivity starts the
        // next screen.
        Driver.press(error, AlertDialog.BUTTON_POSITIVE)
        Driver.waitUntil { shadowOf(launch).peekNextStartedActivity() != null }
    }
}
