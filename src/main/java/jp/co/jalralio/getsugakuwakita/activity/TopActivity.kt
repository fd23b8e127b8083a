/*
 * Builds the app's home screen and its side drawer. onCreate wires every button and drawer entry,
 * then fills each page section in layout order from Realm queries on contents info, result
 * sub-menus, pre-results, profiles and appraisal history. Most lists are capped and end in a "see
 * more" button that writes a category string to getSpm().shownMenuListCategory before opening
 * MenuListActivity. The category section places views in one RelativeLayout by chaining ids from
 * getIdManager(), so the order of getNewId and getBeforeId calls decides where each view lands.
 * Each time the screen is shown, onStart recounts released menus, may ask for a review and saves
 * new app info, while sendResult uses the progress bar's visibility as a busy flag.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide

import io.realm.RealmResults
import io.realm.Sort

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.commons.CommonMethods
import jp.co.jalralio.getsugakuwakita.commons.showAlertDialog
import jp.co.jalralio.getsugakuwakita.make.classes.calculationWebViewFitIncreaseWidth
import jp.co.jalralio.getsugakuwakita.make.classes.convertDpToPixel
import jp.co.jalralio.getsugakuwakita.make.classes.loadImage
import jp.co.jalralio.getsugakuwakita.make.classes.makeImage
import jp.co.jalralio.getsugakuwakita.make.classes.makeMenuTitle
import jp.co.jalralio.getsugakuwakita.make.classes.makeSubMenu
import jp.co.jalralio.getsugakuwakita.make.classes.makeText
import jp.co.jalralio.getsugakuwakita.model.realm.ContentsInfoParams
import jp.co.jalralio.getsugakuwakita.model.realm.ProfileParams
import jp.co.jalralio.getsugakuwakita.model.realm.SelectedDataParams

/**
 * Home screen activity: all view construction happens once in onCreate, while onStart and onResume
 * only refresh counters, prompts and the contract text.
 */
class TopActivity : CustomActivity() {

    /**
     * Assigned only in the first-show branch of onCreate; because it is lateinit, reading it
     * anywhere before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedDataParams: SelectedDataParams
    /**
     * Ids of the category title images in the order they were added, one per entry of
     * menuCategories; internal, so other code in the module can read them.
     */
    internal var categoryTitleViewTags = arrayListOf<Int>()
    /**
     * The order here fixes each category's title image name, top_tab_category_title0 through
     * top_tab_category_title13 for these 14 entries, and each string is also stored as
     * shownMenuListCategory by that category's see-more button.
     */
    private val menuCategories = listOf("あの人の気持ち", "結婚", "片想い", "不倫", "出会い", "人生", "復縁", "仕事", "2人の宿縁", "官能", "恋の行方", "苦しい恋", "離婚", "金運")

    /**
     * Builds the page top to bottom: navigation wiring, first-visit result, daily fortune,
     * upcoming free menus, free basic list, new menus, worry picks, additional updates,
     * recommendations, GIF menu, tarot and see-through hooks, ranking, premium tabs, categories,
     * ads, then the two animations.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // The progress bar is handed to the base class here; sendResult later reads its visibility
        // to block repeated sends.
        initialize(progressBar)

        // The same text is set again in onResume, so it is re-read every time the screen returns
        // to the front.
        findViewById<TextView>(R.id.navigationContractDescription).text = CommonMethods.getMonthlyContractDateToString(getSpm())

        findViewById<Button>(R.id.topBarNavigationButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).openDrawer(Gravity.END)
        }

        // Intents built once are reused by every tap, and the drawer entry and the page tile that
        // open the same screen share one instance.
        val updateIntent = Intent(this, LaunchActivity::class.java)
        findViewById<Button>(R.id.topBarUpdateButton).setOnClickListener {
            // Drawer and top bar entries pass "right" as the last argument to presentNextActivity,
            // while the page tiles and footer links pass "left".
            presentNextActivity(this, updateIntent, false, "right")
        }

        findViewById<Button>(R.id.naviCloseButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
        }

        val fortuneTellerIntent = Intent(this, FortuneTellerActivity::class.java)
        findViewById<TextView>(R.id.fortuneTellerButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            presentNextActivity(this, fortuneTellerIntent, false, "right")
        }
        val divinationIntroductionIntent = Intent(this, DivinationIntroductionActivity::class.java)
        findViewById<TextView>(R.id.divinationIntroductionButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            presentNextActivity(this, divinationIntroductionIntent, false, "right")
        }
        findViewById<TextView>(R.id.profileButton).setOnClickListener {
            // Before registration opens from the drawer, the selection is reset with -1 as the
            // history index; the first-show branch only looks up history when that index is above
            // -1. The profile tile further down opens registration without this reset.
            getRealmManager().saveSelectedData("WKT", "", "", -1)
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            val registerIntent = Intent(this, RegisterActivity::class.java)
            presentNextActivity(this, registerIntent, false, "right")
        }
        val appraisalHistoryIntent = Intent(this, AppraisalHistoryActivity::class.java)
        findViewById<TextView>(R.id.appraisalHistoryButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            presentNextActivity(this, appraisalHistoryIntent, false, "right")
        }
        val fortuneAppNaviIntent = Intent(this, FortuneAppNaviActivity::class.java)
        findViewById<TextView>(R.id.fortuneAppNaviButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            presentNextActivity(this, fortuneAppNaviIntent, false, "right")
        }
        findViewById<ImageView>(R.id.topVariousTellerInfoButton).setOnClickListener {
            presentNextActivity(this, fortuneTellerIntent, false, "left")
        }
        findViewById<ImageView>(R.id.topVariousTelingInfoButton).setOnClickListener {
            presentNextActivity(this, divinationIntroductionIntent, false, "left")
        }
        findViewById<ImageView>(R.id.topVariousAppraisalHistoryButton).setOnClickListener {
            presentNextActivity(this, appraisalHistoryIntent, false, "left")
        }
        findViewById<ImageView>(R.id.topVariousProfileButton).setOnClickListener {
            val registerIntent = Intent(this, RegisterActivity::class.java)
            presentNextActivity(this, registerIntent, false, "left")
        }
        findViewById<ImageView>(R.id.topVariousOsusumeButton).setOnClickListener {
            presentNextActivity(this, fortuneAppNaviIntent, false, "left")
        }

        val faqIntent = Intent(this, QuestionsActivity::class.java)
        findViewById<TextView>(R.id.faqButton).setOnClickListener {
            presentNextActivity(this, faqIntent, false, "left")
        }
        val termsIntent = Intent(this, TermsActivity::class.java)
        findViewById<TextView>(R.id.termsButton).setOnClickListener {
            presentNextActivity(this, termsIntent, false, "left")
        }
        val specifiedIntent = Intent(this, SpecifiedCommerceActivity::class.java)
        findViewById<TextView>(R.id.specifiedButton).setOnClickListener {
            presentNextActivity(this, specifiedIntent, false, "left")
        }
        // Builds a send-to mail intent with a fixed subject and a template body whose
        // <description> placeholder is replaced by the device codename and Android release.
        findViewById<TextView>(R.id.contactUsButton).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_SENDTO
            intent.type = "text/plain"
            intent.data = Uri.parse("mailto:support@mail.example")
            val deviceDescription = " 【" + Build.DEVICE + "】　Android " + Build.VERSION.RELEASE
            val subject = "問い合わせ：GetsugakuWakitaFortune"
            val baseMessage = "平素は緻密描占をご愛顧いただき誠にありがとうございます。\n以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n\n◆端末情報：<description>\n◆メニュー名：\n◆お名前：\n◆お問い合わせ内容：\n\n\n"
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            val message = baseMessage.replace("<description>", deviceDescription)
            intent.putExtra(Intent.EXTRA_TEXT, message)
            startActivity(intent)
        }

        // Drawer section links close the drawer and smooth-scroll to the target's y, which is its
        // top edge relative to its own parent; the scroll lands on the section when that parent is
        // the scroll view's content layout.
        findViewById<TextView>(R.id.navigationTopButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
        }
        findViewById<TextView>(R.id.navigationNewButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<LinearLayout>(R.id.topNewMenu).y.toInt())
        }
        findViewById<TextView>(R.id.navigationOnayamiButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<RelativeLayout>(R.id.topOnayami).y.toInt())
        }
        findViewById<TextView>(R.id.navigationFreeMenusButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<LinearLayout>(R.id.topFreeMenu).y.toInt())
        }
        findViewById<TextView>(R.id.navigationAdditionalUpdateButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<LinearLayout>(R.id.topAdditionalUpdateMenu).y.toInt())
        }
        findViewById<TextView>(R.id.navigationSpecialButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<LinearLayout>(R.id.topSpecialMenu).y.toInt())
        }
        findViewById<TextView>(R.id.navigationTarotButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<RelativeLayout>(R.id.topTarotMain).y.toInt())
        }
        findViewById<TextView>(R.id.navigationSeeThroughButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<RelativeLayout>(R.id.topSeeThroughMain).y.toInt())
        }
        findViewById<TextView>(R.id.navigationRankingButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<LinearLayout>(R.id.topRankingMenu).y.toInt())
        }
        findViewById<TextView>(R.id.navigationPremiumButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<LinearLayout>(R.id.topPremiumMenu).y.toInt())
        }
        findViewById<TextView>(R.id.navigationCategoryButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<LinearLayout>(R.id.topCategoryMenu).y.toInt())
        }
        findViewById<ImageView>(R.id.topBarTitle).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
        }

        // Every child of the drawer's category list gets its own NaviCategoryClickListener
        // instance, so adding or removing entries in the layout changes how many listeners are
        // attached without any code change here.
        val menuCategoryCount = findViewById<LinearLayout>(R.id.naviCategoryList).childCount
        for (i in 0 until menuCategoryCount) {
            findViewById<LinearLayout>(R.id.naviCategoryList).getChildAt(i).setOnClickListener(NaviCategoryClickListener(this))
        }

/*
*****************************************************
・ 初回トップ表示
*****************************************************
**/

        val profileDatas = getRealmManager().getProfile()
        // Runs only while isFirstTopShown is false. The flag is set at the end of the branch, so
        // if anything inside throws first, the branch runs again on the next launch.
        if(!getSpm().isFirstTopShown) {
            selectedDataParams = getRealmManager().getSelectedData()
            // isTrial is true when the stored previous view name contains "Partly"; it is passed
            // to every sub-menu built in the loop below.
            val isTrial = selectedDataParams.beforeViewName.contains("Partly")

            val headerContentsInfoDatas = getRealmManager().getContentsInfo("WKT", "JZ007100")
            // The header title for item JZ007100 is built from the same contents info that each
            // sub-menu below receives.
            val headerTextView = makeMenuTitle(getSpm(), this, getIdManager(), headerContentsInfoDatas, Prefix.displaySize.x, true, true, true, 0, 0, MenuTitleEmptyAction)
            findViewById<RelativeLayout>(R.id.titleRelativeLayout).addView(headerTextView)

            var lastProfileParams = getRealmManager().getLastProfile()
            // When an appraisal history entry is selected, the profile recorded on it replaces the
            // last profile; the !! requires that profile to still exist.
            if(selectedDataParams.selectedAppraisalHistoryIndexNumber > -1) {
                val lastAppraisalHistoryParams = getRealmManager().getAppraisalHistory(selectedDataParams.selectedAppraisalHistoryIndexNumber)
                lastProfileParams = getRealmManager().getProfile(lastAppraisalHistoryParams.profileId)!!
            }

            val resultImageDatas = getRealmManager().getResultImage("JZ007100")
            // Motif images load only when a result image exists. Its motifDataMe must hold two
            // integers joined by "_", e.g. "3_7" loads res_type10_103 and res_type10_207.
            if(resultImageDatas.size > 0) {
                val resultImageParams = resultImageDatas[0]
                val motifDataMe = resultImageParams!!.motifDataMe.split("_")
                val motifDataMe1 = motifDataMe[0]
                val motifDataMe2 = motifDataMe[1]

                loadImage(this, findViewById<ImageView>(R.id.motif1_8), "res_type10_" + (motifDataMe1.toInt() + 100).toString())
                loadImage(this, findViewById<ImageView>(R.id.motif1_9), "res_type10_" + (motifDataMe2.toInt() + 200).toString())
                // With motif images present, the second motif title is hidden with GONE so it
                // takes no space.
                findViewById<LinearLayout>(R.id.mainLinearLayout).findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
            }

            val preResultDatas = getRealmManager().getPreResult("JZ007100")
            val resultSubMenuDatas = getRealmManager().getResultSubMenu("JZ007100")
            val resultSubMenuCount = resultSubMenuDatas.size
            // Sub-menus and pre-results are paired by index, so preResultDatas must have at least
            // as many entries as resultSubMenuDatas; each sub-menu is wrapped in its own
            // full-width RelativeLayout before going into the list.
            for(i in 0 until resultSubMenuCount) {
                val relativeLayout = RelativeLayout(this, null)
                relativeLayout.layoutParams = RelativeLayout.LayoutParams(getMatchParent(), getWrapContent())

                val resultSubMenuParams = resultSubMenuDatas[i]!!
                val preResultParams = preResultDatas[i]!!
                val subMenu = makeSubMenu(this, getSpm(), getIdManager(), headerContentsInfoDatas, preResultParams, resultSubMenuParams, "", false, isTrial, false, SubMenuEmptyAction)
                // Each sub-menu receives a fresh id from the id manager after makeSubMenu returns.
                subMenu.id = getIdManager().getNewId()

                relativeLayout.addView(subMenu)
                findViewById<LinearLayout>(R.id.subMenuLinearLayout).addView(relativeLayout)

            }

            getSpm().isFirstTopShown = true

        } else {
            // On later visits the first-visit image, motif titles, header block and first motif
            // image are hidden with GONE.
            findViewById<LinearLayout>(R.id.mainLinearLayout).findViewById<ImageView>(R.id.firstTopImg).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mainLinearLayout).findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mainLinearLayout).findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.titleRelativeLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mainLinearLayout).findViewById<ImageView>(R.id.motif1_8).visibility = View.GONE
        }

/*
*****************************************************
・ おもだった占い
*****************************************************
**/
        val dailyResultSubMenuDatas = getRealmManager().getResultSubMenu("JZ007000")

        // One listener serves both the excerpt and the show-next link; both send the JZ007000
        // result with an empty previous view name.
        val topDailyTextOnClickListener = View.OnClickListener {
            sendResult("JZ007000", profileDatas, "")
        }
        findViewById<TextView>(R.id.topDailyText).setOnClickListener(topDailyTextOnClickListener)
        findViewById<TextView>(R.id.topDailyShowNext).setOnClickListener(topDailyTextOnClickListener)

        val topDailyTextShownMaxLength = 45
        // Requires at least one daily sub-menu. Bodies longer than 45 characters are cut to 45;
        // shorter ones to 80 percent of their length, e.g. 100 characters show 45, 45 show 36, 30
        // show 24, and an empty body shows only "...".
        val topDailyTextShownLength = if (dailyResultSubMenuDatas[0]!!.body.length > topDailyTextShownMaxLength) {
            topDailyTextShownMaxLength
        } else {
            (dailyResultSubMenuDatas[0]!!.body.length * 0.8).toInt()
        }
        findViewById<TextView>(R.id.topDailyText).text = dailyResultSubMenuDatas[0]!!.body.substring(0, topDailyTextShownLength) + "..."
        // Assigning the flag replaces all of the view's paint flags with underline only.
        findViewById<TextView>(R.id.topDailyShowNext).paintFlags = Paint.UNDERLINE_TEXT_FLAG

        // Scale factor against a 1080-pixel-wide screen, e.g. 720 px gives about 0.667 and 1440 px
        // gives about 1.333; the boxes and text below all multiply by it.
        val magnification = Prefix.displaySize.x / 1080.0f

        val topDailyTextRelativeLayoutParams = findViewById<RelativeLayout>(R.id.topDailyTextRelativeLayout).layoutParams as RelativeLayout.LayoutParams
        // The box scales with the screen: at 1080 px the top margin is 250, the width 648 and the
        // height 400. The params are changed in place before the first layout pass, so no
        // setLayoutParams call is needed.
        topDailyTextRelativeLayoutParams.topMargin = (250 * magnification).toInt()
        topDailyTextRelativeLayoutParams.width = (Prefix.displaySize.x * 0.6).toInt()
        topDailyTextRelativeLayoutParams.height = (400 * magnification).toInt()

        // The base text size falls in steps as width grows. One device model string is checked
        // only once width is 800 or more, and that model gets 21; other widths from 800 to 1099
        // all get 15, and 1100 and up get 12.
        val defaultTextSize = if(Prefix.displaySize.x < 400) {
            30f
        } else if (Prefix.displaySize.x < 600) {
            25f
        } else if((Prefix.displaySize.x < 800)) {
            21f
        } else if(Build.MODEL == "SCV46") {
            21f
        } else if((Prefix.displaySize.x < 900)) {
            15f
        } else if(Prefix.displaySize.x < 1000) {
            15f
        } else if(Prefix.displaySize.x < 1100) {
            15f
        } else {
            12f
        }
        // Screens wider than 2000 px get a further 0.8 reduction on top of the width-based
        // magnification.
        val optionMagnification = if (Prefix.displaySize.x > 2000) {
            0.8f
        } else {
            1.0f
        }
        // Final size is base × magnification × option factor, e.g. 1080 px: 15 × 1.0 × 1.0 = 15;
        // 720 px: 21 × 0.667 ≈ 14; 2160 px: 12 × 2.0 × 0.8 = 19.2.
        findViewById<TextView>(R.id.topDailyText).textSize = defaultTextSize * magnification * optionMagnification
        val topDailyTextParams = findViewById<TextView>(R.id.topDailyText).layoutParams as RelativeLayout.LayoutParams
        // The text fills 70 percent of the box, 453 × 280 at 1080 px, with left, top and right
        // margins of 12, 10 and 12.5 percent of the box, giving 77, 40 and 81.
        topDailyTextParams.width = (topDailyTextRelativeLayoutParams.width * 0.7).toInt()
        topDailyTextParams.height = (topDailyTextRelativeLayoutParams.height * 0.7).toInt()
        topDailyTextParams.setMargins((topDailyTextRelativeLayoutParams.width * 0.12).toInt(), (topDailyTextRelativeLayoutParams.height * 0.1).toInt(), (topDailyTextRelativeLayoutParams.width * 0.125).toInt(), 0)

        findViewById<TextView>(R.id.topDailyShowNext).textSize = defaultTextSize * magnification * optionMagnification
        val topDailyShowNextParams = findViewById<TextView>(R.id.topDailyShowNext).layoutParams as RelativeLayout.LayoutParams
        // The right margin here is 10 percent of the box height, 40 at 1080 px, so it follows
        // height rather than width.
        topDailyShowNextParams.setMargins(0, 0, (topDailyTextRelativeLayoutParams.height * 0.1).toInt(), 0)

/*
*****************************************************
・ 公開予定
*****************************************************
**/
        val topFreeMenuContentsInfoDatas = getRealmManager().getContentsInfoQuery("WKT").contains("category", "完全無料").or().contains("category", "限定無料").findAll().sort("orderNum", Sort.ASCENDING)

        // Free menus from either free category, ordered by orderNum, feed both this notice and the
        // free basic list below; this loop keeps the itemcds of those not yet released, still in
        // orderNum order.
        val noticeMenus = arrayListOf<String>()
        for (contentsInfoParams in topFreeMenuContentsInfoDatas) {
            if (checkMenuReleased(contentsInfoParams)) continue
            noticeMenus.add(contentsInfoParams.itemcd)
        }

        // Converter object invoked like a function, turning a menu's contents info into the date
        // text placed before the "scheduled for release" label.
        val convertContentsInfoOpenedAtToReleaseDateString = ReleaseDateConverter(this)
        if(noticeMenus.size > 0) {
            // The last unreleased menu fills the first slot and the one before it the second, e.g.
            // unreleased [A, B, C] shows C then B; "<br>" and "<BR>" in names become line breaks.
            val noticeContentsInfo1 = getRealmManager().getContentsInfo("WKT", noticeMenus[noticeMenus.size - 1])
            findViewById<TextView>(R.id.noticeFreeMenu1Notice).text = convertContentsInfoOpenedAtToReleaseDateString(noticeContentsInfo1) + "公開予定"
            findViewById<TextView>(R.id.noticeFreeMenu1Text).text = noticeContentsInfo1.name.replace("<br>", "\n").replace("<BR>", "\n")

            if (noticeMenus.size > 1) {
                val noticeContentsInfo2 = getRealmManager().getContentsInfo("WKT", noticeMenus[noticeMenus.size - 2])
                findViewById<TextView>(R.id.noticeFreeMenu2Notice).text = convertContentsInfoOpenedAtToReleaseDateString(noticeContentsInfo2) + "公開予定"
                findViewById<TextView>(R.id.noticeFreeMenu2Text).text = noticeContentsInfo2.name.replace("<br>", "\n").replace("<BR>", "\n")
            } else {
                // Unfilled slots are removed from their parent, and with no unreleased menu the
                // whole notice section leaves the main layout.
                findViewById<LinearLayout>(R.id.noticeFreeMenuMenuBackgroundCenter).removeView(findViewById<RelativeLayout>(R.id.noticeFreeMenu2))
            }
        } else {
            findViewById<LinearLayout>(R.id.noticeFreeMenuMenuBackgroundCenter).removeView(findViewById<RelativeLayout>(R.id.noticeFreeMenu1))
            findViewById<LinearLayout>(R.id.noticeFreeMenuMenuBackgroundCenter).removeView(findViewById<RelativeLayout>(R.id.noticeFreeMenu2))
            findViewById<LinearLayout>(R.id.mainLinearLayout).removeView(findViewById<LinearLayout>(R.id.noticeFreeMenu))
        }

/*
*****************************************************
・ 無料基本占い
*****************************************************
**/

        val touchFreeBasicFortuneButton = TouchFreeBasicFortuneButton(this, profileDatas)
        // One TouchFreeBasicFortuneButton, built with the loaded profiles, is shared by both basic
        // fortune buttons through separate listener classes.
        findViewById<ImageView>(R.id.topFreeBasicFortuneButton1).setOnClickListener(FreeBasicFortuneClickListener1(touchFreeBasicFortuneButton))
        findViewById<ImageView>(R.id.topFreeBasicFortuneButton2).setOnClickListener(FreeBasicFortuneClickListener2(touchFreeBasicFortuneButton))

        // Skips the three menus shown elsewhere on this page, the tarot and see-through
        // recommendations, and any menu not yet released.
        loop@ for(contentsInfoParams in topFreeMenuContentsInfoDatas) {
            if (contentsInfoParams.itemcd == "JZ007000") continue@loop
            if (contentsInfoParams.itemcd == "JZ007100") continue@loop
            if (contentsInfoParams.itemcd == "JZ007200") continue@loop
            if(Prefix.tarotRecommendItemcds.contains(contentsInfoParams.itemcd)) continue@loop
            if(Prefix.seeThroughRecommendItemcd.contains(contentsInfoParams.itemcd)) continue@loop
            if(!checkMenuReleased(contentsInfoParams)) continue@loop

            // A menu counts as purchased when an appraisal history exists for its itemcd and the
            // last profile's id; with no profile it counts as not purchased. Every list below
            // repeats this rule.
            val isPurchase = if (profileDatas.size > 0) {
                getRealmManager().getAppraisalHistoryFound("WKT", contentsInfoParams.itemcd, profileDatas.last()!!.id)
            } else {
                false
            }

            val freeBasicFortuneButton = makeMenuTitle(getSpm(), this, getIdManager(), contentsInfoParams, Prefix.displaySize.x, true, isPurchase, false, 0, 0, MenuTitleClickAction(this, contentsInfoParams, profileDatas))
            findViewById<LinearLayout>(R.id.topFreeMenuList).addView(freeBasicFortuneButton)

            // childCount counts every child already in the list, so when it reaches five a
            // see-more button is appended and the loop stops, leaving at most five titles if the
            // list starts empty.
            if(findViewById<LinearLayout>(R.id.topFreeMenuList).childCount >= 5) {
                val button = createShowNextButton {
                    // Each see-more button writes its own category value just before
                    // MenuListActivity starts: "free", "additional", "special", one of the three
                    // premium names, or a category string.
                    getSpm().shownMenuListCategory = "free"
                    val menuListIntent = Intent(this, MenuListActivity::class.java)
                    presentNextActivity(this, menuListIntent, false, "right")
                }
                val layoutParams = LinearLayout.LayoutParams(convertDpToPixel(this, 120f), getWrapContent())
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                layoutParams.topMargin = convertDpToPixel(this, 5f)
                findViewById<LinearLayout>(R.id.topFreeMenuList).addView(button, layoutParams)
                break@loop
            }
        }
        
/*
*****************************************************
・ 新着メニュー
*****************************************************
**/
        loop@ for(contentsInfoParams in getRealmManager().getContentsInfo("WKT").sort("openedAt", Sort.DESCENDING)) {
            // All WKT menus, newest opening first. Each released menu adds two children, a date
            // line and a title, so stopping at 10 children shows five menus when the container
            // starts empty.
            if(!checkMenuReleased(contentsInfoParams)) continue@loop

            val isPurchase = if (profileDatas.size > 0) {
                getRealmManager().getAppraisalHistoryFound("WKT", contentsInfoParams.itemcd, profileDatas.last()!!.id)
            } else {
                false
            }

            val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            // Takes the first 19 characters of openedAt and replaces "T" with a space to match the
            // pattern; kk reads hours 1 to 24, and Calendar.MONTH is zero-based, hence the +1
            // below.
            val openedAtString = contentsInfoParams.openedAt.substring(0, 19).replace("T", " ")
            val openedAtFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
            val openedAtDate = openedAtFormat.parse(openedAtString)
            openedAtCalendar.time = openedAtDate
            val year = openedAtCalendar.get(Calendar.YEAR)
            val month = openedAtCalendar.get(Calendar.MONTH) + 1
            val day = openedAtCalendar.get(Calendar.DATE)

            val topNewMenuDateTextView = makeText(this, "${year}年${month}月${day}日公開【new】", 14f, Color.WHITE)
            val topNewMenuDateMargin = convertDpToPixel(this, 5f)
            val topNewMenuDateMarginLeft = convertDpToPixel(this, 20f)
            findViewById<LinearLayout>(R.id.topNewMenuBackgroundCenter).addView(topNewMenuDateTextView)
            (topNewMenuDateTextView.layoutParams as LinearLayout.LayoutParams).setMargins(topNewMenuDateMarginLeft, topNewMenuDateMargin, topNewMenuDateMargin, topNewMenuDateMargin)

            // Tapping a new-menu title calls sendPreResult with this menu's itemcd and the
            // profiles loaded near the top of onCreate.
            val newMenuTitle = makeMenuTitle(getSpm(), this, getIdManager(), contentsInfoParams, Prefix.displaySize.x, true, isPurchase, false, 0, 0, {
                sendPreResult(contentsInfoParams.itemcd, profileDatas)
            })
            findViewById<LinearLayout>(R.id.topNewMenuBackgroundCenter).addView(newMenuTitle)

            if(findViewById<LinearLayout>(R.id.topNewMenuBackgroundCenter).childCount >= 10) break@loop
        }

/*
*****************************************************
・ 悩み占い
*****************************************************
**/

        val osusumeContentsInfoDatas = getRealmManager().getContentsInfo("WKO")
        val isOsusumeRefreshed = false
        // This one list is filled by RefreshOnayamiButtons from the WKO contents and read by the
        // three buttons below; isOsusumeRefreshed is handed over as false.
        val randomMenus = arrayListOf<ContentsInfoParams>()
        // The buttons below read randomMenus when tapped, so they see its contents at that
        // moment. With fewer than three entries, the matching button throws.
        val refreshOnayamiButtons = RefreshOnayamiButtons(this, isOsusumeRefreshed, randomMenus, osusumeContentsInfoDatas)

        // Called once now so the list holds entries before any tap; the refresh button runs the
        // same object again through its listener.
        refreshOnayamiButtons()

        findViewById<Button>(R.id.topOnayamiRefleshButton).setOnClickListener(OnayamiButtonsClickListener(refreshOnayamiButtons))

        findViewById<Button>(R.id.topOnayamiButton1).setOnClickListener {
            sendPreResult(randomMenus[0].itemcd, profileDatas)
        }

        findViewById<Button>(R.id.topOnayamiButton2).setOnClickListener {
            sendPreResult(randomMenus[1].itemcd, profileDatas)
        }

        findViewById<Button>(R.id.topOnayamiButton3).setOnClickListener {
            sendPreResult(randomMenus[2].itemcd, profileDatas)
        }

/*
*****************************************************
・ 追加アップデート
*****************************************************
**/

        var additionalUpdateShownCount = 0
        // additionalUpdateShownCount counts titles added, while this counter counts how many of
        // them also received a sub-menu preview.
        var additionalUpdateSubMenuShownCount = 0
        // Menus flagged hot, newest opening first; free ones (price "0") and unreleased ones are
        // skipped in the loop.
        val additionalUpdateContentsInfoDatas = getRealmManager().getContentsInfoQuery("WKT").contains("flags", "hot").findAll().sort("openedAt", Sort.DESCENDING)
        // Sub-menu icons are square at 5 percent of screen width, 54 px on a 1080 px screen, and
        // are indented from the start edge by the same amount.
        val subMenuIconWidth = (Prefix.displaySize.x * 0.05).toInt()
        loop@ for(contentsInfoParams in additionalUpdateContentsInfoDatas) {
            if(contentsInfoParams!!.price == "0") continue@loop
            if(!checkMenuReleased(contentsInfoParams)) continue@loop

            val isPurchase = if (profileDatas.size > 0) {
                getRealmManager().getAppraisalHistoryFound("WKT", contentsInfoParams.itemcd, profileDatas.last()!!.id)
            } else {
                false
            }

            val additionalUpdateMenuTitle = makeMenuTitle(getSpm(), this, getIdManager(), contentsInfoParams, Prefix.displaySize.x, true, isPurchase, false, 0, 0, {
                sendPreResult(contentsInfoParams.itemcd, profileDatas)
            })
            findViewById<LinearLayout>(R.id.topAdditionalUpdateMenuBackgroundCenter).addView(additionalUpdateMenuTitle)

            additionalUpdateShownCount ++
            if(additionalUpdateShownCount >= 5) {
                // The fifth paid title gets a see-more button, with a 20 dp top margin, instead of
                // a preview, and the loop ends.
                val button = createShowNextButton {
                    getSpm().shownMenuListCategory = "additional"
                    val menuListIntent = Intent(this, MenuListActivity::class.java)
                    presentNextActivity(this, menuListIntent, false, "right")
                }
                val layoutParams = LinearLayout.LayoutParams(convertDpToPixel(this, 120f), getWrapContent())
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                layoutParams.topMargin = convertDpToPixel(this, 20f)
                findViewById<LinearLayout>(R.id.topAdditionalUpdateMenuBackgroundCenter).addView(button, layoutParams)
                break@loop
            }
            // Only the first two titles get a sub-menu preview; from the third on, the loop moves
            // straight to the next menu.
            if(additionalUpdateSubMenuShownCount > 1) continue@loop
            val preResultSubMenuDatas = getRealmManager().getPreResult(contentsInfoParams.itemcd)

            val allSubMenuTitleText = LinearLayout(this, null)
            allSubMenuTitleText.orientation = LinearLayout.VERTICAL

            for (subMenuIndex in 0 until preResultSubMenuDatas.size) {
                val preResultSubMenuParams = preResultSubMenuDatas[subMenuIndex]

                val subMenuTitleText = RelativeLayout(this, null)
                val subMenuTitleTextParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                val subMenuIcon = ImageView(this, null)
                subMenuIcon.adjustViewBounds = true
                subMenuIcon.scaleType = ImageView.ScaleType.FIT_XY
                subMenuIcon.setImageResource(R.drawable.top_additional_update_sub_menu_icon)
                subMenuIcon.id = getIdManager().getNewId()

                val subMenuIconParams = RelativeLayout.LayoutParams(subMenuIconWidth, subMenuIconWidth)
                subMenuIconParams.marginStart = subMenuIconWidth

                subMenuTitleText.addView(subMenuIcon, subMenuIconParams)

                // A sub-menu opening in the future shows "released in N days". An open one shows
                // nothing to contract members or for the first sub-menu; otherwise it says it is
                // viewable with a monthly membership.
                var subMenuOpenGuidanceText = ""
                val differenceDays = getSubMenuOpenedAtDifferenceDays(preResultSubMenuParams!!.openedAt)
                if(differenceDays > 0) {
                    subMenuOpenGuidanceText = "${differenceDays}日後公開"
                } else {
                    if(getSpm().contractDate != "") {
                        subMenuOpenGuidanceText = ""
                    } else if(subMenuIndex == 0) {
                        subMenuOpenGuidanceText = ""
                    } else {
                        subMenuOpenGuidanceText = "月額会員登録で閲覧可能"
                    }
                }

                val subMenuTitleTextView = makeText(this, preResultSubMenuParams.subMenuTitle.replace("<br>", "\n"), 14f, Color.WHITE)
                val subMenuTitleParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                // getBeforeId still returns the icon's id assigned above, so the title sits to the
                // right of the icon.
                subMenuTitleParams.addRule(RelativeLayout.RIGHT_OF, getIdManager().getBeforeId())
                subMenuTitleParams.bottomMargin = convertDpToPixel(this, 10f)
                // Guidance appears only on unpurchased menus. Its params read getBeforeId before
                // the guidance gets its own id, so it also sits right of the icon, and the title
                // is then placed below the guidance because that call comes after the new id.
                if(subMenuOpenGuidanceText != "" && !isPurchase) {
                    val subMenuOpenGuidanceTextView = makeText(this, subMenuOpenGuidanceText, 14f, Color.RED)
                    val subMenuOpenGuidanceTextParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    subMenuOpenGuidanceTextParams.addRule(RelativeLayout.RIGHT_OF, getIdManager().getBeforeId())
                    subMenuOpenGuidanceTextView.id = getIdManager().getNewId()
                    subMenuTitleText.addView(subMenuOpenGuidanceTextView, subMenuOpenGuidanceTextParams)
                    subMenuTitleParams.addRule(RelativeLayout.BELOW, getIdManager().getBeforeId())
                }
                subMenuTitleText.addView(subMenuTitleTextView, subMenuTitleParams)
                allSubMenuTitleText.addView(subMenuTitleText, subMenuTitleTextParams)
            }
            findViewById<LinearLayout>(R.id.topAdditionalUpdateMenuBackgroundCenter).addView(allSubMenuTitleText)
            additionalUpdateSubMenuShownCount ++
        }


/*
*****************************************************
・ あなたにおすすめのメニュー
*****************************************************
**/

        loop@ for(contentsInfoParams in getRealmManager().getContentsInfoQuery("WKT").contains("flags", "popular").findAll().sort("openedAt", Sort.DESCENDING)) {
            // Menus flagged popular, newest first, released only, capped at five titles plus a
            // see-more button in the same way as the free list.
            if(!checkMenuReleased(contentsInfoParams)) continue@loop

            val isPurchase = if (profileDatas.size > 0) {
                getRealmManager().getAppraisalHistoryFound("WKT", contentsInfoParams.itemcd, profileDatas.last()!!.id)
            } else {
                false
            }

            val specialMenuTitle = makeMenuTitle(getSpm(), this, getIdManager(), contentsInfoParams, Prefix.displaySize.x, true, isPurchase, false, 0, 0, {
                sendPreResult(contentsInfoParams.itemcd, profileDatas)
            })
            findViewById<LinearLayout>(R.id.topSpecialMenuBackgroundCenter).addView(specialMenuTitle)

            if(findViewById<LinearLayout>(R.id.topSpecialMenuBackgroundCenter).childCount >= 5) {
                val button = createShowNextButton {
                    getSpm().shownMenuListCategory = "special"
                    val menuListIntent = Intent(this, MenuListActivity::class.java)
                    presentNextActivity(this, menuListIntent, false, "right")
                }
                val layoutParams = LinearLayout.LayoutParams(convertDpToPixel(this, 120f), getWrapContent())
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                layoutParams.topMargin = convertDpToPixel(this, 20f)
                findViewById<LinearLayout>(R.id.topSpecialMenuBackgroundCenter).addView(button, layoutParams)
                break@loop
            }
        }

/*
*****************************************************
・ GIF Menu アニメーションアイコン
*****************************************************
**/
        val imageIndex = Random().nextInt(4)
        // A random index from 0 to 3 picks drawable top_recommend_animation1 to 4 and the matching
        // entries of both Prefix text arrays, which therefore need at least four entries;
        // TouchGifMenu receives the same index.
        Glide.with(this).load(resources.getIdentifier("top_recommend_animation" + (imageIndex + 1).toString(), "drawable", packageName)).into(findViewById<ImageView>(R.id.topGifMenuAnimationGif))

        val gifMenuClickListener = TouchGifMenu(this, imageIndex, profileDatas)

        findViewById<TextView>(R.id.topGitMenuRecommendWord1).paintFlags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.topGitMenuRecommendWord2).paintFlags = Paint.UNDERLINE_TEXT_FLAG

        findViewById<TextView>(R.id.topGitMenuRecommendWord1).text = Prefix.gifMenuFirstText[imageIndex]
        findViewById<TextView>(R.id.topGitMenuRecommendWord2).text = Prefix.gifMenuSecondText[imageIndex]

        findViewById<ImageView>(R.id.topGifMenuAnimationGif).setOnClickListener(TouchGifMenuClickListener(gifMenuClickListener))

        findViewById<TextView>(R.id.topGitMenuRecommendWord1).setOnClickListener(TouchGifMenuClickListener2(gifMenuClickListener))

        findViewById<TextView>(R.id.topGitMenuRecommendWord2).setOnClickListener(TouchGifMenuClickListener3(gifMenuClickListener))

/*
*****************************************************
・ WKT　TopTarot
*****************************************************
**/

        findViewById<Button>(R.id.seeThroughSelectedMenu).setOnClickListener(SeeThroughMenuClickListener(this))

        // Raised above its siblings within the same parent so it draws on top of them.
        findViewById<RelativeLayout>(R.id.topSeeThroughAnimationArea).bringToFront()

        findViewById<Button>(R.id.topTarotSelectedMenu).setOnClickListener(TarotMenuClickListener(this))

/*
*****************************************************
・ ランキングメニュー
*****************************************************
**/

        for(contentsInfoParams in getRealmManager().getContentsInfoQuery("WKT").contains("flags", "bri").findAll().sort("orderNum", Sort.ASCENDING)) {

            // Every released-or-not menu flagged bri is listed with no cap. The icon number is the
            // child count plus one, giving top_ranking_icon1, top_ranking_icon2 and so on in
            // orderNum order, through a different makeMenuTitle overload.
            val menuNumber = findViewById<LinearLayout>(R.id.topRankingMenuBackgroundCenter).childCount + 1
            val iconName = "top_ranking_icon" + menuNumber

            val rankingButton = makeMenuTitle(this, getIdManager(), contentsInfoParams, Prefix.displaySize.x, iconName, {
                sendPreResult(contentsInfoParams.itemcd, profileDatas)
            })
            findViewById<LinearLayout>(R.id.topRankingMenuBackgroundCenter).addView(rankingButton)
        }

/*
*****************************************************
・ プレミアムメニュー
*****************************************************
**/
        findViewById<RelativeLayout>(R.id.LifeLayout).visibility = View.GONE
        // Love starts selected and visible. Each tab button selects itself, deselects the other
        // two and shows only its own layout.
        findViewById<RelativeLayout>(R.id.MarriageLayout).visibility = View.GONE
        findViewById<ImageView>(R.id.LoveButton).isSelected = true
        findViewById<ImageView>(R.id.LoveButton).setOnClickListener({
            findViewById<ImageView>(R.id.LoveButton).isSelected = true
            findViewById<ImageView>(R.id.LifeButton).isSelected = false
            findViewById<ImageView>(R.id.MarriageButton).isSelected = false
            findViewById<RelativeLayout>(R.id.LoveLayout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.LifeLayout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.MarriageLayout).visibility = View.GONE
        })
        findViewById<ImageView>(R.id.LifeButton).setOnClickListener({
            findViewById<ImageView>(R.id.LifeButton).isSelected = true
            findViewById<ImageView>(R.id.LoveButton).isSelected = false
            findViewById<ImageView>(R.id.MarriageButton).isSelected = false
            findViewById<RelativeLayout>(R.id.LifeLayout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.LoveLayout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.MarriageLayout).visibility = View.GONE
        })
        findViewById<ImageView>(R.id.MarriageButton).setOnClickListener({
            findViewById<ImageView>(R.id.MarriageButton).isSelected = true
            findViewById<ImageView>(R.id.LoveButton).isSelected = false
            findViewById<ImageView>(R.id.LifeButton).isSelected = false
            findViewById<RelativeLayout>(R.id.MarriageLayout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.LoveLayout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.LifeLayout).visibility = View.GONE
        })

        // Realm contains is a substring match on category, so a menu whose category names words
        // from more than one group appears in each matching tab.
        val premiumLoveContentsInfoDatas = getRealmManager().getContentsInfoQuery("WKT").contains("category", "不倫").or().contains("category", "恋愛").or().contains("category", "復縁").or().contains("category", "片想い").or().contains("category", "2人の宿縁").or().contains("category", "官能").or().contains("category", "恋の行方").or().contains("category", "苦しい恋").or().contains("category", "あの人の気持ち").findAll().sort("orderNum", Sort.ASCENDING)
        val premiumMarriageContentsInfoDatas = getRealmManager().getContentsInfoQuery("WKT").contains("category", "結婚").or().contains("category", "出会い").findAll().sort("orderNum", Sort.ASCENDING)
        val premiumLifeContentsInfoDatas = getRealmManager().getContentsInfoQuery("WKT").contains("category", "仕事").or().contains("category", "人生").or().contains("category", "金運").findAll().sort("orderNum", Sort.ASCENDING)

        // The two lists share indexes, 0 love, 1 marriage and 2 life, matching the when in the
        // see-more action below.
        val premiumContentsInfoDatas = listOf(premiumLoveContentsInfoDatas, premiumMarriageContentsInfoDatas, premiumLifeContentsInfoDatas)
        val premiumParentViews = listOf(findViewById<LinearLayout>(R.id.topPremiumMenuLove), findViewById<LinearLayout>(R.id.topPremiumMenuMarriage), findViewById<LinearLayout>(R.id.topPremiumMenuLife))
        for(premiumContentsInfoIndex in 0 until premiumContentsInfoDatas.size) {
            loop@ for(contentsInfoParams in premiumContentsInfoDatas[premiumContentsInfoIndex]) {
                // Only non-WKO menus flagged recommend and already released are shown in the
                // premium tabs.
                if (contentsInfoParams!!.appCode == "WKO") continue@loop
                if (!contentsInfoParams.flags.contains("recommend")) continue@loop
                if (!checkMenuReleased(contentsInfoParams)) continue@loop

                val isPurchase = if (profileDatas.size > 0) {
                    getRealmManager().getAppraisalHistoryFound("WKT", contentsInfoParams.itemcd, profileDatas.last()!!.id)
                } else {
                    false
                }

                val premiumMenuTitle = makeMenuTitle(getSpm(), this, getIdManager(), contentsInfoParams, Prefix.displaySize.x, true, isPurchase, false, 0, 0, {
                    sendPreResult(contentsInfoParams.itemcd, profileDatas)
                })
                premiumParentViews[premiumContentsInfoIndex].addView(premiumMenuTitle)

                // The button appears once a tab holds more than five children, i.e. after its
                // sixth title when the tab starts empty, then that tab's loop stops.
                if(premiumParentViews[premiumContentsInfoIndex].childCount > 5) {
                    // The current tab index is copied for the click lambda, which maps it to
                    // "love", "marriage" or "life".
                    val premiumCategory = premiumContentsInfoIndex
                    val button = createShowNextButton {
                        getSpm().shownMenuListCategory = when(premiumCategory) {
                            0 -> "love"
                            1 -> "marriage"
                            else -> "life"
                        }
                        val menuListIntent = Intent(this, MenuListActivity::class.java)
                        presentNextActivity(this, menuListIntent, false, "right")
                    }
                    val layoutParams = LinearLayout.LayoutParams(convertDpToPixel(this, 120f), getWrapContent())
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                    layoutParams.topMargin = convertDpToPixel(this, 10f)
                    layoutParams.bottomMargin = convertDpToPixel(this, 20f)
                    premiumParentViews[premiumContentsInfoIndex].addView(button, layoutParams)
                    break@loop
                }
            }
        }

/*
*****************************************************
・ 占いカテゴリ一覧
*****************************************************
**/

        for(categoryIndex in 0 until menuCategories.size) {

            // All categories share one RelativeLayout: each view is placed BELOW the id
            // getBeforeId returns, so each view must get its new id before the next view is built.
            val category = menuCategories[categoryIndex]
            val categoryContentsInfoDatas = getRealmManager().getContentsInfoQuery("WKT").contains("category", category).findAll().sort("openedAt", Sort.ASCENDING)

            // The title anchors below the last view of the previous category, whether that is its
            // see-more button, last menu or title; the first category's anchor depends on ids
            // handed out earlier in onCreate.
            val categoryImageTitle = makeImage(this, "top_tab_category_title" + categoryIndex, Point(Prefix.displaySize.x, RelativeLayout.LayoutParams.WRAP_CONTENT), getIdManager().getBeforeId(), RelativeLayout.BELOW)
            categoryImageTitle.id = getIdManager().getNewId()
            // Records the title's id immediately after it was assigned, one entry per category.
            categoryTitleViewTags.add(getIdManager().getBeforeId())

            findViewById<RelativeLayout>(R.id.topCategoryMenuList).addView(categoryImageTitle)

            var categoryMenuCount = 0
            for (contentsInfoParams in categoryContentsInfoDatas) {

                if(!checkMenuReleased(contentsInfoParams)) continue

                val isPurchase = if (profileDatas.size > 0) {
                    getRealmManager().getAppraisalHistoryFound("WKT", contentsInfoParams.itemcd, profileDatas.last()!!.id)
                } else {
                    false
                }

                // This title is built for a RelativeLayout and anchored BELOW the previous id,
                // then given its own id so the next view can anchor to it.
                val categoryMenuButton = makeMenuTitle(getSpm(), this, getIdManager(), contentsInfoParams, Prefix.displaySize.x, false, isPurchase, false, getIdManager().getBeforeId(), RelativeLayout.BELOW, {
                    sendPreResult(contentsInfoParams.itemcd, profileDatas)
                })
                categoryMenuButton.id = getIdManager().getNewId()

                val categoryMenuButtonParams = categoryMenuButton.layoutParams as RelativeLayout.LayoutParams
                // Changes the params makeMenuTitle set, adding 10 dp above each menu.
                categoryMenuButtonParams.topMargin = convertDpToPixel(this, 10f)

                findViewById<RelativeLayout>(R.id.topCategoryMenuList).addView(categoryMenuButton)

                // After the fifth released menu, a see-more button goes below it and the category
                // ends; categories with fewer released menus get no button.
                categoryMenuCount ++
                if (categoryMenuCount < 5) continue

                val menuCategory = category
                val button = createShowNextButton {
                    getSpm().shownMenuListCategory = menuCategory
                    val menuListIntent = Intent(this, MenuListActivity::class.java)
                    presentNextActivity(this, menuListIntent, false, "right")
                }

                val layoutParams = RelativeLayout.LayoutParams(convertDpToPixel(this, 120f), getWrapContent())
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                layoutParams.addRule(RelativeLayout.BELOW, getIdManager().getBeforeId())
                layoutParams.topMargin = convertDpToPixel(this, 10f)
                layoutParams.bottomMargin = convertDpToPixel(this, 20f)

                button.id = getIdManager().getNewId()

                findViewById<RelativeLayout>(R.id.topCategoryMenuList).addView(button, layoutParams)
                break
            }
        }

/*
*****************************************************
・ 広告表示webview
*****************************************************
**/

        if(getSpm().showAdFlag == "1") {
            // Reached only when showAdFlag is exactly "1"; the else branch removes both WebViews
            // from the main layout instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById<WebView>(R.id.advertising1).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                findViewById<WebView>(R.id.advertising2).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            findViewById<WebView>(R.id.advertising1).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.advertising2).settings.javaScriptEnabled = true

            val advertisingViewParams1 = findViewById<WebView>(R.id.advertising1).layoutParams as LinearLayout.LayoutParams
            val advertisingViewParams2 = findViewById<WebView>(R.id.advertising2).layoutParams as LinearLayout.LayoutParams
            advertisingViewParams1.width = getMatchParent()
            // Width fills the parent and height is the y of calculationWebViewFitIncreaseWidth for
            // a 640 × 96 base at factor 1; the params are set back on each view.
            advertisingViewParams1.height = calculationWebViewFitIncreaseWidth(this, 1f, Point(640, 96)).y
            findViewById<WebView>(R.id.advertising1).layoutParams = advertisingViewParams1

            advertisingViewParams2.width = getMatchParent()
            advertisingViewParams2.height = calculationWebViewFitIncreaseWidth(this, 1f, Point(640, 96)).y
            findViewById<WebView>(R.id.advertising2).layoutParams = advertisingViewParams2

            findViewById<WebView>(R.id.advertising1).loadUrl(Prefix.advertisingUrl(1))
            findViewById<WebView>(R.id.advertising2).loadUrl(Prefix.advertisingUrl(2))
        } else {
            findViewById<LinearLayout>(R.id.mainLinearLayout).removeView(findViewById<WebView>(R.id.advertising1))
            findViewById<LinearLayout>(R.id.mainLinearLayout).removeView(findViewById<WebView>(R.id.advertising2))
        }

/*
*****************************************************
・ WKT　TopSeeThrough
*****************************************************
**/

        findViewById<ImageView>(R.id.top_see_through_light).alpha = 0.0F
        // The see-through overlay images start fully transparent, then TopSeeThroughAnimation is
        // invoked once with the not-selected flag and the profiles.
        findViewById<ImageView>(R.id.top_see_through_hand).alpha = 0.0F
        findViewById<ImageView>(R.id.top_see_through_matrix40).alpha = 0.0F
        findViewById<ImageView>(R.id.top_see_through_matrix).alpha = 0.0F
        findViewById<ImageView>(R.id.top_see_through_light2).alpha = 0.0F

        val isSeeThroughSelectedAnimation = false
        val topSeeThroughAnimation = TopSeeThroughAnimation(this, isSeeThroughSelectedAnimation, profileDatas)
        topSeeThroughAnimation()


/*
*****************************************************
・ WKT　TopTarot
*****************************************************
**/

        findViewById<ImageView>(R.id.top_tarot_light).alpha = 0.0F
        // The tarot overlay images likewise start transparent before its animation object is
        // invoked once.
        findViewById<ImageView>(R.id.top_tarot_matrix2).alpha = 0.0F

        val isTarotSelectedAnimation = false
        val topTarotAnimation = TopTarotAnimation(this, isTarotSelectedAnimation, profileDatas)
        topTarotAnimation()

    }

    /**
     * Refreshes the contract description each time the activity resumes, not only when it is
     * created.
     */
    override fun onResume() {
        super.onResume()

        findViewById<TextView>(R.id.navigationContractDescription).text = CommonMethods.getMonthlyContractDateToString(getSpm())
    }

    /**
     * Each time the screen becomes visible: release count first, then the review prompt, then the
     * app info save.
     */
    override fun onStart() {
        super.onStart()
        checkReleasedItemcds()
        checkReviewRequest()
        checkNewAppInfoGenerator()
    }

    /**
     * Reads the stored version before saving new app info and hands it to NewAppInfoSavedProcess;
     * NoOpAction fills the other callback.
     */
    private fun checkNewAppInfoGenerator() {
        val oldNewAppInfoGeneratorParams = getRealmManager().getNewAppInfoGenerator()
        val oldVersion = oldNewAppInfoGeneratorParams.version

        CommonMethods.saveNewAppInfoGenerator(getRealmManager(), NewAppInfoSavedProcess(this, oldVersion), NoOpAction)
    }

    private fun checkReviewRequest () {
        // Shows only when activationCount is exactly 10 and no answer is recorded. Both buttons
        // set activationCountReviewd, so after either choice it never shows again, and at any
        // other count it does not show.
        if(getSpm().activationCount == 10 && !getSpm().activationCountReviewd) {
            showAlertDialog(this, "レビューのお願い", "いつもご利用いただき誠にありがとうございます。\n"
                    + "よろしければレビューにご協力いただけないでしょうか。\n先生の励みになりますので是非よろしくお願いいたします。", "レビューする", "後にする",
            {
                getSpm().activationCountReviewd = true
                // Opens the app's store listing through an ACTION_VIEW market URI.
                val uri = Uri.parse("market://details?id=jp.co.jalralio.getsugakuwakita")
                val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
                startActivity(myAppLinkToMarket)
            },
            {
                getSpm().activationCountReviewd = true
            })
        }
    }

    /**
     * Saves the pre-result for itemcd under WKT and passes the outcome to SendResultSuccess or
     * SendResultFailure, which receive this activity and the arguments. The bar stays visible when
     * this returns; nothing here hides it again.
     */
    internal fun sendResult(itemcd: String, profileDatas: RealmResults<ProfileParams>, beforeViewName: String) {
        // 送信中はクールタイムとして送信できなくする
        if (findViewById<ProgressBar>(R.id.progressBar).visibility == View.VISIBLE) return
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        CommonMethods.savePreResult(getRealmManager(), getSpm(), "WKT", itemcd, SendResultSuccess(this, itemcd, profileDatas, beforeViewName), SendResultFailure(this))
    }

    /**
     * Counts WKT menus whose opening is before now and now before their closing, then compares
     * that count with the one stored last time.
     */
    private fun checkReleasedItemcds() {
        var releasedItemcds = 0
        for(contentsInfoParams in getRealmManager().getContentsInfo("WKT"))
        {
            val todayCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            val closedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)

            // Both timestamps are cut to 19 characters with "T" replaced so they parse with one
            // pattern, and all calendars use Tokyo time.
            val openedAtString = contentsInfoParams.openedAt.substring(0, 19).replace("T", " ")
            val closedAtString = contentsInfoParams.closedAt.substring(0, 19).replace("T", " ")

            val openedAtFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
            val closedAtFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)

            val openedAtDate = openedAtFormat.parse(openedAtString)
            val closedAtDate = closedAtFormat.parse(closedAtString)

            val todayDate = Date()
            todayCalendar.time = todayDate
            openedAtCalendar.time = openedAtDate
            closedAtCalendar.time = closedAtDate

            // 公開年が1000年台の場合は、下3桁をインストール日からの経過日数として扱う
            val openedAtYear = openedAtCalendar.get(Calendar.YEAR)
            // Integer division selects years 1000 to 1999; e.g. year 1007 moves the opening to 7
            // days after the stored installDate, keeping its time of day.
            if (openedAtYear / 1000 == 1) {
                val afterInstallDay = openedAtYear % 1000

                val afterInstallDate = getSpm().installDate
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
                val registeredDate = simpleDateFormat.parse(afterInstallDate)
                val afterInstallCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                afterInstallCalendar.time = registeredDate
                afterInstallCalendar.add(Calendar.DAY_OF_MONTH, afterInstallDay)

                val afterInstallOpenedAtDate = afterInstallCalendar.time
                openedAtCalendar.time = afterInstallOpenedAtDate
            }

            // Both comparisons are strict, so a menu whose opening or closing equals the current
            // instant is not counted.
            if(openedAtCalendar.time.before(todayCalendar.time) && todayCalendar.time.before(closedAtCalendar.time)){
                releasedItemcds ++
            }
        }

        // A dialog appears only when the count rose and a previous count was stored; 0 means none
        // was, so the first run just records it. E.g. stored 12 and now 15 announces 3 new menus;
        // a drop is stored silently.
        if(getSpm().oldReleasedItemcds < releasedItemcds && getSpm().oldReleasedItemcds != 0) {
            val newReleaseItemcds = releasedItemcds - getSpm().oldReleasedItemcds
            showAlertDialog(this, "お知らせ", "新しく" + newReleaseItemcds.toString() + "メニューが公開されました。", "OK", NoOpAction)

            getSpm().oldReleasedItemcds  = releasedItemcds

        } else {
            getSpm().oldReleasedItemcds  = releasedItemcds
        }
    }

    /**
     * Builds the see-more button with white text, the shared background shape and 10 dp padding on
     * all sides; touchProcess runs through TouchGifMenuClickListener.
     */
    private fun createShowNextButton(touchProcess: () -> Unit): Button {
        val button = Button(this, null)
        button.setText("続きを見る")
        button.setTextColor(Color.WHITE)
        button.setBackgroundResource(R.drawable.button_background_shape)
        val padding = convertDpToPixel(this, 10f)
        button.setPadding(padding, padding, padding, padding)
        button.setOnClickListener(TouchGifMenuClickListener(touchProcess))
        return button
    }

    /**
     * After the default back handling, LaunchActivity is started with the "right" direction.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val launchIntent = Intent(this, LaunchActivity::class.java)
        presentNextActivity(this, launchIntent, false, "right" )
    }

}
