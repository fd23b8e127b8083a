/*
 * Checks under Robolectric that each side screen opened from a top-screen button shows its fixed
 * content and closes from its back button. One TopActivity from Driver.launchTop serves every
 * screen in turn, so each open call must end its screen before the next tap. The open helper taps,
 * takes the started activity as the expected class from Driver.next, runs that screen's own
 * checks, then taps back.
 */
package jp.co.jalralio.getsugakuwakita

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.webkit.WebView
import android.widget.TextView

import jp.co.jalralio.getsugakuwakita.activity.CustomActivity
import jp.co.jalralio.getsugakuwakita.activity.DivinationIntroductionActivity
import jp.co.jalralio.getsugakuwakita.activity.FortuneAppNaviActivity
import jp.co.jalralio.getsugakuwakita.activity.FortuneTellerActivity
import jp.co.jalralio.getsugakuwakita.activity.QuestionsActivity
import jp.co.jalralio.getsugakuwakita.activity.SpecifiedCommerceActivity
import jp.co.jalralio.getsugakuwakita.activity.TermsActivity
import jp.co.jalralio.getsugakuwakita.activity.TopActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SideScreensTest {

    /** Opens a screen from a top-screen button and checks that its back button closes it. */
    private fun <T : CustomActivity> open(top: TopActivity, button: Int, screen: Class<T>, check: (T) -> Unit) {
        Driver.tap(top.findViewById(button))
        val activity = Driver.next(top, screen)
        check(activity)
        Driver.tap(activity.findViewById(R.id.backButton))
        // isFinishing turns true once finish() is called, which is all the back button needs to
        // have done here.
        assertTrue(activity.isFinishing)
    }

    private fun text(activity: CustomActivity, id: Int) = activity.findViewById<TextView>(id)

    @Test
    fun sideScreensOpenFromTheTopScreenAndClose() {
        val top = Driver.launchTop()
        open(top, R.id.topVariousTellerInfoButton, FortuneTellerActivity::class.java) {
            for (id in listOf(R.id.fortuneTellerText1, R.id.fortuneTellerText2)) {
                assertTrue(text(it, id).text.isNotEmpty())
                assertEquals(Color.WHITE, text(it, id).currentTextColor)
            }
        }
        open(top, R.id.topVariousTelingInfoButton, DivinationIntroductionActivity::class.java) {
            // The three paragraphs are compared as one list, so a failure shows all three texts in
            // their order.
            assertEquals(listOf(Prefix.divinationIntroduction1, Prefix.divinationIntroduction2, Prefix.divinationIntroduction3),
                    listOf(R.id.divinationIntroduction1, R.id.divinationIntroduction2, R.id.divinationIntroduction3).map { id -> text(it, id).text.toString() })
        }
        open(top, R.id.faqButton, QuestionsActivity::class.java) {
            val link = text(it, R.id.unsubscribeButton)
            // Masking keeps the underline bit alone, so other paint flags such as anti-aliasing
            // cannot change the result.
            assertEquals(Paint.UNDERLINE_TEXT_FLAG, link.paintFlags and Paint.UNDERLINE_TEXT_FLAG)
            Driver.tap(link)
            // nextStartedActivity takes the oldest started intent not yet read and is null when
            // the tap started none.
            val browser = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertTrue(browser.dataString!!.startsWith("https://support.google.com/googleplay/answer/7018481"))
        }
        // Terms and commerce screens share the same title and body views, so one loop checks both,
        // each with its own button, class and title.
        for ((button, screen, title) in listOf(Triple(R.id.termsButton, TermsActivity::class.java, "利用規約"),
                Triple(R.id.specifiedButton, SpecifiedCommerceActivity::class.java, "特定商取引法に基づく表記"))) {
            open(top, button, screen) {
                assertEquals(title, text(it, R.id.documentTitle).text.toString())
                val body = text(it, R.id.documentText).text.toString()
                assertTrue(body.contains(Prefix.appName) && body.contains(Prefix.inquiryAddress))
            }
        }
        open(top, R.id.topVariousOsusumeButton, FortuneAppNaviActivity::class.java) {
            // The shadow records the last URL given to loadUrl; nothing is fetched, so only the
            // requested address is compared.
            assertEquals(Driver.address + "/osusume/osusumes", shadowOf(it.findViewById<WebView>(R.id.fortuneAppNaviWebView)).lastLoadedUrl)
        }
    }
}
