/*
 * Both click listeners pass a fixed item code from Prefix to a shared (String) -> Unit, such as a
 * TouchFreeBasicFortuneButton. That function forwards the code, the profiles and the fixed screen
 * name "TopActivity" to activity.sendResult.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.view.View

import io.realm.RealmResults

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.model.realm.ProfileParams

/**
 * Opens the result of a free basic fortune.
 */
class TouchFreeBasicFortuneButton(private val activity: TopActivity, private val profileDatas: RealmResults<ProfileParams>) : (String) -> Unit {
    override fun invoke(itemcd: String) {
        // The third argument is a literal, not read from the activity.
        activity.sendResult(itemcd, profileDatas, "TopActivity")
    }
}

/** The first free basic fortune button. */
class FreeBasicFortuneClickListener1(private val touchFreeBasicFortuneButton: (String) -> Unit) : View.OnClickListener {
    override fun onClick(it: View?) {
        // The tapped view is ignored; only which listener was attached decides the item code.
        touchFreeBasicFortuneButton(Prefix.basicFortuneItemcd1)
    }
}

/** The second free basic fortune button. */
class FreeBasicFortuneClickListener2(private val touchFreeBasicFortuneButton: (String) -> Unit) : View.OnClickListener {
    override fun onClick(it: View?) {
        touchFreeBasicFortuneButton(Prefix.basicFortuneItemcd2)
    }
}
