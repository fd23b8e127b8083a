/*
 * Robolectric tests of the top screen's tarot and see-through animations, where the user picks a
 * recommended menu from a selector list and taps a touch area to open its result. choose checks
 * the selector's rows against the menu names stored in realm and then picks one, play also runs
 * the animation clock forward and follows the intent the screen starts, and checkPrompts checks
 * the dialogs shown when no menu is chosen or when the profile lacks a partner. All of them rely
 * on Driver for launching, tapping and waiting.
 */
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
        // Expected row texts are the names stored for app code WKT, in the order of itemcds.
        val names = itemcds.map { top.realmManager.getContentsInfo("WKT", it).name }
        Driver.tap(top.findViewById(selector))
        val rows = top.findViewById<LinearLayout>(list)
        assertEquals(names, Driver.texts(rows))
        // A second tap hides the list again; with alpha 0 Driver.texts would see no rows at all.
        Driver.tap(top.findViewById(selector))
        assertEquals(0f, rows.alpha)
        Driver.tap(top.findViewById(selector))
        // Each menu takes two children counted from the end of the list, so with three names index
        // 0 taps childCount - 6 and index 2 taps childCount - 2.
        Driver.tap(rows.getChildAt(rows.childCount - 2 * (names.size - index)))
        assertEquals(names[index], top.findViewById<Button>(selector).text.toString())
        // The selector's tag holds the chosen index, not the item code.
        assertEquals(index, top.findViewById<Button>(selector).tag)
    }

    /** Chooses the row of index, taps the touch area twice, runs the animation clock and waits for the result. */
    private fun play(top: TopActivity, touchArea: Int, selector: Int, list: Int, itemcds: List<String>, index: Int): ResultActivity {
        // The profile has no partner; the indexes played here need none, unlike index 1 in
        // checkPrompts.
        Driver.saveProfile(top, false)
        choose(top, selector, list, itemcds, index)
        // Two taps in a row must still play the animation and start the result only once.
        Driver.tap(top.findViewById(touchArea))
        Driver.tap(top.findViewById(touchArea))
        // Moves the paused main looper's clock ahead ten seconds, so the animation's delayed steps
        // run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val result = Driver.next(top, ResultActivity::class.java)
        assertEquals(itemcds[index], result.realmManager.selectedData.itemcd)
        // No second screen was started, so the double tap played only once.
        assertNull(shadowOf(top).nextStartedActivity)
        return result
    }

    private fun checkPrompts(top: TopActivity, touchArea: Int, selector: Int, list: Int, itemcds: List<String>) {
        Driver.tap(top.findViewById(touchArea))
        // With no menu chosen the touch area only shows a dialog asking for a choice.
        Driver.press(Driver.dialog("占う項目を選択してください。"), AlertDialog.BUTTON_POSITIVE)
        Driver.saveProfile(top, false)
        choose(top, selector, list, itemcds, 1)
        Driver.tap(top.findViewById(touchArea))
        // Index 1 needs the partner the saved profile lacks; confirming leads to RegisterActivity.
        Driver.press(Driver.dialog(Prefix.preResultProfileShortageMainMessage), AlertDialog.BUTTON_POSITIVE)
        Driver.next(top, RegisterActivity::class.java)
    }

    @Test
    fun tarotPlaysOnceAndOpensTheChosenResult() {
        val top = Driver.launchTop()
        val result = play(top, R.id.top_tarot_touch_area, R.id.topTarotSelectedMenu, R.id.topTarotAnimationSelectMenuList, Prefix.tarotRecommendItemcds, 2)
        // The first text of the result's title area identifies which menu was opened.
        assertTrue(Driver.texts(result.findViewById(R.id.titleRelativeLayout))[0].startsWith("タロット：仕事の転機"))
        // The finished animation leaves top_tarot_matrix2 fully shown.
        assertEquals(1f, top.findViewById<android.view.View>(R.id.top_tarot_matrix2).alpha)
    }

    @Test
    fun tarotAsksForAChoiceAndForThePartner() {
        checkPrompts(Driver.launchTop(), R.id.top_tarot_touch_area, R.id.topTarotSelectedMenu, R.id.topTarotAnimationSelectMenuList, Prefix.tarotRecommendItemcds)
    }

    @Test
    fun seeThroughPlaysAndOpensTheChosenResult() {
        val top = Driver.launchTop()
        // The see-through animation starts from topSeeThroughBack rather than from a separate
        // touch area.
        play(top, R.id.topSeeThroughBack, R.id.seeThroughSelectedMenu, R.id.topSeeThroughAnimationSelectMenuList, Prefix.seeThroughRecommendItemcd, 0)
        assertEquals(1f, top.findViewById<android.view.View>(R.id.top_see_through_matrix).alpha)
    }

    @Test
    fun seeThroughAsksForAChoiceAndForThePartner() {
        checkPrompts(Driver.launchTop(), R.id.topSeeThroughBack, R.id.seeThroughSelectedMenu, R.id.topSeeThroughAnimationSelectMenuList, Prefix.seeThroughRecommendItemcd)
    }
}
