/*
 * Launches the app as a user would and prints, without asserting, every text Driver.texts collects
 * from the top screen's scroll view, so it fails only if the launch or that lookup does.
 */
package jp.co.jalralio.getsugakuwakita

import android.widget.ScrollView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (see README): runs the app from its launcher intent against the server stand-in and
 * prints what the top screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val top = Driver.launchTop()
        println("---- " + Prefix.appName + ": the top screen ----")
        Driver.texts(top.findViewById<ScrollView>(R.id.scrollView)).forEach { println(it) }
    }
}
