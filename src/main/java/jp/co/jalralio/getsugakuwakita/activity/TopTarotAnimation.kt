/*
 * Runs TopTarotTouchAreaSetup once with the activity and the profiles. Its flag is
 * isSelectedAnimation copied into a mutable Ref.BooleanRef, so code holding that box can flip it
 * later without touching this class.
 */
package jp.co.jalralio.getsugakuwakita.activity

import io.realm.RealmResults

import jp.co.jalralio.getsugakuwakita.model.realm.ProfileParams

import kotlin.jvm.internal.Ref

/**
 * Sets up the tarot area: its touch area plays the animation once, from isSelectedAnimation on.
 */
class TopTarotAnimation(private val activity: TopActivity, private val isSelectedAnimation: Boolean,
                        private val profileDatas: RealmResults<ProfileParams>) : () -> Unit {
    override fun invoke() {
        // A fresh box per invoke, so repeated setups get independent flags.
        val isNeverTouch = Ref.BooleanRef()
        isNeverTouch.element = isSelectedAnimation
        TopTarotTouchAreaSetup(activity, isNeverTouch, profileDatas)()
    }
}
