/*
 * Runs once the new-app notice is saved to Realm; it reads the notice back and shows a dialog only
 * when its version differs from oldVersion.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.content.Intent
import android.net.Uri

import jp.co.jalralio.getsugakuwakita.commons.showAlertDialog

/**
 * After the new-app notice is saved: shows it when its version differs from oldVersion.
 */
class NewAppInfoSavedProcess(private val activity: TopActivity, private val oldVersion: String) : () -> Unit {
    override fun invoke() {
        val newAppInfoGeneratorParams = activity.realmManager.newAppInfoGenerator
        if (newAppInfoGeneratorParams.version == oldVersion) return
        // The first button opens the notice's url with ACTION_VIEW; the second runs NoOpAction.
        showAlertDialog(activity, newAppInfoGeneratorParams.title, newAppInfoGeneratorParams.message, "見る", "閉じる", {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(newAppInfoGeneratorParams.url)))
        }, NoOpAction)
    }
}
