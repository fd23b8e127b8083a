/*
 * Turns each click into one call of the supplied callback, ignoring the view.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.view.View

class OnayamiButtonsClickListener(private val refreshOnayamiButtons: () -> Unit) : View.OnClickListener {
    override fun onClick(it: View?) {
        refreshOnayamiButtons()
    }
}
