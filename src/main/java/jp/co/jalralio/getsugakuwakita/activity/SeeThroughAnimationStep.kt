/*
 * Fades the see-through light in over one second, then hands on to SeeThroughResultAction.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.animation.ObjectAnimator
import android.view.View

import io.realm.RealmResults

import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.model.realm.ProfileParams

/**
 * After the see-through matrix has faded in: the light shows, then SeeThroughResultAction fades
 * it and sends the result.
 */
class SeeThroughAnimationStep(val activity: TopActivity, val profileDatas: RealmResults<ProfileParams>) : () -> Unit {
    override fun invoke() {
        ObjectAnimator.ofFloat(activity.findViewById<View>(R.id.topSeeThroughAnimationLight), "alpha", 0f, 1f).run {
            duration = 1000
            start()
        }
        // Called right after start(), not when the animation ends, since start returns at once.
        SeeThroughResultAction(this)()
    }
}
