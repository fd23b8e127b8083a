/*
 * Robolectric tests of the menu list, additional-update and history screens. The list screen takes
 * its section from spm.shownMenuListCategory, so tests set that field and build the screen
 * directly instead of tapping through. The history screen lists bought menus under each saved
 * profile and opens their results with the profile they were bought for.
 */
package jp.co.jalralio.getsugakuwakita

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.jalralio.getsugakuwakita.activity.AdditionalUpdateActivity
import jp.co.jalralio.getsugakuwakita.activity.AppraisalHistoryActivity
import jp.co.jalralio.getsugakuwakita.activity.MenuListActivity
import jp.co.jalralio.getsugakuwakita.activity.PreResultActivity
import jp.co.jalralio.getsugakuwakita.activity.ResultActivity
import jp.co.jalralio.getsugakuwakita.activity.TopActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuListTest {

    /**
     * Keeps each entry's first line, the menu name, and drops the lines below it.
     */
    private fun names(list: MenuListActivity) = Driver.texts(list.findViewById(R.id.menuListLinearLayout)).map { it.substringBefore("\n") }

    @Test
    fun menuListShowsAllReleasedMenusOfItsSection() {
        val top = Driver.launchTop()
        Driver.saveProfile(top, true)
        // The free section's last child is the button that opens the full list.
        val freeButton = top.findViewById<LinearLayout>(R.id.topFreeMenuList).let { it.getChildAt(it.childCount - 1) }
        Driver.tap(freeButton)
        val free = Driver.next(top, MenuListActivity::class.java)
        assertEquals("無料メニュー", free.findViewById<TextView>(R.id.menuListTitle).text.toString())
        assertEquals(listOf("無料：あなたの性格", "無料：今年の恋愛運", "無料：あの人との相性", "無料：仕事の才能", "限定無料：出会いの時期", "無料：金運の流れ"), names(free))
        // Child 5 is the sixth name above, which is stored as selection JZ000800.
        Driver.tap(free.findViewById<LinearLayout>(R.id.menuListLinearLayout).getChildAt(5))
        Driver.next(free, PreResultActivity::class.java)
        assertEquals("JZ000800", top.realmManager.selectedData.itemcd)
        // The origin is stored with the activity. prefix, which the result screen's back routing
        // matches.
        assertEquals("activity.MenuListActivity", top.realmManager.selectedData.beforeViewName)
        Driver.tap(free.findViewById(R.id.backButton))
        Driver.next(free, TopActivity::class.java)

        // Expected entry counts per category, the last category given by its Japanese name.
        for ((category, count) in listOf("special" to 5, "love" to 6, "あの人の気持ち" to 6)) {
            top.spm.shownMenuListCategory = category
            assertEquals(category, count, names(Robolectric.buildActivity(MenuListActivity::class.java).setup().get()).size)
        }
        top.spm.shownMenuListCategory = "additional"
        val additional = names(Robolectric.buildActivity(MenuListActivity::class.java).setup().get())
        // The additional section lists five entries, and AdditionalUpdateActivity shows the same
        // five even with the category set to free.
        assertEquals(5, additional.size)
        top.spm.shownMenuListCategory = "free"
        assertEquals(additional, names(Robolectric.buildActivity(AdditionalUpdateActivity::class.java).setup().get()))
    }

    @Test
    fun historyListsEachProfileWithItsMenusAndOpensTheirResults() {
        val top = Driver.launchTop()
        val empty = Robolectric.buildActivity(AppraisalHistoryActivity::class.java).setup().get()
        // Before any purchase the list shows only the no-history message.
        assertEquals(listOf("鑑定履歴はございません。"), Driver.texts(empty.findViewById(R.id.appraisalHistoryLinearLayout)))

        val first = Driver.saveProfile(top, false)
        top.realmManager.saveAppraisalHistory("WKT", "JZ003100", first.id)
        // JZ003100 is saved twice for the first profile, yet it is listed only once below.
        top.realmManager.saveAppraisalHistory("WKT", "JZ003100", first.id)
        top.realmManager.saveAppraisalHistory("WKT", "JZ002100", first.id)
        val second = Driver.saveProfile(top, true)
        top.realmManager.saveAppraisalHistory("WKT", "JZ003100", second.id)

        val history = Robolectric.buildActivity(AppraisalHistoryActivity::class.java).setup().get()
        val list = history.findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout)
        val texts = Driver.texts(list)
        // Six texts: the first profile, its two distinct menus, the second profile's own and
        // partner blocks, and its one menu.
        assertEquals(6, texts.size)
        assertEquals("名前：山田花子\n生年月日：1990年01月15日\n出生時間：09時30分\n出生地：東京都\n性別：女性", texts[0])
        assertEquals(listOf("人気：あの人の気持ち総まとめ", "【追加更新】運命の転機"), texts.subList(1, 3).map { it.substringBefore("\n") })
        assertTrue(texts[3].startsWith("名前：山田花子"))
        assertTrue(texts[4].startsWith("名前：佐藤太郎\n生年月日：1988年07月20日\n出生時間：不明\n出生地：大阪府"))

        // the first profile's entry opens with that profile, not the latest
        Driver.tap(list.getChildAt(2))
        val result = Driver.next(history, ResultActivity::class.java)
        // The result opens with the first profile, which has no partner, so the partner name is
        // empty.
        assertEquals("", result.findViewById<TextView>(R.id.targetFullName).text.toString())
        // The tapped entry is stored as history index 1 instead of -1.
        assertEquals(1, top.realmManager.selectedData.selectedAppraisalHistoryIndexNumber)
        assertEquals(View.INVISIBLE, history.findViewById<View>(R.id.progressBar).visibility)

        // The last entry fails with the server down, and its error dialog is confirmed before
        // going back.
        Driver.press(Driver.whileServerDown { Driver.tap(list.getChildAt(list.childCount - 1)) }, AlertDialog.BUTTON_POSITIVE)
        Driver.tap(history.findViewById<Button>(R.id.backButton))
        Driver.next(history, TopActivity::class.java)
    }
}
