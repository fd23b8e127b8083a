/*
 * Serves as the failure callback of each result save: it hides the busy bar, releasing the tap
 * lock, and shows the connection error, whose OK does nothing more.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.view.View
import android.widget.ProgressBar

import jp.co.jalralio.getsugakuwakita.R

/**
 * A failed step of TopActivity.sendResult: hides the busy bar and shows the connection error.
 */
class SendResultFailure(private val activity: TopActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        activity.connectionError(activity, NoOpAction)
    }
}
