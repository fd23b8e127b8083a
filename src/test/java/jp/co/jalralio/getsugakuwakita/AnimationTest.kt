package jp.co.jalralio.getsugakuwakita

import android.app.AlertDialog
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout

import java.time.Duration

import jp.co.jalralio.getsugakuwakita.activity.RegisterActivity
import jp.co.jalralio.getsugakuwakita.activity.ResultActivity
import jp.co.jalralio.getsugakuwakita.activity.TopActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnimationTest {

    /** Opens the selector, checks its rows and picks the row of index. */
    private fun choose(top: TopActivity, selector: Int, list: Int, itemcds: List<String>, index: Int) {
        val names = itemcds.map { top.realmManager.getContentsInfo("WKT", it).name }
        Driver.tap(top.findViewById(selector))
        val rows = top.findViewById<LinearLayout>(list)
        assertEquals(names, Driver.texts(rows))
        Driver.tap(top.findViewById(selector))
        assertEquals(0f, rows.alpha)
        Driver.tap(top.findViewById(selector))
        Driver.tap(rows.getChildAt(rows.childCount - 2 * (names.size - index)))
        assertEquals(names[index], top.findViewById<Button>(selector).text.toString())
        assertEquals(index, top.findViewById<Button>(selector).tag)
    }

    /** Runs the animation clock, then waits for the result screen. */
    private fun animateToResult(top: TopActivity): ResultActivity {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        return Driver.next(top, ResultActivity::class.java)
    }

    private fun checkPrompts(top: TopActivity, touchArea: Int, selector: Int, list: Int, itemcds: List<String>) {
        Driver.tap(top.findViewById(touchArea))
        Driver.press(Driver.dialog("占う項目を選択してください。"), AlertDialog.BUTTON_POSITIVE)
        Driver.saveProfile(top, false)
        choose(top, selector, list, itemcds, 1)
        Driver.tap(top.findViewById(touchArea))
        Driver.press(Driver.dialog(Prefix.preResultProfileShortageMainMessage), AlertDialog.BUTTON_POSITIVE)
        Driver.next(top, RegisterActivity::class.java)
    }

    @Test
    fun tarotPlaysOnceAndOpensTheChosenResult() {
        val top = Driver.launchTop()
        Driver.saveProfile(top, false)
        choose(top, R.id.topTarotSelectedMenu, R.id.topTarotAnimationSelectMenuList, Prefix.tarotRecommendItemcds, 2)
        Driver.tap(top.findViewById(R.id.top_tarot_touch_area))
        Driver.tap(top.findViewById(R.id.top_tarot_touch_area))
        val result = animateToResult(top)
        assertEquals("JZ009700", result.realmManager.selectedData.itemcd)
        assertTrue(Driver.texts(result.findViewById(R.id.titleRelativeLayout))[0].startsWith("タロット：仕事の転機"))
        assertEquals(1f, top.findViewById<android.view.View>(R.id.top_tarot_matrix2).alpha)
        assertNull(shadowOf(top).nextStartedActivity)
    }

    @Test
    fun tarotAsksForAChoiceAndForThePartner() {
        checkPrompts(Driver.launchTop(), R.id.top_tarot_touch_area, R.id.topTarotSelectedMenu, R.id.topTarotAnimationSelectMenuList, Prefix.tarotRecommendItemcds)
    }

    @Test
    fun seeThroughPlaysAndOpensTheChosenResult() {
        val top = Driver.launchTop()
        Driver.saveProfile(top, false)
        choose(top, R.id.seeThroughSelectedMenu, R.id.topSeeThroughAnimationSelectMenuList, Prefix.seeThroughRecommendItemcd, 0)
        Driver.tap(top.findViewById(R.id.topSeeThroughBack))
        val result = animateToResult(top)
        assertEquals("JZ009200", result.realmManager.selectedData.itemcd)
        assertEquals(1f, top.findViewById<android.view.View>(R.id.top_see_through_matrix).alpha)
    }

    @Test
    fun seeThroughAsksForAChoiceAndForThePartner() {
        checkPrompts(Driver.launchTop(), R.id.topSeeThroughBack, R.id.seeThroughSelectedMenu, R.id.topSeeThroughAnimationSelectMenuList, Prefix.seeThroughRecommendItemcd)
    }
}
