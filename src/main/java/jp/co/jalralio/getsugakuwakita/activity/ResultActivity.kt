/*
 * Builds the fortune result screen for the menu stored in realmManager.selectedData. It shows the
 * chosen profile, motif images picked by itemcd, sub-menu rows with release guidance, recommended
 * menus, an icon ad and an optional footer web ad. selectedDataParams is loaded once at the start
 * of onCreate. The ProgressBar doubles as a busy flag for the buy and recommend clicks.
 * billingManager.initialize registers the purchase callbacks before any buy click can call
 * startPurchase. A successful purchase records an appraisal history row and opens a fresh
 * ResultActivity in place of this one.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import io.realm.RealmResults

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.commons.CommonMethods
import jp.co.jalralio.getsugakuwakita.make.classes.loadImage
import jp.co.jalralio.getsugakuwakita.make.classes.calculationWebViewFitIncreaseWidth
import jp.co.jalralio.getsugakuwakita.make.classes.makeIconAd
import jp.co.jalralio.getsugakuwakita.make.classes.makeMenuTitle
import jp.co.jalralio.getsugakuwakita.make.classes.makeSubMenu
import jp.co.jalralio.getsugakuwakita.model.realm.ResultSubMenuParams
import jp.co.jalralio.getsugakuwakita.model.realm.ResultImageParams
import jp.co.jalralio.getsugakuwakita.model.realm.PreResultParams
import jp.co.jalralio.getsugakuwakita.model.realm.SelectedDataParams

/**
 * All screen building happens in onCreate. The back button and onBackPressed share the same
 * routing on beforeViewName.
 */
class ResultActivity : CustomActivity() {
  /**
   * Set at the top of onCreate and read only there, so touching it earlier throws for an
   * uninitialized lateinit. Click handlers re-read realmManager.selectedData instead, because
   * saveSelectedData may have changed it since.
   */
  private lateinit var selectedDataParams: SelectedDataParams

  //************************************************************************************************
  // onCreate
  //************************************************************************************************
  @SuppressLint("SetTextI18n")
  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The layout must be inflated before any findViewById below, or every lookup returns null.
    setContentView(R.layout.activity_result)
    // Every click handler here does nothing while this bar is visible, and only the callbacks hide
    // it again, so it also blocks repeated taps.
    val bar = findViewById<ProgressBar>(R.id.progressBar)
    // 初期設定
    initialize(bar)
    // 選択された占いメニューのデータを読み込む
    selectedDataParams = realmManager.selectedData
    // itemcd and appCode are captured as vals, so a later buy click uses the values from when the
    // screen was created, even after the selected data is overwritten.
    val itemcd = selectedDataParams.itemcd
    val appCode = selectedDataParams.appCode
    // A trial view is passed to makeSubMenu, suppresses the recommended sub-menu samples and
    // enables the footer ad path.
    val isTrial = selectedDataParams.beforeViewName.contains("Partly")
    // 選択された占いメニュータイトルのデータを読み込む
    val contentsInfoParams = realmManager.getContentsInfo(
      selectedDataParams.appCode, selectedDataParams.itemcd)
    // 占いメニュータイトル
    val menuTitle1 = makeMenuTitle(spm, this, idManager, contentsInfoParams,
      Prefix.displaySize.x, true, true, true, 0, 0) {}
    val titleRelativeLayout = findViewById<RelativeLayout>(R.id.titleRelativeLayout)
    // The title built with an empty click lambda goes into the fixed title area above the
    // scrolling content.
    titleRelativeLayout.addView(menuTitle1)
    // プロフィールのデータを読み込む
    var profileParams = realmManager.lastProfile
    // An index above -1 picks the profile tied to that appraisal history entry. The buy and
    // recommend clicks save -1, which keeps the latest profile.
    if (selectedDataParams.selectedAppraisalHistoryIndexNumber > -1) {
      val appraisalHistoryParams = realmManager.getAppraisalHistory(
        selectedDataParams.selectedAppraisalHistoryIndexNumber)
      // The !! throws NullPointerException when no profile matches the history entry's profileId.
      profileParams = realmManager.getProfile(appraisalHistoryParams.profileId) !!
    }
    val fullNameView = findViewById<TextView>(R.id.fullName)
    fullNameView.text = profileParams.fullName
    val birthdayView = findViewById<TextView>(R.id.birthday)
    // The birthday must be at least eight characters laid out as year, month and day digits, e.g.
    // "19900105" becomes "1990年01月05日". Anything shorter throws StringIndexOutOfBoundsException,
    // and leading zeros are kept as stored.
    val birthdayYear = profileParams.birthday.substring(0, 4)
    val birthdayMonth = profileParams.birthday.substring(4, 6)
    val birthdayDay = profileParams.birthday.substring(6, 8)
    birthdayView.text = "${birthdayYear}年${birthdayMonth}月${birthdayDay}日"
    val birthtimeView = findViewById<TextView>(R.id.birthtime)
    val birthtimeText: CharSequence
    // When the birth time is unknown, the birthtime string is never read, so it may be empty.
    if (profileParams.birthtimeUnknown) {
      birthtimeText = "不明"
    } else {
      // The birth time is read as four characters, hour then minute, e.g. "0930" becomes "09時30分".
      val birthtimeHour = profileParams.birthtime.substring(0, 2)
      val birthtimeMinute = profileParams.birthtime.substring(2, 4)
      birthtimeText = "${birthtimeHour}時${birthtimeMinute}分"
    }
    birthtimeView.text = birthtimeText
    val fromPrefView = findViewById<TextView>(R.id.fromPref)
    // fromPref is a numeric string used as an index into Prefix.fromPrefList. A non-numeric value
    // throws NumberFormatException, and an index outside the list throws as well.
    fromPrefView.text = Prefix.fromPrefList[profileParams.fromPref.toInt()]
    val genderView = findViewById<TextView>(R.id.gender)
    genderView.text = profileParams.gender
    // The target fields are filled only when CommonMethods.isInputtedTargetProfile accepts the
    // profile. Otherwise every target view is set to empty text, and the same date and time
    // formats apply.
    if (CommonMethods.isInputtedTargetProfile(profileParams)) {
      val targetFullNameView = findViewById<TextView>(R.id.targetFullName)
      targetFullNameView.text = profileParams.targetFullName
      val targetBirthdayView = findViewById<TextView>(R.id.targetBirthday)
      val targetYear = profileParams.targetBirthday.substring(0, 4)
      val targetMonth = profileParams.targetBirthday.substring(4, 6)
      val targetDay = profileParams.targetBirthday.substring(6, 8)
      targetBirthdayView.text = "${targetYear}年${targetMonth}月${targetDay}日"
      val targetBirthtimeView = findViewById<TextView>(R.id.targetBirthtime)
      val targetBirthtimeText: CharSequence
      if (profileParams.targetBirthtimeUnknown) {
        targetBirthtimeText = "不明"
      } else {
        val targetHour = profileParams.targetBirthtime.substring(0, 2)
        val targetMinute = profileParams.targetBirthtime.substring(2, 4)
        targetBirthtimeText = "${targetHour}時${targetMinute}分"
      }
      targetBirthtimeView.text = targetBirthtimeText
      val targetFromPrefView = findViewById<TextView>(R.id.targetFromPref)
      targetFromPrefView.text = Prefix.fromPrefList[profileParams.targetFromPref.toInt()]
      val targetGenderView = findViewById<TextView>(R.id.targetGender)
      targetGenderView.text = profileParams.targetGender
    } else {
      findViewById<TextView>(R.id.targetFullName).text = ""
      findViewById<TextView>(R.id.targetBirthday).text = ""
      findViewById<TextView>(R.id.targetBirthtime).text = ""
      findViewById<TextView>(R.id.targetFromPref).text = ""
      findViewById<TextView>(R.id.targetGender).text = ""
    }
    // 占いメニューのモチーフデータを読み込む
    val resultImageDatas: RealmResults<ResultImageParams> = realmManager.getResultImage(
      selectedDataParams.itemcd)
    // モチーフを定義
    if (resultImageDatas.size > 0) {
      // 複数人特別対応
      if (contentsInfoParams.itemcd == "JZ009200") {
        // Branch order matters: the fixed itemcd checks run before the person check, so these
        // menus never fall into the generic branches. This card branch needs getResultSubMenu to
        // return at least one row. Its image name is the cardId plus an offset, e.g. cardId "7"
        // gives "res_type30_107".
        val resultSubmenuParams = realmManager.getResultSubMenu(contentsInfoParams.itemcd).first() !!
        val cardId = resultSubmenuParams.cardId
        val motif1View = findViewById<ImageView>(R.id.motif1_1)
        loadImage(this, motif1View, "res_type30_" + (cardId.toInt() + 100).toString())
        // Only the motif1_1 image and motif title 3 stay visible. The target profile block is
        // removed because this menu shows one profile.
        findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE
        val profileTargetRelativeLayout = findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout)
        profileTargetRelativeLayout.removeView(
          findViewById<LinearLayout>(R.id.profileTargetLinearLayout))
      } else if (contentsInfoParams.itemcd == "JZ009300") {
        val resultSubmenuParams = realmManager.getResultSubMenu(contentsInfoParams.itemcd).first() !!
        val cardId = resultSubmenuParams.cardId
        val motif1View = findViewById<ImageView>(R.id.motif1_1)
        // Same as the branch above with an offset of 200, e.g. cardId "7" gives "res_type30_207".
        loadImage(this, motif1View, "res_type30_" + (cardId.toInt() + 200).toString())
        findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE
        val profileTargetRelativeLayout = findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout)
        profileTargetRelativeLayout.removeView(
          findViewById<LinearLayout>(R.id.profileTargetLinearLayout))
      } else if (contentsInfoParams.itemcd == "JZ009400") {
        val resultSubmenuParams = realmManager.getResultSubMenu(contentsInfoParams.itemcd).first() !!
        val cardId = resultSubmenuParams.cardId
        val motif1View = findViewById<ImageView>(R.id.motif1_1)
        // Same again with an offset of 300, e.g. cardId "7" gives "res_type30_307".
        loadImage(this, motif1View, "res_type30_" + (cardId.toInt() + 300).toString())
        findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE
        val profileTargetRelativeLayout = findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout)
        profileTargetRelativeLayout.removeView(
          findViewById<LinearLayout>(R.id.profileTargetLinearLayout))
      } else if (contentsInfoParams.itemcd == "JZ009500") {
        // The JZ0095 to JZ0097 branches draw into motif2_1 with type40 names, hide titles 1 to 3
        // and keep the target profile block.
        val resultSubmenuParams = realmManager.getResultSubMenu(contentsInfoParams.itemcd).first() !!
        val cardId = resultSubmenuParams.cardId
        val motif2View = findViewById<ImageView>(R.id.motif2_1)
        // For example, cardId "4" gives "res_type40_104", and the next two branches give 204 and
        // 304.
        loadImage(this, motif2View, "res_type40_" + (cardId.toInt() + 100).toString())
        findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE
      } else if (contentsInfoParams.itemcd == "JZ009600") {
        val resultSubmenuParams = realmManager.getResultSubMenu(contentsInfoParams.itemcd).first() !!
        val cardId = resultSubmenuParams.cardId
        val motif2View = findViewById<ImageView>(R.id.motif2_1)
        loadImage(this, motif2View, "res_type40_" + (cardId.toInt() + 200).toString())
        findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE
      } else if (contentsInfoParams.itemcd == "JZ009700") {
        val resultSubmenuParams = realmManager.getResultSubMenu(contentsInfoParams.itemcd).first() !!
        val cardId = resultSubmenuParams.cardId
        val motif2View = findViewById<ImageView>(R.id.motif2_1)
        loadImage(this, motif2View, "res_type40_" + (cardId.toInt() + 300).toString())
        findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_2).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE
      } else if (contentsInfoParams.itemcd == "JZ007000") {
        // No motif image is loaded for this menu, and both profile blocks are removed.
        val profileMeRelativeLayout = findViewById<RelativeLayout>(R.id.profileMeRelativeLayout)
        profileMeRelativeLayout.removeView(findViewById<LinearLayout>(R.id.profileMeLinearLayout))
        val profileTargetRelativeLayout = findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout)
        profileTargetRelativeLayout.removeView(
          findViewById<LinearLayout>(R.id.profileTargetLinearLayout))
      } else if (contentsInfoParams.itemcd == "JZ007100") {
        // motifDataMe must hold two integers joined by "_", e.g. "3_12" loads "res_type10_103" and
        // "res_type10_212". A value without "_" throws on index 1, and a non-integer part throws
        // NumberFormatException.
        val motifDataMe = resultImageDatas[0] !!.motifDataMe.split("_")
        val motifDataMe1 = motifDataMe[0]
        val motifDataMe2 = motifDataMe[1]
        val motif1View = findViewById<ImageView>(R.id.motif1_1)
        loadImage(this, motif1View, "res_type10_" + (motifDataMe1.toInt() + 100).toString())
        val motif1View2 = findViewById<ImageView>(R.id.motif1_2)
        loadImage(this, motif1View2, "res_type10_" + (motifDataMe2.toInt() + 200).toString())
        findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE
        val profileTargetRelativeLayout = findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout)
        profileTargetRelativeLayout.removeView(
          findViewById<LinearLayout>(R.id.profileTargetLinearLayout))
      } else if (contentsInfoParams.itemcd == "JZ007200") {
        // This branch uses only the other person's motifs, keeps both profile blocks and leaves
        // only title 2 visible. For example, "5_1" loads "res_type20_105" and "res_type20_201".
        val motifDataYou = resultImageDatas[0] !!.motifDataYou.split("_")
        val motifDataYou1 = motifDataYou[0]
        val motifDataYou2 = motifDataYou[1]
        val motif2View = findViewById<ImageView>(R.id.motif2_1)
        loadImage(this, motif2View, "res_type20_" + (motifDataYou1.toInt() + 100).toString())
        val motif2View2 = findViewById<ImageView>(R.id.motif2_2)
        loadImage(this, motif2View2, "res_type20_" + (motifDataYou2.toInt() + 200).toString())
        findViewById<ImageView>(R.id.motif_title_1).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE
      } else if (contentsInfoParams.person == "1") {
        // Single-person menus get the same handling as JZ007100: the first person's two motifs
        // only, with the target profile block removed.
        val motifDataMe = resultImageDatas[0] !!.motifDataMe.split("_")
        val motifDataMe1 = motifDataMe[0]
        val motifDataMe2 = motifDataMe[1]
        val motif1View = findViewById<ImageView>(R.id.motif1_1)
        loadImage(this, motif1View, "res_type10_" + (motifDataMe1.toInt() + 100).toString())
        val motif1View2 = findViewById<ImageView>(R.id.motif1_2)
        loadImage(this, motif1View2, "res_type10_" + (motifDataMe2.toInt() + 200).toString())
        findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE
        val profileTargetRelativeLayout = findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout)
        profileTargetRelativeLayout.removeView(
          findViewById<LinearLayout>(R.id.profileTargetLinearLayout))
      } else {
        // Every other menu shows both people's motif pairs from the first image row, following the
        // same "a_b" rule and offsets, and hides titles 3 and 4.
        val motifDataMe = resultImageDatas[0] !!.motifDataMe.split("_")
        val motifDataMe1 = motifDataMe[0]
        val motifDataMe2 = motifDataMe[1]
        val motif1View = findViewById<ImageView>(R.id.motif1_1)
        loadImage(this, motif1View, "res_type10_" + (motifDataMe1.toInt() + 100).toString())
        val motif1View2 = findViewById<ImageView>(R.id.motif1_2)
        loadImage(this, motif1View2, "res_type10_" + (motifDataMe2.toInt() + 200).toString())
        val motifDataYou = resultImageDatas[0] !!.motifDataYou.split("_")
        val motifDataYou1 = motifDataYou[0]
        val motifDataYou2 = motifDataYou[1]
        val motif2View = findViewById<ImageView>(R.id.motif2_1)
        loadImage(this, motif2View, "res_type20_" + (motifDataYou1.toInt() + 100).toString())
        val motif2View2 = findViewById<ImageView>(R.id.motif2_2)
        loadImage(this, motif2View2, "res_type20_" + (motifDataYou2.toInt() + 200).toString())
        findViewById<ImageView>(R.id.motif_title_3).visibility = View.GONE
        findViewById<ImageView>(R.id.motif_title_4).visibility = View.GONE
      }
    }
    // 購入/課金管理クラスをセットアップ(購買が正常に行われたときに行う処理　成功, エラー)
    billingManager.initialize(this, onPurchaseSucceeded = {
      // progressBarを非表示にする
      bar.visibility = View.INVISIBLE
      // 選択された占いメニューのデータを読み込む
      val sdp = realmManager.selectedData
      // プロフィールのデータを読み込む
      val pd = realmManager.profile
      // 購入した鑑定の履歴を作成
      realmManager.saveAppraisalHistory("WKT", sdp.itemcd,
        pd.last() !!.id)
      presentNextActivity(this,
        Intent(this, ResultActivity::class.java), true, "right")
      finish()
    }, onPurchaseFailed = {
      // progressBarを非表示にする
      bar.visibility = View.INVISIBLE
    })
    // 月額会員か判断するbooleanフラグ
    val isMonthlyContracted = CommonMethods.isMonthlyContracted(spm)
    // 鑑定追加更新コンテンツか判断するbooleanフラグ
    val isAdditionalUpdateMenu = contentsInfoParams.flags.contains("hot")
    // 鑑定済み占いメニューか判断するbooleanフラグ
    val isPurchased = realmManager.getAppraisalHistoryFound(
      "WKT", contentsInfoParams.itemcd, profileParams.id)
    // 事前鑑定のデータを読み込む
    val preResultDatas: RealmResults<PreResultParams> = realmManager.getPreResult(
      selectedDataParams.itemcd)
    // 後鑑定における項目のデータを読み込む
    val resultSubMenuDatas: RealmResults<ResultSubMenuParams> = realmManager.getResultSubMenu(
      selectedDataParams.itemcd)
    // 後鑑定に項目を動的に追加する
    for (i in 0 until resultSubMenuDatas.size) {
      // 後鑑定項目を作成する
      val relativeLayout = RelativeLayout(this, null)
      // Each sub-menu is wrapped in its own full-width RelativeLayout that is as tall as its
      // content.
      val params = RelativeLayout.LayoutParams(matchParent, wrapContent)
      relativeLayout.layoutParams = params
      val resultSubMenuParams = resultSubMenuDatas[i] !!
      // Sub-menu and pre-result rows are paired by position, so getPreResult must return at least
      // as many rows as getResultSubMenu. The !! throws if a row is null.
      val preResultParams = preResultDatas[i] !!
      // The stored row is copied into a new object, so the body can be blanked below without
      // writing to the Realm-managed row, which would need a write transaction.
      val rsParams = ResultSubMenuParams()
      rsParams.id = resultSubMenuParams.id
      rsParams.itemcd = resultSubMenuParams.itemcd
      rsParams.title = resultSubMenuParams.title
      rsParams.body = resultSubMenuParams.body
      rsParams.cardId = resultSubMenuParams.cardId
      rsParams.imageUrl = resultSubMenuParams.imageUrl
      rsParams.imageMarginLeft = resultSubMenuParams.imageMarginLeft
      rsParams.imageMarginTop  = resultSubMenuParams.imageMarginTop
      rsParams.imageMode = resultSubMenuParams.imageMode
      rsParams.imageWidth = resultSubMenuParams.imageWidth
      rsParams.imageHeight = resultSubMenuParams.imageHeight
      // ガイダンス
      var guidanceText = ""
      // Guidance is only computed for menus whose flags contain "hot". Other menus pass an empty
      // guidance and their full body.
      if (isAdditionalUpdateMenu) {
        // 追加更新公開何日後か計算
        var differenceDays = -1
        if (isAdditionalUpdateMenu && !isPurchased) {
          // differenceDays stays -1 for a purchased menu. For an unpurchased one, it takes the
          // value getSubMenuOpenedAtDifferenceDays computes from openedAt.
          differenceDays = getSubMenuOpenedAtDifferenceDays(preResultParams.openedAt)
        }
        // Example: a result of 3 gives "3日後公開". A result of 0 or below, including the -1 default,
        // falls into the branch that clears the text for monthly members or asks others to
        // subscribe.
        guidanceText = differenceDays.toString() + "日後公開"
        if (differenceDays <= 0) {
          // 月額会員
          if (isMonthlyContracted) {
            guidanceText = ""
          } else {
            guidanceText = "月額会員登録で閲覧可能"
          }
        }
        // A row with id 0, or any row of a purchased menu, shows no guidance, whatever the release
        // day.
        if (resultSubMenuParams.id == 0 || isPurchased) {
          guidanceText = ""
        }
        // The first row is never gated.
        if (i == 0) {
          guidanceText = ""
        }
        // Any remaining guidance hides the body, so makeSubMenu receives an empty body next to the
        // notice.
        if (guidanceText != "") {
          // 非表示
          rsParams.body = ""
        }
      }
      // The buy click only starts when the bar is hidden. It saves the selection with the name
      // "ResultToResult" and history index -1, so the screen reopened after purchase uses the
      // latest profile.
      val subMenu = makeSubMenu(this, spm, idManager, contentsInfoParams,
        preResultParams, rsParams, guidanceText,
        isAdditionalUpdateMenu, isTrial, false, onBuyButtonClick = {
          if (bar.visibility != View.VISIBLE) {
            bar.visibility = View.VISIBLE
            // 選択された占いメニュー等のデータを保存する
            realmManager.saveSelectedData(appCode, itemcd, "ResultToResult", -1)
            // 購入を開始する
            var purchaseId = itemcd.toLowerCase()
            // 会員値引きありの場合
            if (contentsInfoParams.flags.contains("recommend") &&
              contentsInfoParams.price.toInt() < contentsInfoParams.oldPrice.toInt() &&
              isMonthlyContracted) {
              // Example: itemcd "JZ009200" becomes "jz009200", then "member.jz009200". This
              // happens only for a "recommend" flagged menu whose price is below oldPrice, bought
              // by a monthly member. Both prices are parsed as Int, so non-numeric prices throw
              // here.
              purchaseId = "member." + purchaseId
            }
            // The outcome arrives through the callbacks given to billingManager.initialize above.
            // On success they record a "WKT" history row for the last stored profile, open a new
            // ResultActivity and finish this one. On failure they only hide the bar.
            billingManager.startPurchase(this, purchaseId, false)
          }
        } )
      // idManager.newId gives each generated sub-menu its own view id.
      subMenu.id = idManager.newId
      relativeLayout.addView(subMenu)
      // Rows are appended to subMenuLinearLayout in the order Realm returns them.
      findViewById<LinearLayout>(R.id.subMenuLinearLayout).addView(relativeLayout)
    }
    // おすすめメニューのデータを読み込む
    val recommendItemcds = contentsInfoParams.recommends.split("_")
    // おすすめメニューを動的に追加する
    for (i in recommendItemcds.indices) {
      // This handler is shared by the recommended title and its sample sub-menu. It captures i to
      // pick the itemcd. On success it saves the selection as "ResultRecommend" and opens
      // PreResultActivity without finishing this screen. On failure it only hides the bar.
      val onRecommendTitleClick: () -> Unit = {
        if (bar.visibility != View.VISIBLE) {
          bar.visibility = View.VISIBLE
          // おすすめ占いメニューにデータが存在するか
          CommonMethods.savePreResult(realmManager, spm, "WKT",
            recommendItemcds[i], onSuccessful = {
            // プリ鑑定のデータを保存する
            realmManager.saveSelectedData("WKT", recommendItemcds[i], "ResultRecommend", -1)
            presentNextActivity(this, Intent(this, PreResultActivity::class.java), false, "right")
            // progressBarを非表示にする
            bar.visibility =
              View.INVISIBLE
          }, onFailed = {
            // progressBarを非表示にする
            bar.visibility =
              View.INVISIBLE
          })
        }
      }
      // おすすめ占いメニューのデータを読み込む
      val recommendContentsInfoParams = realmManager.getContentsInfo(
        appCode, recommendItemcds[i])
      // Recommended titles are looked up with this screen's appCode and added in the order they
      // appear in the "_" separated recommends string.
      val menuTitle = makeMenuTitle(spm, this, idManager, recommendContentsInfoParams,
        Prefix.displaySize.x, true, false, false, 0, 0, onRecommendTitleClick)
      findViewById<LinearLayout>(R.id.recommendLinearLayout).addView(menuTitle)
      // おすすめ項目を動的に追加する
      if (i < 2) {
        // Only the first two recommendations get a sample sub-menu, and none are added on a trial
        // view.
        if (!isTrial) {
          val recommendSubMenuDatas: RealmResults<ResultSubMenuParams> = realmManager.getResultSubMenu(
            recommendItemcds[i])
          val recommendPreResultDatas: RealmResults<PreResultParams> = realmManager.getPreResult(
            recommendItemcds[i])
          if (recommendSubMenuDatas.size > 1 && recommendPreResultDatas.size > 1) {
            // The sample uses the second sub-menu and the second pre-result of the recommended
            // menu, so a menu with fewer than two gets none.
            val recommendPreResultParams = recommendPreResultDatas[1]!!
            val recommendSubMenuParams = recommendSubMenuDatas[1]!!
            // The sample passes no guidance and no update gating, and its buy button opens the
            // recommendation's pre-result instead of buying.
            val recommendSubMenu = makeSubMenu(this, spm, idManager,
              recommendContentsInfoParams, recommendPreResultParams, recommendSubMenuParams,
              "", false, true, true,
              onBuyButtonClick = onRecommendTitleClick)
            findViewById<LinearLayout>(R.id.recommendLinearLayout).addView(
              recommendSubMenu)
          }
        }
      }
    }
    // アイコン広告
    val iconAdView = makeIconAd(idManager, realmManager, this)
    // The bottom padding of 100 pixels keeps space below the icon ad.
    iconAdView.setPadding(0, 0, 0, 100)
    findViewById<RelativeLayout>(R.id.iconAdRelativeLayout).addView(iconAdView)
    // 無料コンテンツのみフッター広告を表示する
    if (isTrial || contentsInfoParams.price == "0") {
      // The footer ad appears only when ads are switched on. Otherwise, as on paid non-trial
      // screens, both the ad WebView and the bottom spacer are removed.
      if (spm.showAdFlag == "1") {
        val webView = findViewById<WebView>(R.id.advertising3)
        // mixedContentMode exists from API 21. MIXED_CONTENT_ALWAYS_ALLOW lets the ad page load http
        // content inside an https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        val settings = webView.settings
        // jsを有効に
        settings.javaScriptEnabled = true
        val advertising3Params = findViewById<WebView>(
          R.id.advertising3).layoutParams as RelativeLayout.LayoutParams
        val bottomMarginView = findViewById<View>(R.id.bottomMarginView)
        val bottomMarginViewParams = bottomMarginView.layoutParams as RelativeLayout.LayoutParams
        advertising3Params.width = matchParent
        // The ad fills the width, and its height is the y of the size
        // calculationWebViewFitIncreaseWidth returns for a 640 by 96 source.
        advertising3Params.height = calculationWebViewFitIncreaseWidth(
          this, 1f, Point(640, 96)).y
        webView.layoutParams = advertising3Params
        webView.loadUrl(
          Prefix.advertisingUrl(3))
        // The spacer takes the ad's height so the scrolled content can end above the ad instead of
        // behind it.
        bottomMarginViewParams.height = advertising3Params.height
      } else {
        val subRelativeLayout = findViewById<RelativeLayout>(R.id.subRelativeLayout)
        subRelativeLayout.removeView(findViewById(R.id.bottomMarginView))
        val mainRelativeLayout = findViewById<RelativeLayout>(R.id.mainRelativeLayout)
        mainRelativeLayout.removeView(findViewById<WebView>(R.id.advertising3))
      }
    } else {
      val subRelativeLayout = findViewById<RelativeLayout>(R.id.subRelativeLayout)
      subRelativeLayout.removeView(findViewById(R.id.bottomMarginView))
      val mainRelativeLayout = findViewById<RelativeLayout>(R.id.mainRelativeLayout)
      mainRelativeLayout.removeView(findViewById<WebView>(R.id.advertising3))
    }
    // 戻るボタン
    findViewById<Button>(R.id.backButton).setOnClickListener {
      // The selected data is re-read on each click, so the route follows whatever was saved last,
      // not the state at creation.
      val sdp = realmManager.selectedData
      // Checks run in this order, and the first contained substring wins.
      if (sdp.beforeViewName.contains("MenuList")) {
        presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
      } else if (sdp.beforeViewName.contains("TopActivity")) {
        presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
      } else if (sdp.beforeViewName.contains("ResultRecommend")) {
        presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
      } else if (sdp.beforeViewName.contains("activity.TopActivity")) {
        presentNextActivity(this,
          Intent(this, AdditionalUpdateActivity::class.java), false, "right")
      } else {
        // When no name matches, finishing returns to the activity below in the back stack.
        finish()
      }
    }
    // TOPへ戻るボタン
    findViewById<Button>(R.id.backTopButton).setOnClickListener {
      // This goes to TopActivity from any route, passing true as the third argument, as the
      // purchase success path does.
      presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
    }
  }

  //************************************************************************************************
  // onBackPressed
  //************************************************************************************************
  override fun onBackPressed() {
    // The superclass handling runs first, then the same routing as the on-screen back button.
    super.onBackPressed()
    val sdp = realmManager.selectedData
    if (sdp.beforeViewName.contains("MenuList")) {
      presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
    } else if (sdp.beforeViewName.contains("TopActivity")) {
      presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
    } else if (sdp.beforeViewName.contains("ResultRecommend")) {
      presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
    } else if (sdp.beforeViewName.contains("activity.TopActivity")) {
      presentNextActivity(this,
        Intent(this, AdditionalUpdateActivity::class.java), false, "right")
    } else {
      // When no name matches, this screen is finished, as the back button does.
      finish()
    }
  }

}
