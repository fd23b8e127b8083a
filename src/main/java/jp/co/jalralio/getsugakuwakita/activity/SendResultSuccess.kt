/*
 * Continues the top screen's result flow once the pre-result of itemcd is saved. Without a profile
 * it records the menu and its origin screen and opens registration. Otherwise it uses the last
 * profile to save three things in order, each inside the previous one's success callback: the
 * result of itemcd, the result of its first recommendation, and that one's pre-result. Any failure
 * goes to SendResultFailure.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.content.Intent
import android.view.View
import android.widget.ProgressBar

import io.realm.RealmResults

import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.commons.CommonMethods
import jp.co.jalralio.getsugakuwakita.model.realm.ProfileParams

/**
 * After the pre-result of itemcd is saved: asks for a profile when there is none, else saves the
 * result of itemcd and of its first recommendation and that one's pre-result, and hands on to
 * SendResultRecommendation.
 */
class SendResultSuccess(private val activity: TopActivity, private val itemcd: String,
                        private val profileDatas: RealmResults<ProfileParams>, private val beforeViewName: String) : () -> Unit {

    override fun invoke() {
        val realmManager = activity.realmManager
        if (profileDatas.size == 0) {
            // Stored with the itemcd so registration can resume this menu.
            realmManager.saveSelectedData("WKT", itemcd, beforeViewName, -1)
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            activity.presentNextActivity(activity, Intent(activity, RegisterActivity::class.java), false, "right")
            return
        }
        val contentsInfoParams = realmManager.getContentsInfo("WKT", itemcd)
        // recommends is an underscore-joined list; the first entry is used here and the whole list
        // is passed on.
        val recommendItemcds = contentsInfoParams.recommends.split("_")
        val profileId = profileDatas.last()!!.id
        val onFailed = SendResultFailure(activity)
        CommonMethods.saveResult(realmManager, contentsInfoParams, profileId, {
            CommonMethods.saveResult(realmManager, realmManager.getContentsInfo("WKT", recommendItemcds[0]), profileId, {
                CommonMethods.savePreResult(realmManager, activity.spm, "WKT", recommendItemcds[0],
                        SendResultRecommendation(activity, recommendItemcds, profileDatas, itemcd, beforeViewName), onFailed)
            }, onFailed)
        }, onFailed)
    }
}
