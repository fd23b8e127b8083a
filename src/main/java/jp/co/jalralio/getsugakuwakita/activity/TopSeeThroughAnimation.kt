/*
 * Runs SeeThroughBackSetup once, straight away, with the activity and the profiles. Its flag is
 * isSelectedAnimation wrapped in a Kotlin Ref.BooleanRef, a mutable box, so any code that holds
 * the box can change the flag after invoke returns.
 */
package jp.co.jalralio.getsugakuwakita.activity

import io.realm.RealmResults

import jp.co.jalralio.getsugakuwakita.model.realm.ProfileParams

import kotlin.jvm.internal.Ref

/**
 * Sets up the see-through area: its back plays the animation once, from isSelectedAnimation on.
 */
class TopSeeThroughAnimation(private val activity: TopActivity, private val isSelectedAnimation: Boolean,
                             private val profileDatas: RealmResults<ProfileParams>) : () -> Unit {
    override fun invoke() {
        // A new box on each call, so two invocations never share one flag.
        val isSeeThroughTouched = Ref.BooleanRef()
        isSeeThroughTouched.element = isSelectedAnimation
        SeeThroughBackSetup(activity, isSeeThroughTouched, profileDatas)()
    }
}
