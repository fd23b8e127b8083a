/*
 * Hands itself to TarotHandMoveStep and runs it, exposing the activity, a MyAnimations instance
 * and the activity's stored profiles as public fields for that step.
 */
package jp.co.jalralio.getsugakuwakita.activity

import jp.co.jalralio.getsugakuwakita.commons.MyAnimations

/**
 * After the tarot hand's swing: the hand moves on, the light and matrix show and the result is
 * sent (TarotHandMoveStep).
 */
class TopTarotHandSwingEnd(val activity: TopActivity) : () -> Unit {
    val myAnimator = MyAnimations()
    /**
     * Read once, when this object is built, from the activity's realmManager.
     */
    val profileDatas = activity.realmManager.profile

    override fun invoke() {
        TarotHandMoveStep(this)()
    }
}
