/*
 * Refills the caller's randomMenus list in place with up to three menus drawn without repeats from
 * osusumeContentsInfoDatas, and writes their names to the three worries buttons.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.widget.Button

import io.realm.RealmResults

import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.model.realm.ContentsInfoParams

/**
 * Draws three different worries menus at random into randomMenus and shows their names on the
 * three worries buttons.
 */
class RefreshOnayamiButtons(private val activity: TopActivity, isOsusumeRefreshed: Boolean,
                            private val randomMenus: ArrayList<ContentsInfoParams>,
                            private val osusumeContentsInfoDatas: RealmResults<ContentsInfoParams>) : () -> Unit {

    override fun invoke() {
        randomMenus.clear()
        randomMenus.addAll(osusumeContentsInfoDatas.shuffled().take(3))
        val buttonIds = listOf(R.id.topOnayamiButton1, R.id.topOnayamiButton2, R.id.topOnayamiButton3)
        // With fewer than three menus, only that many buttons change; the rest keep their earlier
        // text.
        for (i in 0 until randomMenus.size) {
            activity.findViewById<Button>(buttonIds[i]).text = randomMenus[i].name.replace("<br>", "\n")
        }
    }
}
