/*
 * Installs a tap handler on the see-through background that checks the selected menu and profile,
 * then plays a one-shot chain of fade, slide and light animations. The chain ends by handing
 * control to SeeThroughAnimationStep. invoke only registers the listener, and all the work happens
 * on each tap. The tap guard is a Ref.BooleanRef passed in through the constructor, so anyone
 * holding the same reference sees it and can reset it.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.view.View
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

/**
 * 透視占い(topSeeThroughBack)の押下処理セットアップ。
 */
internal class SeeThroughBackSetup(
    private val activity: TopActivity,
    private val isSeeThroughTouched: Ref.BooleanRef,
    private val profileDatas: RealmResults<ProfileParams>
) : () -> Unit {

    /**
     * Looks views up by id, so call it only after the activity's layout is set; calling it again
     * replaces the earlier listener.
     */
    override fun invoke() {
        activity.findViewById<ImageView>(R.id.topSeeThroughBack).setOnClickListener {
            // メニュー未選択の場合（アラート表示）
            if (activity.findViewById<Button>(R.id.seeThroughSelectedMenu).text == "占う項目を選択してください▼") {
                // The placeholder label means no menu was picked, so only a notice is shown and
                // its callback is NoOpAction.
                showAlertDialog(activity, "占う項目を選択してください。", "", "OK", NoOpAction)
            } else {
                // 占う項目
                val itemcd = Prefix.seeThroughRecommendItemcd[Integer.parseInt(
                    activity.findViewById<Button>(R.id.seeThroughSelectedMenu).tag.toString())]
                // 占う項目マスタからの「二人用かどうか」を取得
                val targetContentsInfoParams = activity.realmManager.getContentsInfo("WKT", itemcd)
                // 最終利用ユーザー情報を取得
                val profileParams = activity.realmManager.lastProfile
                // 選択した項目が二人用メニューだった場合（ユーザー情報のバリデーションチェック）
                // ユーザー情報が不足している場合はプロフィール登録画面へ
                if (targetContentsInfoParams.person == "2" && profileParams!!.targetFullName == "") {
                    // Reached only for two-person items ("2") whose last profile has an empty
                    // partner name. Because && short-circuits, the !! on lastProfile is evaluated
                    // only for two-person items, and it throws if there is no last profile.
                    showAlertDialog(activity, "プロフィール情報が不足しています。", "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。", "OK") {
                        activity.presentNextActivity(activity, Intent(activity, RegisterActivity::class.java), false, "right")
                    }
                } else {
                    // アニメーションしていない場合
                    if (!isSeeThroughTouched.element) {
                        // A fresh MyAnimations is built per tap. Matrix40 fades in over 500 ms
                        // while the hand fades in over 1000 ms. The hand then slides by half its
                        // own width for 2000 ms while the light fades in for 1000 ms. After a
                        // further 500 ms the second light appears and grows, the hand fades out,
                        // and the matrix fade-in starts SeeThroughAnimationStep.
                        MyAnimations().run {
                            // 透視占い(マトリックス)
                            alpha(activity.findViewById(R.id.top_see_through_matrix40), 0f, 1f, 500, 0, unit = NoOpAction)
                            // 透視占い(手)
                            alpha(activity.findViewById(R.id.top_see_through_hand), 0f, 1f, 1000, 0, unit = {

                                // 手の位置を横に動かす
                                TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f).let { translateAnimation ->
                                    translateAnimation.duration = 2000
                                    // Without fill the hand would snap back after the slide.
                                    // TranslateAnimation moves only the drawing, not the view's
                                    // layout bounds.
                                    translateAnimation.isFillEnabled = true
                                    translateAnimation.fillAfter = true
                                    activity.findViewById<ImageView>(R.id.top_see_through_hand).startAnimation(translateAnimation)
                                }

                                // 透視占い(背景の光)
                                alpha(activity.findViewById(R.id.top_see_through_light), 0f, 1f, 1000, 0, unit = {

                                    // ちょっと間を置く
                                    CommonMethods.delayProcess(500, unit = {

                                        // 背景の光(2つ目の光源)
                                        ObjectAnimator.ofFloat(activity.findViewById<View>(R.id.top_see_through_light2), "alpha", 0f, 1f).run {
                                            // This 100 ms fade shows the second light almost at
                                            // once, while the 2000 ms scaling grows it fivefold.
                                            duration = 100
                                            start()
                                        }
                                        // 背景の光(拡大)
                                        ObjectAnimator.ofFloat(activity.findViewById<View>(R.id.top_see_through_light2), "scaleX", 5f).run {
                                            duration = 2000
                                            start()
                                        }
                                        ObjectAnimator.ofFloat(activity.findViewById<View>(R.id.top_see_through_light2), "scaleY", 5f).run {
                                            duration = 2000
                                            start()
                                        }

                                        // 手をフェードアウト
                                        alpha(activity.findViewById(R.id.top_see_through_hand), 1f, 0f, 800, 0, unit = NoOpAction)

                                        // マトリックス画面フェードイン
                                        alpha(activity.findViewById(R.id.top_see_through_matrix), 0f, 1f, 500, 0, unit = SeeThroughAnimationStep(activity, profileDatas))
                                    })
                                })
                            })
                            // Set right after the chain starts, not when it ends, so later taps
                            // skip the animation; nothing here resets it.
                            isSeeThroughTouched.element = true
                        }
                    }
                }
            }
        }
    }
}
