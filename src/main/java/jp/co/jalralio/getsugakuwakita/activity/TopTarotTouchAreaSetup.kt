/*
 * Wires the tarot touch area on the top screen. A tap checks that a menu item was chosen and, for
 * two-person menus, that a partner name is stored. It then plays a hand animation out and back
 * over three seconds before handing off to TopTarotHandSwingEnd. The caller's shared isNeverTouch
 * reference is set after any chosen-item tap, so later taps are ignored.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.content.Intent
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView

import io.realm.RealmResults

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.commons.CommonMethods
import jp.co.jalralio.getsugakuwakita.commons.MyAnimations
import jp.co.jalralio.getsugakuwakita.commons.showAlertDialog
import jp.co.jalralio.getsugakuwakita.model.realm.ProfileParams

import kotlin.jvm.internal.Ref

class TopTarotTouchAreaSetup(private val activity: TopActivity, private val isNeverTouch: Ref.BooleanRef,
                             private val profileDatas: RealmResults<ProfileParams>): () -> Unit {

    override fun invoke() {
        activity.findViewById<ImageView>(R.id.top_tarot_touch_area).setOnClickListener {
            if (!isNeverTouch.element) {
                val tarotMenuButton = activity.findViewById<Button>(R.id.topTarotSelectedMenu)
                // The button's placeholder text means no item has been picked yet.
                if (tarotMenuButton.text == "占う項目を選択してください▼") {
                    showAlertDialog(
                            activity, "占う項目を選択してください。", "", "OK", NoOpAction)
                } else {
                    // The button's tag holds an index into Prefix.tarotRecommendItemcds; a
                    // non-numeric tag makes parseInt throw.
                    val recommendItemcd = Prefix.tarotRecommendItemcds[Integer.parseInt(
                            activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag.toString())]
                    val targetContentsInfoData = activity.realmManager.getContentsInfo("WKT", recommendItemcd)
                    val profileData = activity.realmManager.getLastProfile()
                    // A person value of "2" marks a two-person menu, and an empty targetFullName
                    // means the partner is missing. The !! throws if no profile is stored.
                    if (targetContentsInfoData.person == "2" && profileData!!.targetFullName == "") {
                        showAlertDialog(activity,
                                "プロフィール情報が不足しています。",
                                "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。",
                                "OK") {
                            activity.presentNextActivity(activity, Intent(activity, RegisterActivity::class.java), false, "right")
                        }
                    } else {
                        if (!isNeverTouch.element) {

                            // アニメーション処理
                            val myAnimator = MyAnimations()

                            // 手の移動
                            val move01 = TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.09f,
                                    Animation.RELATIVE_TO_PARENT, 0.2f, Animation.RELATIVE_TO_PARENT, -0.11f,
                                    Animation.RELATIVE_TO_PARENT, -0.11f)
                            move01.duration = 1500L
                            activity.findViewById<ImageView>(R.id.top_tarot_hand).startAnimation(move01)

                            // 1.5秒後に手を戻す
                            CommonMethods.delayProcess(1500L) {
                                // Returns to x -0.09 while dropping from -0.11 to 0.25 of the
                                // parent height.
                                val move02 = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.2f,
                                        Animation.RELATIVE_TO_PARENT, -0.09f, Animation.RELATIVE_TO_PARENT, -0.11f,
                                        Animation.RELATIVE_TO_PARENT, 0.25f)
                                move02.duration = 1500L
                                activity.findViewById<ImageView>(R.id.top_tarot_hand).startAnimation(move02)

                                // 手のアニメーション終了後の処理
                                CommonMethods.delayProcess(1500L, TopTarotHandSwingEnd(activity))
                            }
                        }
                    }
                    // Reached in both the dialog and animation branches.
                    isNeverTouch.element = true
                }
            }
        }
    }
}
