/*
 * Hands CommonMethods.delayProcess(1000) a block that fades the see-through light image from alpha
 * 1 to 0 over 3000 ms. The same block then calls the activity's sendResult with the chosen item
 * code and the owner's profile data.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.animation.ObjectAnimator
import android.widget.Button
import android.widget.ImageView

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.commons.CommonMethods

class SeeThroughResultAction(private val owner: SeeThroughAnimationStep): () -> Unit{
    override fun invoke() {
        CommonMethods.delayProcess(1000) {

            val objectAnimatorLightAlphaOff = ObjectAnimator.ofFloat(
                    owner.activity.findViewById<ImageView>(R.id.topSeeThroughAnimationLight), "alpha", 1f, 0.0f)
            objectAnimatorLightAlphaOff.duration = 3000
            objectAnimatorLightAlphaOff.start()
            // The button's tag is the row index stored on selection; tag 1 picks
            // Prefix.seeThroughRecommendItemcd[1].
            owner.activity.sendResult(Prefix.seeThroughRecommendItemcd
                    [owner.activity.findViewById<Button>(R.id.seeThroughSelectedMenu).tag.toString().toInt()],
                    owner.profileDatas,
                    "TopActivity")
        }
    }
}
