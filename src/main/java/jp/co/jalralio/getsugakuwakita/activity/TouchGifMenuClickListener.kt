/*
 * Forwards every click to the wrapped callback, ignoring which view was clicked.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.view.View

class TouchGifMenuClickListener(private val touchGifMenu: () -> Unit) : View.OnClickListener {
    override fun onClick(it: View?) {
        touchGifMenu()
    }
}
