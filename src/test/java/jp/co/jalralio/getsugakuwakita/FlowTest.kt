/*
 * End-to-end Robolectric tests of the main paths from the top screen: registering a profile and
 * opening free, paid, daily and basic menus. They also check how each step reacts to a missing
 * profile, a busy progress bar, a server failure and an unpaid purchase. Each test launches the
 * app through Driver, saves profiles straight into realm where the registration screen isn't the
 * subject, and follows the intents the app starts. title finds a menu entry by the start of its
 * text, and fill types into the registration fields.
 */
package jp.co.jalralio.getsugakuwakita

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import billing.StoreBilling

import jp.co.jalralio.getsugakuwakita.activity.PreResultActivity
import jp.co.jalralio.getsugakuwakita.activity.RegisterActivity
import jp.co.jalralio.getsugakuwakita.activity.ResultActivity
import jp.co.jalralio.getsugakuwakita.activity.TopActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlowTest {

    /** The title in list whose text begins with name. */
    private fun title(top: TopActivity, list: Int, name: String): View {
        // Only direct TextView children are searched, and first throws if no title begins with
        // name.
        val group = top.findViewById<ViewGroup>(list)
        return (0 until group.childCount).map { group.getChildAt(it) }.first { it is TextView && it.text.startsWith(name) }
    }

    private fun fill(register: RegisterActivity, vararg fields: Pair<Int, String>) {
        // Later pairs for the same field overwrite earlier ones, and fields not named keep their
        // text.
        for ((id, text) in fields) register.findViewById<EditText>(id).setText(text)
    }

    @Test
    fun aMenuWithoutProfileLeadsThroughRegistrationToItsPreResult() {
        val top = Driver.launchTop()
        // a "standard" menu first only asks for a review; the next tap goes on to the profile request
        val menu = title(top, R.id.topFreeMenuList, "無料：あなたの性格")
        Driver.tap(menu)
        // After the negative button isReviewd is true and the spinner is hidden again, so the next
        // tap goes on to the profile check.
        Driver.press(Driver.dialog(Prefix.isReviewdMainMessage), AlertDialog.BUTTON_NEGATIVE)
        assertTrue(top.spm.isReviewd)
        assertEquals(View.INVISIBLE, top.findViewById<View>(R.id.progressBar).visibility)
        Driver.tap(menu)
        // With no profile at all, the positive button leads to RegisterActivity.
        Driver.press(Driver.dialog(Prefix.preResultProfileNothingMainMessage), AlertDialog.BUTTON_POSITIVE)
        val register = Driver.next(top, RegisterActivity::class.java)

        // Birthday and time without a name are refused, and nothing reaches realm.
        fill(register, R.id.birthday to "19900115", R.id.birthtime to "0930")
        Driver.tap(register.findViewById(R.id.registerButton))
        Driver.press(Driver.dialog("名前を入力してください。"), AlertDialog.BUTTON_POSITIVE)
        assertEquals(0, register.realmManager.profile.size)

        fill(register, R.id.fullName to "山田花子")
        // Spinner position 13 is saved as fromPref "13"; gender is left at its default, which is
        // saved as 女性.
        register.findViewById<Spinner>(R.id.fromPref).setSelection(13)
        Driver.tap(register.findViewById(R.id.registerButton))
        val profile = register.realmManager.lastProfile
        assertEquals(listOf("山田花子", "19900115", "0930", "13", "女性", ""),
                listOf(profile.fullName, profile.birthday, profile.birthtime, profile.fromPref, profile.gender, profile.targetFullName))
        // Registration goes on to the menu chosen on the top screen, JZ000100, instead of back to
        // the top screen.
        val preResult = Driver.next(register, PreResultActivity::class.java)
        assertEquals("JZ000100", preResult.realmManager.selectedData.itemcd)
        // drop(1) skips the content view's first text; what remains is the menu title, its three
        // sub-menu titles and the button.
        assertEquals(listOf("無料：あなたの性格", "・あなたの今", "・これからの流れ", "・幸せへの助言", "結果を見る"),
                Driver.texts(preResult.findViewById(android.R.id.content)).drop(1))
    }

    @Test
    fun registerRefusesWrongFieldsAndGoesBackToTopWithNoMenu() {
        val top = Driver.launchTop()
        // Built directly with no chosen menu, so a valid save goes back to TopActivity.
        val register = org.robolectric.Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        fill(register, R.id.fullName to "山田花子", R.id.birthtime to "0930")
        // Each case first resets birthday and time to valid values, then breaks one field: an
        // impossible day, a year out of range, seven digits, hour 24, and a partner name with no
        // partner birthday.
        for ((field, text, message) in listOf(
                Triple(R.id.birthday, "19900230", "生年月日を8桁"), Triple(R.id.birthday, "20990101", "生年月日を8桁"),
                Triple(R.id.birthday, "1990115", "生年月日を8桁"), Triple(R.id.birthtime, "2460", "出生時間を4桁"),
                Triple(R.id.targetFullName, "佐藤太郎", "お相手の生年月日を8桁"))) {
            fill(register, R.id.birthday to "19900115", R.id.birthtime to "0930", field to text)
            Driver.tap(register.findViewById(R.id.registerButton))
            Driver.press(Driver.dialog(message), AlertDialog.BUTTON_POSITIVE)
        }
        // None of the refused saves reached realm.
        assertEquals(0, top.realmManager.profile.size)
        // an unknown birthtime needs no time; the partner's fields count once named
        fill(register, R.id.birthtime to "", R.id.targetBirthday to "19880720", R.id.targetBirthtime to "")
        register.findViewById<CheckBox>(R.id.birthtimeUnknown).isChecked = true
        register.findViewById<CheckBox>(R.id.targetBirthtimeUnknown).isChecked = true
        // Both unknown-time boxes are checked with empty time fields, and the partner counts
        // because a partner name is filled.
        Driver.tap(register.findViewById(R.id.registerButton))
        assertEquals("佐藤太郎", top.realmManager.lastProfile.targetFullName)
        Driver.next(register, TopActivity::class.java)
    }

    @Test
    fun preResultAsksForThePartnerWaitsWhileBusyAndReportsFailures() {
        val top = Driver.launchTop()
        // A profile without a partner makes the compatibility menu ask for one and lead to
        // RegisterActivity.
        Driver.saveProfile(top, false)
        Driver.tap(title(top, R.id.topFreeMenuList, "無料：あの人との相性"))
        Driver.press(Driver.dialog(Prefix.preResultProfileShortageMainMessage), AlertDialog.BUTTON_POSITIVE)
        Driver.next(top, RegisterActivity::class.java)

        val progressBar = top.findViewById<ProgressBar>(R.id.progressBar)
        // A visible progress bar marks the screen as busy, and menu taps are ignored meanwhile.
        progressBar.visibility = View.VISIBLE
        Driver.tap(title(top, R.id.topFreeMenuList, "無料：今年の恋愛運"))
        // No screen was started while busy.
        assertNull(shadowOf(top).peekNextStartedActivity())
        progressBar.visibility = View.INVISIBLE

        // With the server down the tap shows the connection-error dialog and hides the progress
        // bar again.
        Driver.whileServerDown { Driver.tap(title(top, R.id.topFreeMenuList, "無料：今年の恋愛運")) }
        assertEquals(View.INVISIBLE, progressBar.visibility)
    }

    @Test
    fun aFreeMenuOpensItsResultWithRecommendationsAndAds() {
        val top = Driver.launchTop()
        Driver.saveProfile(top, true)
        Driver.tap(title(top, R.id.topFreeMenuList, "無料：あの人との相性"))
        val preResult = Driver.next(top, PreResultActivity::class.java)
        Driver.tap(preResult.findViewById(R.id.preResultButton))
        val result = Driver.next(preResult, ResultActivity::class.java)

        // Birthday 19900115 shows as 1990年01月15日, time 0930 as 09時30分, prefecture 13 as 東京都, and
        // the partner's unknown time as 不明.
        assertEquals(listOf("山田花子", "1990年01月15日", "09時30分", "東京都", "女性"), Driver.texts(result.findViewById(R.id.profileMeLinearLayout)))
        assertEquals(listOf("佐藤太郎", "1988年07月20日", "不明", "大阪府", "男性"), Driver.texts(result.findViewById(R.id.profileTargetLinearLayout)))
        val subMenus = Driver.texts(result.findViewById(R.id.subMenuLinearLayout))
        assertEquals(6, subMenus.size)
        // Texts alternate between title and body, so index 1 is the first body, which names both
        // people.
        assertTrue(subMenus[1], subMenus[1].startsWith("山田花子さんと佐藤太郎さんの「あなたの今」を読み解くと"))
        assertTrue(result.findViewById<ImageView>(R.id.motif2_2).drawable != null)
        // both recommendations, each with its second sub-menu as a sample
        val recommend = Driver.texts(result.findViewById(R.id.recommendLinearLayout))
        // A recommendation's name and price share one text, joined by a newline.
        assertEquals("恋愛：二人の恋の結末\n¥980", recommend[0])
        assertEquals("これからの流れ", recommend[1])
        assertEquals(2, recommend.count { it == "このメニューを見る" })
        assertTrue(Driver.texts(result.findViewById(R.id.iconAdRelativeLayout)).contains("星めぐり鑑定"))
        // advertising3 loads the URL Prefix builds for slot 3.
        assertEquals(Prefix.advertisingUrl(3), shadowOf(result.findViewById<android.webkit.WebView>(R.id.advertising3)).lastLoadedUrl)

        // a recommendation opens its pre-result
        Driver.tap((result.findViewById<LinearLayout>(R.id.recommendLinearLayout)).getChildAt(0))
        Driver.next(result, PreResultActivity::class.java)
        // The tapped recommendation is JZ005100, and its origin is stored as ResultRecommend,
        // which the result screen's back routing uses.
        assertEquals("JZ005100", result.realmManager.selectedData.itemcd)
        assertEquals("ResultRecommend", result.realmManager.selectedData.beforeViewName)
    }

    @Test
    fun aPaidMenuIsBoughtBeforeItsResult() {
        val top = Driver.launchTop()
        val profile = Driver.saveProfile(top, true)
        Driver.tap(title(top, R.id.topSpecialMenuBackgroundCenter, "人気：あの人の気持ち総まとめ"))
        val preResult = Driver.next(top, PreResultActivity::class.java)
        val buy = preResult.findViewById<Button>(R.id.preResultButton)
        // The buy button carries the paid menu's price.
        assertEquals("¥1800で購入して結果を見る", buy.text.toString())
        Driver.tap(buy)
        // StoreBilling hasn't marked the product paid, so the spinner clears without a history
        // entry or a result screen.
        Driver.waitUntil { preResult.findViewById<View>(R.id.progressBar).visibility == View.INVISIBLE }
        assertFalse(top.realmManager.getAppraisalHistoryFound("WKT", "JZ003100", profile.id))
        assertNull(shadowOf(preResult).peekNextStartedActivity())

        // Marks the product id, the item code in lower case, as paid; the next tap records the
        // history and opens the result.
        StoreBilling.markPaid("jz003100")
        Driver.tap(buy)
        Driver.next(preResult, ResultActivity::class.java)
        assertTrue(top.realmManager.getAppraisalHistoryFound("WKT", "JZ003100", profile.id))
    }

    @Test
    fun dailyTextAndBasicButtonsSendResults() {
        val top = Driver.launchTop()
        // Without a profile the daily text leads to RegisterActivity, after storing JZ007000 as
        // the selection.
        Driver.tap(top.findViewById(R.id.topDailyText))
        Driver.next(top, RegisterActivity::class.java)
        assertEquals("JZ007000", top.realmManager.selectedData.itemcd)

        Driver.saveProfile(top, true)
        Driver.tap(top.findViewById(R.id.topDailyShowNext))
        val daily = Driver.next(top, ResultActivity::class.java)
        // The daily result's layout has no profile block at all.
        assertNull(daily.findViewById(R.id.profileMeLinearLayout))
        assertEquals(View.INVISIBLE, top.findViewById<View>(R.id.progressBar).visibility)

        // Basic button 2 opens JZ007200 right away, and its result hides the first motif title.
        Driver.tap(top.findViewById(R.id.topFreeBasicFortuneButton2))
        val basic = Driver.next(top, ResultActivity::class.java)
        assertEquals("JZ007200", basic.realmManager.selectedData.itemcd)
        assertEquals(View.GONE, basic.findViewById<View>(R.id.motif_title_1).visibility)

        // Server down: the tap shows the error dialog and the spinner is hidden again.
        Driver.whileServerDown { Driver.tap(top.findViewById(R.id.topFreeBasicFortuneButton1)) }
        assertEquals(View.INVISIBLE, top.findViewById<View>(R.id.progressBar).visibility)
    }
}
