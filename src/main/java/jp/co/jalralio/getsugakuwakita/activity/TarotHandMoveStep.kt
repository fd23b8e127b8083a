/*
 * Runs the last tarot animation stage and then submits the reading. It reads the activity, the
 * shared animator and the profile data through the TopTarotHandSwingEnd it was built with. Delays
 * are nested, so each one counts from the end of the previous delay, not from the call.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.commons.CommonMethods

/**
 * タロット占い：手の移動から光のアニメーションを経て結果送信まで
 */
internal class TarotHandMoveStep(
    private val outer: TopTarotHandSwingEnd
) : () -> Unit {

    /**
     * From the call, the hand slides from 0 to 1500 ms. At 2000 ms the hand fades out, the tarot
     * light grows fivefold and matrix2 fades in. At 3500 ms the animation light grows a
     * thousandfold, and at 4000 ms sendResult runs.
     */
    override fun invoke() {
        // 手の位置を横に動かす
        TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.09f, Animation.RELATIVE_TO_PARENT, 0.2f, Animation.RELATIVE_TO_PARENT, 0.25f, Animation.RELATIVE_TO_PARENT, 0.25f).let { translateAnimation ->
            translateAnimation.duration = 1500
            // Fill keeps the hand at 0.2 of the parent width and 0.25 of its height until the fade
            // at 2000 ms hides it.
            translateAnimation.isFillEnabled = true
            translateAnimation.fillAfter = true
            outer.activity.findViewById<ImageView>(R.id.top_tarot_hand).startAnimation(translateAnimation)
        }

        // ちょっとウェイト
        CommonMethods.delayProcess(2000, unit = {
            // 手の消去
            outer.myAnimator.alpha(outer.activity.findViewById<ImageView>(R.id.top_tarot_hand), 1f, 0f, 1500, 0, TarotHandFadeEnded)

            // 光の拡大
            ObjectAnimator.ofFloat(outer.activity.findViewById<View>(R.id.top_tarot_light), "alpha", 0f, 1f).run {
                duration = 100
                start()
            }
            ObjectAnimator.ofFloat(outer.activity.findViewById<View>(R.id.top_tarot_light), "scaleX", 5f).run {
                duration = 2000
                start()
            }
            ObjectAnimator.ofFloat(outer.activity.findViewById<View>(R.id.top_tarot_light), "scaleY", 5f).run {
                duration = 2000
                start()
            }

            // matrix の表示
            outer.myAnimator.alpha(outer.activity.findViewById<ImageView>(R.id.top_tarot_matrix2), 0f, 1f, 1000, 0, TarotMatrixFadeEnded)

            // 光の広がり
            CommonMethods.delayProcess(1500, unit = {

                // 光の表示
                ObjectAnimator.ofFloat(outer.activity.findViewById<View>(R.id.topTarotAnimationLight), "alpha", 0f, 1f).run {
                    // The item code is read from Prefix.tarotRecommendItemcds, indexed by the
                    // selected menu button's tag. That tag must parse as an integer within the
                    // array's range, or parsing or indexing throws.
                    duration = 1000
                    start()
                }
                ObjectAnimator.ofFloat(outer.activity.findViewById<View>(R.id.topTarotAnimationLight), "scaleX", 1000f).run {
                    duration = 1000
                    start()
                }
                ObjectAnimator.ofFloat(outer.activity.findViewById<View>(R.id.topTarotAnimationLight), "scaleY", 1000f).run {
                    duration = 1000
                    start()
                }

                // 結果の送信
                CommonMethods.delayProcess(500, unit = { outer.activity.sendResult(Prefix.tarotRecommendItemcds[Integer.parseInt(outer.activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag.toString())], outer.profileDatas, "TopActivity") })
            })
        })
    }
}
