/*
 * Each click simply runs the wrapped callback, whatever view was clicked.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.view.View

class TouchGifMenuClickListener3(private val touchGifMenu: () -> Unit) : View.OnClickListener {
    override fun onClick(it: View?) {
        touchGifMenu()
    }
}
