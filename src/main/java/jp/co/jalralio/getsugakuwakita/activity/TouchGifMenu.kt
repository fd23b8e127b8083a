/*
 * Callback that looks up the item code at gifNumber in Prefix.gifMenuItemcd and passes it, with
 * the profile data, to the activity's sendPreResult.
 */
package jp.co.jalralio.getsugakuwakita.activity

import io.realm.RealmResults

import jp.co.jalralio.getsugakuwakita.Prefix

class TouchGifMenu(private val activity: TopActivity, private val gifNumber: Int, private val profileDatas: RealmResults<*>) : () -> Unit {
    override fun invoke() {
        val itemcd = Prefix.gifMenuItemcd[gifNumber]
        activity.sendPreResult(itemcd, profileDatas)
    }
}
