/*
 * Handles a tap on a menu title. For contents whose flags contain "standard", it shows a review
 * request until the activity's spm records isReviewd. Otherwise it hands itemcd and the profiles
 * to activity.sendPreResult.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.content.Intent
import android.net.Uri

import io.realm.RealmResults

import jp.co.jalralio.getsugakuwakita.commons.showAlertDialog
import jp.co.jalralio.getsugakuwakita.model.realm.ContentsInfoParams
import jp.co.jalralio.getsugakuwakita.model.realm.ProfileParams

class MenuTitleClickAction(private val activity: TopActivity, private val contentsInfoParams: ContentsInfoParams,
                           private val profileDatas: RealmResults<ProfileParams>): () -> Unit {

    override fun invoke() {
        if (contentsInfoParams.flags.contains("standard")) {
            // A tap that shows the dialog does not call sendPreResult. Either button sets
            // isReviewd, so the next tap goes through.
            if (!activity.spm.isReviewd) {
                showAlertDialog(activity, "レビューのお願い",
                        "いつもご利用いただき誠にありがとうございます。\n" + "よろしければレビューにご協力いただけないでしょうか。\n先生の励みになりますので是非よろしくお願いいたします。", "レビューする", "後にする", {
                            activity.spm.isReviewd = true
                            // The market URI scheme opens the app's store listing.
                            val uri = Uri.parse("market://details?id=jp.co.jalralio.getsugakuwakita")
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            activity.startActivity(intent)

                        }, { activity.spm.isReviewd = true })
            } else {
                activity.sendPreResult(contentsInfoParams.itemcd, profileDatas)
            }
        } else {
            activity.sendPreResult(contentsInfoParams.itemcd, profileDatas)
        }
    }
}
