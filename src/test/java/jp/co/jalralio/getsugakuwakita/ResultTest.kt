/*
 * Robolectric tests of ResultActivity for locked parts, purchases, back routing, recommendations
 * and motifs. result loads a menu's result and pre-result as the app does, waits for both success
 * callbacks, stores the selection and builds the screen directly, so any menu can be opened
 * without the top screen's taps. rows and buyButton read the sub-menu list, whose rows hold a
 * title, a body and, while locked, a buy button as their last view.
 */
package jp.co.jalralio.getsugakuwakita

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import billing.StoreBilling

import jp.co.jalralio.getsugakuwakita.activity.MenuListActivity
import jp.co.jalralio.getsugakuwakita.activity.ResultActivity
import jp.co.jalralio.getsugakuwakita.activity.TopActivity
import jp.co.jalralio.getsugakuwakita.activity.getResult
import jp.co.jalralio.getsugakuwakita.commons.CommonMethods
import jp.co.jalralio.getsugakuwakita.model.realm.PreResultParams
import jp.co.jalralio.getsugakuwakita.model.realm.ResultSubMenuParams

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultTest {

    /** Loads the result of itemcd as the app does and opens ResultActivity on it. */
    private fun result(top: TopActivity, itemcd: String, beforeViewName: String = "activity.TopActivity"): ResultActivity {
        // Counts finished loads; getResult and savePreResult must both call their success callback
        // before the screen is built.
        var saved = 0
        // Uses the latest saved profile, so each test saves a profile first.
        top.getResult("WKT", top.realmManager.getContentsInfo("WKT", itemcd), top.realmManager.lastProfile.id, { saved++ }, {})
        CommonMethods.savePreResult(top.realmManager, top.spm, "WKT", itemcd, { saved++ }, {})
        Driver.waitUntil { saved == 2 }
        // -1 means no history entry is selected.
        top.realmManager.saveSelectedData("WKT", itemcd, beforeViewName, -1)
        return Robolectric.buildActivity(ResultActivity::class.java).setup().get()
    }

    private fun rows(result: ResultActivity): List<List<String>> {
        val subMenus = result.findViewById<LinearLayout>(R.id.subMenuLinearLayout)
        // Each entry holds the texts of one sub-menu row.
        return (0 until subMenus.childCount).map { Driver.texts(subMenus.getChildAt(it)) }
    }

    private fun buyButton(result: ResultActivity, row: Int): Button {
        // The button is the last child of the row's first child, so this depends on the row
        // layout.
        val subMenu = (result.findViewById<LinearLayout>(R.id.subMenuLinearLayout).getChildAt(row) as ViewGroup).getChildAt(0) as ViewGroup
        return subMenu.getChildAt(subMenu.childCount - 1) as Button
    }

    @Test
    fun additionalUpdateGuidanceHidesLockedBodies() {
        val top = Driver.launchTop()
        val profile = Driver.saveProfile(top, false)
        val locked = rows(result(top, "JZ002100"))
        // Without membership or purchase the first row is still open, with title and body only.
        assertEquals(2, locked[0].size)
        // A locked row replaces its body with a notice and adds a buy button, giving three texts.
        assertEquals(listOf("転機の時期", "月額会員登録で閲覧可能", "購入して続きを見る"), locked[1])
        // The third part is timed: it opens in five days, members or not.
        assertEquals(listOf("5日後の鑑定", "5日後公開", "購入して続きを見る"), locked[2])

        // Setting a contract date makes the user a member, which opens the member-only body.
        top.spm.contractDate = "2026-12-01"
        val member = rows(result(top, "JZ002100"))
        assertTrue(member[1][1], member[1][1].contains("「転機の時期」を読み解くと"))
        assertEquals("5日後公開", member[2][1])

        top.realmManager.saveAppraisalHistory("WKT", "JZ002100", profile.id)
        // A bought history entry opens every row, so each shows only title and body.
        assertTrue(rows(result(top, "JZ002100")).all { it.size == 2 })
    }

    @Test
    fun buyingALockedPartRecordsTheHistoryAndReopens() {
        val top = Driver.launchTop()
        val profile = Driver.saveProfile(top, false)
        val result = result(top, "JZ002100")
        Driver.tap(buyButton(result, 1))
        Driver.waitUntil { result.findViewById<View>(R.id.progressBar).visibility == View.INVISIBLE }
        // Unpaid: nothing is recorded, yet the origin ResultToResult is already stored.
        assertFalse(top.realmManager.getAppraisalHistoryFound("WKT", "JZ002100", profile.id))
        assertEquals("ResultToResult", top.realmManager.selectedData.beforeViewName)

        StoreBilling.markPaid("jz002100")
        Driver.tap(buyButton(result, 1))
        Driver.next(result, ResultActivity::class.java)
        assertTrue(top.realmManager.getAppraisalHistoryFound("WKT", "JZ002100", profile.id))
        // The old result finishes once the new one is opened.
        assertTrue(result.isFinishing)
    }

    @Test
    fun membersBuyTheMemberProductOfADiscountedRecommendedMenu() {
        val top = Driver.launchTop()
        val profile = Driver.saveProfile(top, false)
        top.spm.contractDate = "2026-12-01"
        val result = result(top, "JZ002100")
        // For a member, the product id is member. plus the item code in lower case.
        StoreBilling.markPaid("member.jz002100")
        // Row 2 is the timed part; its button buys the whole menu as well.
        Driver.tap(buyButton(result, 2))
        Driver.next(result, ResultActivity::class.java)
        assertTrue(top.realmManager.getAppraisalHistoryFound("WKT", "JZ002100", profile.id))
    }

    @Test
    fun backRoutesByThePreviousScreen() {
        val top = Driver.launchTop()
        Driver.saveProfile(top, false)
        // Pairs of origin and expected screen; null means the result only finishes and opens
        // nothing, as for AppraisalHistory.
        for ((beforeViewName, screen) in listOf("activity.MenuListActivity" to MenuListActivity::class.java,
                "activity.TopActivity" to TopActivity::class.java, "ResultRecommend" to TopActivity::class.java,
                "AppraisalHistory" to null)) {
            // The back button and the back key must route the same way, each checked on a fresh
            // screen.
            val byButton = result(top, "JZ000200", beforeViewName)
            Driver.tap(byButton.findViewById(R.id.backButton))
            val byKey = result(top, "JZ000200", beforeViewName)
            byKey.onBackPressed()
            for (result in listOf(byButton, byKey)) {
                if (screen == null) {
                    assertTrue(result.isFinishing)
                    assertNull(shadowOf(result).nextStartedActivity)
                } else {
                    Driver.next(result, screen)
                }
            }
        }
        val result = result(top, "JZ000200")
        // backTopButton opens TopActivity and finishes the result.
        Driver.tap(result.findViewById(R.id.backTopButton))
        Driver.next(result, TopActivity::class.java)
        assertTrue(result.isFinishing)
    }

    @Test
    fun onlyARecommendationWithASecondSubMenuShowsItAsASample() {
        val top = Driver.launchTop()
        Driver.saveProfile(top, false)
        // JZ003100 recommends JZ005100, left here with one sub-menu, and itself, with three
        result(top, "JZ003100")
        // Overwrites JZ005100's stored result and pre-result with a single sub-menu, so it has no
        // second one to show as a sample.
        top.realmManager.saveResult("JZ005100", listOf(ResultSubMenuParams().apply { itemcd = "JZ005100"; title = "ただ一つの項目" }), listOf())
        top.realmManager.savePreResult("JZ005100", listOf(PreResultParams().apply { itemcd = "JZ005100"; subMenuTitle = "ただ一つの項目" }))
        // result left the selection at JZ003100, so the new screen shows that menu's
        // recommendations as read from realm.
        val result = Robolectric.buildActivity(ResultActivity::class.java).setup().get()
        val recommends = Driver.texts(result.findViewById(R.id.recommendLinearLayout))
        assertTrue(recommends.toString(), recommends.any { it.contains("これからの流れ") })
        // JZ003100's own second sub-menu is shown as a sample, while JZ005100 shows none.
        assertFalse(recommends.toString(), recommends.any { it.contains("ただ一つの項目") })
    }

    @Test
    fun motifsFollowTheMenu() {
        val top = Driver.launchTop()
        Driver.saveProfile(top, true)
        fun motif(result: ResultActivity, id: Int) =
                result.resources.getResourceEntryName(shadowOf(result.findViewById<ImageView>(id).drawable).createdFromResId)
        val seeThrough = result(top, "JZ009300")
        // JZ009300 uses type 30 motifs and has no partner profile block.
        assertTrue(motif(seeThrough, R.id.motif1_1).startsWith("res_type30_2"))
        assertNull(seeThrough.findViewById(R.id.profileTargetLinearLayout))
        assertTrue(motif(result(top, "JZ009600"), R.id.motif2_1).startsWith("res_type40_2"))
        val basic = result(top, "JZ007100")
        // Basic menu JZ007100 uses type 10 for both of its motifs.
        assertTrue(motif(basic, R.id.motif1_1).startsWith("res_type10_1") && motif(basic, R.id.motif1_2).startsWith("res_type10_2"))
        val onePerson = result(top, "JZ000100")
        assertNull(onePerson.findViewById(R.id.profileTargetLinearLayout))
        val twoPeople = result(top, "JZ000300")
        assertTrue(motif(twoPeople, R.id.motif2_2).startsWith("res_type20_2"))
        // Two-person menu JZ000300 hides the fourth motif title.
        assertEquals(View.GONE, twoPeople.findViewById<View>(R.id.motif_title_4).visibility)
    }
}
