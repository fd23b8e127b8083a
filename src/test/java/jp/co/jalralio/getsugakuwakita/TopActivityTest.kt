/*
 * Exercises the top screen under Robolectric: each test launches it with Driver.launchTop, reads
 * its views, taps buttons and follows the started activity with Driver.next. Tests that change
 * state on top.spm or through top.realmManager then build a fresh TopActivity, since only a screen
 * created after the change shows it. Texts are compared as Driver.texts gathers them under a view,
 * images by the resource id their drawable was created from. Expected dates are formatted in the
 * Asia/Tokyo zone, not the machine's own.
 */
package jp.co.jalralio.getsugakuwakita

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import jp.co.jalralio.getsugakuwakita.activity.AppraisalHistoryActivity
import jp.co.jalralio.getsugakuwakita.activity.DivinationIntroductionActivity
import jp.co.jalralio.getsugakuwakita.activity.FortuneAppNaviActivity
import jp.co.jalralio.getsugakuwakita.activity.FortuneTellerActivity
import jp.co.jalralio.getsugakuwakita.activity.LaunchActivity
import jp.co.jalralio.getsugakuwakita.activity.MenuListActivity
import jp.co.jalralio.getsugakuwakita.activity.PreResultActivity
import jp.co.jalralio.getsugakuwakita.activity.RegisterActivity
import jp.co.jalralio.getsugakuwakita.activity.TopActivity
import jp.co.jalralio.getsugakuwakita.model.realm.ContentsInfoParams
import jp.co.jalralio.getsugakuwakita.model.realm.ResultSubMenuParams

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopActivityTest {

    private fun texts(top: TopActivity, id: Int) = Driver.texts(top.findViewById<View>(id))

    /** Taps the "続きを見る" button at the end of a list and returns the category it shows. */
    private fun showMore(top: TopActivity, list: Int): String {
        val group = top.findViewById<android.view.ViewGroup>(list)
        // The list's last child must be the more button; a menu row in that place fails this cast
        // with ClassCastException.
        val button = group.getChildAt(group.childCount - 1) as Button
        assertEquals("続きを見る", button.text.toString())
        Driver.tap(button)
        Driver.next(top, MenuListActivity::class.java)
        // The category is read from top.spm after the tap, not from the started screen.
        return top.spm.shownMenuListCategory
    }

    @Test
    fun sectionsShowTheServedMenus() {
        val top = Driver.launchTop()
        // notice: the two unreleased free menus, the install-relative one first
        assertEquals("無料：インストール記念鑑定", top.findViewById<TextView>(R.id.noticeFreeMenu1Text).text.toString())
        // The first notice is 30 days from now, 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms added
        // to the clock, formatted in Tokyo with no leading zeros on month or day.
        val in30Days = SimpleDateFormat("M月d日", Locale.JAPAN).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }
                .format(Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000))
        assertEquals(in30Days + "公開予定", top.findViewById<TextView>(R.id.noticeFreeMenu1Notice).text.toString())
        assertEquals("1月1日公開予定", top.findViewById<TextView>(R.id.noticeFreeMenu2Notice).text.toString())
        // free: released only, no daily, basic, tarot or see-through menu, five and "more"
        val free = texts(top, R.id.topFreeMenuList)
        // Each row reads title, newline, price; the six entries pin which menus qualify, their
        // order and the closing more button.
        assertEquals(listOf("無料：あなたの性格\n無料", "無料：今年の恋愛運\n無料", "無料：あの人との相性\n無料", "無料：仕事の才能\n無料", "限定無料：出会いの時期\n無料", "続きを見る"), free)
        assertEquals("free", showMore(top, R.id.topFreeMenuList))
        // new: five menus, each a date line and a title
        val newMenus = texts(top, R.id.topNewMenuBackgroundCenter)
        // Ten texts for five menus, as each gives a date line and a title line, as the first two
        // show.
        assertEquals(10, newMenus.size)
        assertEquals(listOf("2026年7月1日公開【new】", "【追加更新】無料の近況鑑定\n無料"), newMenus.subList(0, 2))
        // additional: paid "hot" menus; the first two with their sub-menus and guidance
        val additional = texts(top, R.id.topAdditionalUpdateMenuBackgroundCenter)
        assertEquals("【追加更新】運命の転機\n¥1500", additional[0])
        // subList(1, 6) takes indices 1 to 5, the five texts shown under the first menu's title.
        assertEquals(listOf("今のあなた", "月額会員登録で閲覧可能", "転機の時期", "5日後公開", "5日後の鑑定"), additional.subList(1, 6))
        assertFalse(additional.any { it.contains("無料の近況鑑定") })
        assertEquals("additional", showMore(top, R.id.topAdditionalUpdateMenuBackgroundCenter))
        assertEquals("special", showMore(top, R.id.topSpecialMenuBackgroundCenter))
        // ranking: an icon by position
        val ranking = top.findViewById<LinearLayout>(R.id.topRankingMenuBackgroundCenter)
        assertEquals(3, ranking.childCount)
        val icon = (ranking.getChildAt(2) as LinearLayout).getChildAt(0) as ImageView
        // createdFromResId gives the resource the drawable was loaded from, so the chosen image is
        // checked without comparing pixels.
        assertEquals(R.drawable.top_ranking_icon3, shadowOf(icon.drawable).createdFromResId)
        // categories: a title image each, "more" with the category's name
        val categories = top.findViewById<RelativeLayout>(R.id.topCategoryMenuList)
        assertEquals(R.drawable.top_tab_category_title0, shadowOf((categories.getChildAt(0) as ImageView).drawable).createdFromResId)
        // Tapping child 6 opens the menu list; its category name comes back through top.spm.
        Driver.tap(categories.getChildAt(6))
        Driver.next(top, MenuListActivity::class.java)
        assertEquals("あの人の気持ち", top.spm.shownMenuListCategory)
        // ads
        assertEquals(Prefix.advertisingUrl(1), shadowOf(top.findViewById<WebView>(R.id.advertising1)).lastLoadedUrl)
    }

    @Test
    fun premiumTabsShowOneRecommendedListAtATime() {
        val top = Driver.launchTop()
        // six recommended love menus, then "more"; the worries app's row in the query is skipped
        val love = texts(top, R.id.topPremiumMenuLove)
        // Seven texts: six ¥980 menus and the more button, which dropLast(1) leaves out of the
        // price check.
        assertEquals(7, love.size)
        assertTrue(love.dropLast(1).all { it.endsWith("¥980") })
        assertEquals(View.GONE, top.findViewById<View>(R.id.MarriageLayout).visibility)
        assertEquals(1, top.findViewById<LinearLayout>(R.id.topPremiumMenuMarriage).childCount)
        // A tab tap must move the selected state between the buttons and swap which layout is
        // visible.
        Driver.tap(top.findViewById(R.id.LifeButton))
        assertTrue(top.findViewById<View>(R.id.LifeButton).isSelected)
        assertFalse(top.findViewById<View>(R.id.LoveButton).isSelected)
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.LifeLayout).visibility)
        assertEquals(View.GONE, top.findViewById<View>(R.id.LoveLayout).visibility)
        assertEquals(listOf("【追加更新】運命の転機\n¥1500", "仕事：天職と成功\n¥980"), texts(top, R.id.topPremiumMenuLife))
        // Love is selected again so its list is the visible one when showMore taps its last child.
        Driver.tap(top.findViewById(R.id.LoveButton))
        assertEquals("love", showMore(top, R.id.topPremiumMenuLove))
    }

    @Test
    fun worriesShowThreeMenusAndOpenTheirPreResults() {
        val top = Driver.launchTop()
        Driver.saveProfile(top, true)
        val buttons = listOf(R.id.topOnayamiButton1, R.id.topOnayamiButton2, R.id.topOnayamiButton3).map { top.findViewById<Button>(it) }
        // The names returned for WKO are the pool all three buttons must draw from.
        val worries = top.realmManager.getContentsInfo("WKO").map { it.name }
        // Each round needs three distinct names from the pool, since any repeat makes toSet().size
        // 2 or less, then taps refresh for the next round.
        repeat(3) {
            val shown = buttons.map { it.text.toString() }
            assertEquals(3, shown.toSet().size)
            assertTrue(worries.containsAll(shown))
            Driver.tap(top.findViewById(R.id.topOnayamiRefleshButton))
        }
        // The item code is found by the second button's name before the tap and compared with
        // selectedData after it; first throws NoSuchElementException when no name matches.
        val itemcd = top.realmManager.getContentsInfo("WKO").first { it.name == buttons[1].text.toString() }.itemcd
        Driver.tap(buttons[1])
        Driver.next(top, PreResultActivity::class.java)
        assertEquals(itemcd, top.realmManager.selectedData.itemcd)
    }

    @Test
    fun firstTopBlockShowsOnceThenHides() {
        val top = Driver.launchTop()
        assertTrue(top.spm.isFirstTopShown)
        assertEquals(listOf("あなたの本質"), texts(top, R.id.titleRelativeLayout))
        // the basic fortune's result, once read, fills the block on a first top screen
        Driver.saveProfile(top, false)
        Driver.tap(top.findViewById(R.id.topFreeBasicFortuneButton1))
        Driver.next(top, jp.co.jalralio.getsugakuwakita.activity.ResultActivity::class.java)
        // With the flag cleared, the next screen built counts as a first top screen; the build
        // after it must show the block hidden, so that first build has to set the flag again.
        top.spm.isFirstTopShown = false
        // setup() creates, starts, resumes and shows a new TopActivity, which reads the state
        // changed above.
        val first = Robolectric.buildActivity(TopActivity::class.java).setup().get()
        // Three sub-menu rows and a motif image show that the saved basic result filled the block.
        assertEquals(3, first.findViewById<LinearLayout>(R.id.subMenuLinearLayout).childCount)
        assertNotEquals(null, first.findViewById<ImageView>(R.id.motif1_8).drawable)
        val again = Robolectric.buildActivity(TopActivity::class.java).setup().get()
        assertEquals(View.GONE, again.findViewById<View>(R.id.firstTopImg).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.titleRelativeLayout).visibility)
    }

    @Test
    fun adsAreRemovedWithoutTheAdFlag() {
        val top = Driver.launchTop()
        // The flag is a string; with "0" a screen built afterwards has no ad views at all, which
        // is why the checks expect null rather than a hidden view.
        top.spm.showAdFlag = "0"
        val noAds = Robolectric.buildActivity(TopActivity::class.java).setup().get()
        assertNull(noAds.findViewById(R.id.advertising1))
        assertNull(noAds.findViewById(R.id.advertising2))
    }

    @Test
    fun gifMenuShowsItsTextsAndOpensItsPreResult() {
        val top = Driver.launchTop()
        Driver.saveProfile(top, true)
        val word1 = top.findViewById<TextView>(R.id.topGitMenuRecommendWord1).text.toString()
        // word1's index in Prefix.gifMenuFirstText picks the matching second word and item code
        // from parallel arrays; if word1 is missing, index is -1 and the lookup throws.
        val index = Prefix.gifMenuFirstText.indexOf(word1)
        assertEquals(Prefix.gifMenuSecondText[index], top.findViewById<TextView>(R.id.topGitMenuRecommendWord2).text.toString())
        for (id in listOf(R.id.topGifMenuAnimationGif, R.id.topGitMenuRecommendWord1, R.id.topGitMenuRecommendWord2)) {
            // selectedData is reset before every tap, so each item code check proves that very tap
            // set it.
            top.realmManager.saveSelectedData("WKT", "", "", -1)
            Driver.tap(top.findViewById(id))
            Driver.next(top, PreResultActivity::class.java)
            assertEquals(Prefix.gifMenuItemcd[index], top.realmManager.selectedData.itemcd)
        }
    }

    /** Lets a slide or scroll run to its end, as drawing frames would. */
    private fun settle(view: View) {
        // idleFor moves the paused main looper's clock on a second and runs what fell due, such as
        // posted animation steps; computeScroll applies the scroller's current position, and idle
        // runs anything that posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun drawerOpensClosesAndLeadsToEachPlace() {
        val top = Driver.launchTop()
        val drawer = top.findViewById<DrawerLayout>(R.id.drawer)
        Driver.tap(top.findViewById(R.id.topBarNavigationButton))
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(Gravity.END))
        Driver.tap(top.findViewById(R.id.naviCloseButton))
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(Gravity.END))
        assertEquals("月額会員：未登録", top.findViewById<TextView>(R.id.navigationContractDescription).text.toString())

        val scrollView = top.findViewById<ScrollView>(R.id.scrollView)
        Driver.tap(top.findViewById(R.id.navigationRankingButton))
        settle(scrollView)
        // The ranking section's y, its offset within its parent, must equal scrollY once truncated
        // to Int.
        assertEquals(top.findViewById<View>(R.id.topRankingMenu).y.toInt(), scrollView.scrollY)
        // the sixth category row scrolls to the sixth category's title
        Driver.tap(top.findViewById<LinearLayout>(R.id.naviCategoryList).getChildAt(5))
        settle(scrollView)
        // getLocationInWindow writes x then y, so index 1 compares vertical window positions;
        // equal values mean the sixth title, whose id is categoryTitleViewTags[5], sits at the
        // scroll view's top edge.
        val titleTop = IntArray(2).also { top.findViewById<View>(top.categoryTitleViewTags[5]).getLocationInWindow(it) }
        val scrollViewTop = IntArray(2).also { scrollView.getLocationInWindow(it) }
        assertEquals(scrollViewTop[1], titleTop[1])

        // Index 3 is stored first so the -1 read after opening the profile screen shows that tap
        // reset it.
        top.realmManager.saveSelectedData("WKT", "JZ000100", "x", 3)
        Driver.tap(top.findViewById(R.id.profileButton))
        Driver.next(top, RegisterActivity::class.java)
        assertEquals(-1, top.realmManager.selectedData.selectedAppraisalHistoryIndexNumber)
        for ((row, screen) in listOf(R.id.fortuneTellerButton to FortuneTellerActivity::class.java,
                R.id.divinationIntroductionButton to DivinationIntroductionActivity::class.java,
                R.id.appraisalHistoryButton to AppraisalHistoryActivity::class.java,
                R.id.fortuneAppNaviButton to FortuneAppNaviActivity::class.java)) {
            Driver.tap(top.findViewById(row))
            Driver.next(top, screen)
        }
    }

    @Test
    fun contactUsWritesAMailWithTheDevice() {
        val top = Driver.launchTop()
        Driver.tap(top.findViewById(R.id.contactUsButton))
        val mail = shadowOf(top).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("問い合わせ：GetsugakuWakitaFortune", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // Build.DEVICE is read at run time, so the expected text follows whatever device the test
        // runs as.
        assertTrue(body.contains("◆端末情報： 【" + android.os.Build.DEVICE + "】　Android "))
        assertFalse(body.contains("<description>"))
    }

    @Test
    fun onStartTellsOfNewMenusNewAppsAndAsksForAReview() {
        val top = Driver.launchTop()
        // the served new-app notice differs from none stored
        Driver.dialog("星めぐり鑑定が公開されました。")
        // oldReleasedItemcds is a count: with 12 released, storing 10 makes the next screen
        // announce 2 new menus, and afterwards 12 is stored again.
        val released = top.spm.oldReleasedItemcds
        assertTrue(released > 0)
        top.spm.oldReleasedItemcds = released - 2
        // An activation count of 10 is expected to bring the review request on the next start, and
        // declining it still sets activationCountReviewd.
        top.spm.activationCount = 10
        val again = Robolectric.buildActivity(TopActivity::class.java).setup().get()
        Driver.press(Driver.dialog("新しく2メニューが公開されました。"), AlertDialog.BUTTON_POSITIVE)
        Driver.press(Driver.dialog("よろしければレビューに"), AlertDialog.BUTTON_NEGATIVE)
        assertTrue(again.spm.activationCountReviewd)
        assertEquals(released, again.spm.oldReleasedItemcds)
    }

    @Test
    fun updateButtonAndBackKeyOpenLaunchAgain() {
        val top = Driver.launchTop()
        Driver.tap(top.findViewById(R.id.topBarUpdateButton))
        Driver.next(top, LaunchActivity::class.java)
        top.onBackPressed()
        Driver.next(top, LaunchActivity::class.java)
    }

    @Test
    fun dailyTextShowsAtMost45CharactersElseFourFifths() {
        val top = Driver.launchTop()
        // Pairs of body length and shown length: 46 characters are cut to 45, while exactly 45
        // become 36, four fifths of 45; both end with "...".
        for ((length, shown) in listOf(46 to 45, 45 to 36)) {
            val body = "星".repeat(length)
            // A result saved under JZ007000 gives the body, and each round builds a new screen to
            // read it.
            top.realmManager.saveResult("JZ007000", listOf(ResultSubMenuParams().apply { itemcd = "JZ007000"; this.body = body }), listOf())
            val daily = Robolectric.buildActivity(TopActivity::class.java).setup().get()
            assertEquals("星".repeat(shown) + "...", daily.findViewById<TextView>(R.id.topDailyText).text.toString())
        }
    }

    @Test
    fun menusAreReleasedStrictlyBetweenOpeningAndClosingCountingInstallDays() {
        val top = Driver.launchTop()
        val tokyo = TimeZone.getTimeZone("Asia/Tokyo")
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPAN).apply { timeZone = tokyo }
        fun minutesFromNow(minutes: Int) = dateFormat.format(Date(System.currentTimeMillis() + minutes * 60000L))
        fun released(openedAt: String, closedAt: String) =
                top.checkMenuReleased(ContentsInfoParams().apply { this.openedAt = openedAt; this.closedAt = closedAt })
        val never = "2999-12-31T23:59:59"
        // A menu is released only strictly inside its window: opened a minute ago and closing in a
        // minute passes, opening in a minute or closing a minute ago fails.
        assertTrue(released(minutesFromNow(-1), minutesFromNow(1)))
        assertFalse(released(minutesFromNow(1), never))
        assertFalse(released(minutesFromNow(-2), minutesFromNow(-1)))
        // a year of 1000 to 1999 counts days after the install date: installed three days ago
        top.spm.installDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = tokyo }
                .format(Date(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000))
        // installDate above is written with kk hours, 1 to 24, so half past midnight is stored as
        // 24:30; with it three days back, years 1000 and 1002 must count as reached, the mid-year
        // 1002 opening included, and 1004 as not.
        assertTrue(released("1000-01-01T00:00:00", never))
        assertTrue(released("1002-06-30T00:00:00", never))
        assertFalse(released("1004-01-01T00:00:00", never))
        // A year 1002 closing is likewise already past, so a menu opened a minute ago is closed.
        assertFalse(released(minutesFromNow(-1), "1002-01-01T00:00:00"))
        assertFalse(released("2000-01-01T00:00:00", "2001-01-01T00:00:00"))
    }
}
