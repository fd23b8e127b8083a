/*
 * Lists the appraisal history from the realm store, grouped by profile. Each time the profile id
 * changes, it adds a header image and the user's formatted details, plus a second block for a
 * target person when one has been entered. After that, it adds one tappable menu title per
 * distinct item code. A tap runs getResult, which saves the chosen result, its two
 * recommendations, their pre-results and the icon ad data as a chain of callbacks, and then opens
 * ResultActivity. Any failing step hides the progress bar and shows a connection error.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.commons.CommonMethods
import jp.co.jalralio.getsugakuwakita.commons.getColor
import jp.co.jalralio.getsugakuwakita.make.classes.makeImage
import jp.co.jalralio.getsugakuwakita.make.classes.makeMenuTitle
import jp.co.jalralio.getsugakuwakita.make.classes.makeText
import jp.co.jalralio.getsugakuwakita.model.realm.ContentsInfoParams

class AppraisalHistoryActivity : CustomActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appraisal_history)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        val appraisalHistoryDatas = realmManager.getAppraisalHistory()

        // With no history, only this message is shown and the loop below adds nothing. The padding
        // is 10% of the display width on each side, so a 1080px-wide display gives 108px.
        if(appraisalHistoryDatas.size == 0){
            val noHistory = makeText(this, "鑑定履歴はございません。", 18f, getColor(this, R.color.whiteColor), Point(wrapContent, wrapContent), 0, 0)
            val spaceSides = (Prefix.displaySize.x * 0.1).toInt()
            noHistory.setPadding(spaceSides, 0, spaceSides, 0)
            findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout).addView(noHistory)
        }

        // The header is added only when the profile id differs from the previous record's. Records
        // are therefore grouped only if the returned list keeps each profile together; a profile
        // that reappears later gets a second header and a fresh duplicate check. Starting at 0
        // means the first record gets a header unless its profileId is 0.
        var presentProfileID = 0
        var overlapCheckItemcds = ArrayList<String>()
        (0 until appraisalHistoryDatas.size).forEach {i ->
            val appraisalHistoryParams = appraisalHistoryDatas[i]!!
            val itemcd = appraisalHistoryParams.itemcd

            // Show the profile header whenever the history switches to another profile
            if (presentProfileID != appraisalHistoryParams.profileId){
                val profileParams = realmManager.getProfile(appraisalHistoryParams.profileId)

                // A 5% side padding gives 54px on a 1080px-wide display.
                val spaceSides = (Prefix.displaySize.x * 0.05).toInt()
                val profileLinearLayout = LinearLayout(this, null)
                profileLinearLayout.orientation = LinearLayout.VERTICAL

                findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout).addView(makeImage(this, "appraisal_history_1", Point(matchParent, wrapContent), 0, 0))
                // birthday is sliced as yyyyMMdd, so "19900115" becomes 1990年01月15日, and a string
                // shorter than 8 characters throws. birthtime is sliced as HHmm, so "0930" becomes
                // 09時30分. fromPref must parse as an Int index into fromPrefList.
                val profileMeText = "名前：" + profileParams.fullName + "\n" +
                        "生年月日：" + profileParams.birthday.substring(0,4) + "年" + profileParams.birthday.substring(4,6) + "月" + profileParams.birthday.substring(6,8) + "日\n" +
                        "出生時間：" + (if (profileParams.birthtimeUnknown){ "不明" } else { profileParams.birthtime.substring(0, 2) + "時" + profileParams.birthtime.substring(2, 4) + "分" }) + "\n" +
                        "出生地：" + Prefix.fromPrefList[profileParams.fromPref.toInt()] + "\n" +
                        "性別：" + profileParams.gender
                val profileMe = makeText(this, profileMeText, 20f, getColor(this, R.color.whiteColor), Point(matchParent, wrapContent), 0, 0)
                profileMe.setPadding(spaceSides, 0, spaceSides,0)
                findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout).addView(profileMe)
                // The target block follows the same format rules and is added only when the
                // profile passes isInputtedTargetProfile.
                if (CommonMethods.isInputtedTargetProfile(profileParams)){
                    findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout).addView(makeImage(this, "appraisal_history_2", Point(matchParent, wrapContent), 0, 0))
                    val profileYouText = "名前：" + profileParams.targetFullName + "\n" +
                            "生年月日：" + profileParams.targetBirthday.substring(0,4) + "年" + profileParams.targetBirthday.substring(4,6) + "月" + profileParams.targetBirthday.substring(6,8) + "日\n" +
                            "出生時間：" + (if (profileParams.targetBirthtimeUnknown){ "不明" } else { profileParams.targetBirthtime.substring(0, 2) + "時" + profileParams.targetBirthtime.substring(2, 4) + "分" }) + "\n" +
                            "出生地：" + Prefix.fromPrefList[profileParams.targetFromPref.toInt()] + "\n" +
                            "性別：" + profileParams.targetGender
                    val profileYou = makeText(this, profileYouText, 20f, getColor(this, R.color.whiteColor), Point(matchParent, wrapContent), 0, 0)
                    profileYou.setPadding(spaceSides, 0, spaceSides,0)
                    findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout).addView(profileYou)
                }
                // The item-code set is cleared per profile, so the same item can appear once under
                // each profile.
                overlapCheckItemcds = ArrayList()
                presentProfileID = appraisalHistoryParams.profileId
            }

            // Each item is listed only once per profile
            if(!overlapCheckItemcds.contains(itemcd)) {
                val appCode = appraisalHistoryParams.appCode
                val contentsInfoParams = realmManager.getContentsInfo(appCode, itemcd)
                // The trailing lambda is the tap handler. It captures appCode, itemcd and the
                // record's profile id at build time.
                val menuTitle =  makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, false, false, idManager.beforeId, RelativeLayout.BELOW) {
                    // The progress bar's visibility doubles as a busy flag: while it is visible,
                    // further taps are ignored, so only one save chain runs at a time.
                    if(progressBar.visibility != View.VISIBLE) {
                        progressBar.visibility = View.VISIBLE
                        getResult(appCode, contentsInfoParams, appraisalHistoryParams.profileId, {
                            progressBar.visibility = View.INVISIBLE
                            // The selection is recorded with the "AppraisalHistory" tag and the
                            // history record id before ResultActivity opens.
                            realmManager.saveSelectedData(appCode, itemcd, "AppraisalHistory", appraisalHistoryParams.id)
                            presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
                        }, {
                            progressBar.visibility = View.INVISIBLE
                            connectionError(this, {})
                        })
                    }
                }
                findViewById<LinearLayout>(R.id.appraisalHistoryLinearLayout).addView(menuTitle)
                overlapCheckItemcds.add(itemcd)
            }
        }

        findViewById<Button>(R.id.backButton).setOnClickListener {
            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
        }
    }
}

// Saves the selected result, both recommended results, their pre-results and the icon ad data in sequence
fun CustomActivity.getResult(appCode:String, contentsInfoParams: ContentsInfoParams, profileId:Int, successAction: () -> Unit, errorAction: () -> Unit){
    // recommends is split on "_" and must yield at least two codes, as "A01_B02" gives ["A01",
    // "B02"]. With only one code, recommends[1] throws once the second save's callback runs.
    val recommends = contentsInfoParams.recommends.split("_")

    // Each save starts only inside the previous step's success callback, so the six steps run
    // strictly in order. The first failure calls errorAction, and none of the later steps run.
    CommonMethods.saveResult(realmManager, contentsInfoParams, profileId, {
        CommonMethods.saveResult(realmManager, realmManager.getContentsInfo(appCode, recommends[0]), profileId, {
            CommonMethods.saveResult(realmManager, realmManager.getContentsInfo(appCode, recommends[1]), profileId, {
                CommonMethods.savePreResult(realmManager,spm, appCode, recommends[0], {
                    CommonMethods.savePreResult(realmManager,spm, appCode, recommends[1], {
                        CommonMethods.saveIconAdData(realmManager, {
                            successAction()
                        }, { errorAction() })
                    }, { errorAction() })
                }, { errorAction() })
            }, { errorAction() })
        }, { errorAction() })
    }, { errorAction() })
}
