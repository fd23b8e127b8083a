/*
 * Calls the wrapped callback once per click; the clicked view is unused.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.view.View

class TouchGifMenuClickListener2(private val touchGifMenu: () -> Unit) : View.OnClickListener {
    override fun onClick(it: View?) {
        touchGifMenu()
    }
}
