/*
 * Saves the result for the second recommended item code, then its pre-result. The second save is
 * nested in the first's success callback so the two run in order. After both succeed it records
 * the selected item, hides the progress bar and opens the next screen.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.content.Intent
import android.view.View
import android.widget.ProgressBar

import io.realm.RealmResults

import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.commons.CommonMethods
import jp.co.jalralio.getsugakuwakita.model.realm.ProfileParams

class SendResultRecommendation(private val activity: TopActivity, private val recommendItemcds: List<String>,
                               private val profileDatas: RealmResults<ProfileParams>, private val itemcd: String,
                               private val beforeViewName: String): () -> Unit {

    override fun invoke() {
        // Index 1 is read, so recommendItemcds needs at least two entries or this throws.
        val recommendContentsInfoData2 = activity.realmManager.getContentsInfo("WKT", recommendItemcds[1])
        // The result is saved against the id of the last profile in profileDatas.
        CommonMethods.saveResult(activity.realmManager, recommendContentsInfoData2, profileDatas.last()!!.id,
                {
                    CommonMethods.savePreResult(activity.realmManager, activity.spm, "WKT", recommendItemcds[1],
                            {
                                // 選択データを保存
                                activity.realmManager.saveSelectedData("WKT", itemcd, beforeViewName, -1)
                                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                                // No profiles leads to registration. The elvis falls back to
                                // ResultActivity whenever then yields null.
                                val nextIntentInfo = activity.then(profileDatas.size <= 0, RegisterActivity::class.java)
                                        ?: ResultActivity::class.java
                                activity.presentNextActivity(activity, Intent(activity, nextIntentInfo), false, "right")
                            }, { activity.connectionError(activity) {
                                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                            } })
                }, { activity.connectionError(activity) {
                    activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                } })

    }
}
