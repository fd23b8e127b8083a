/*
 * Handles a tap on one row of the see-through selection list. While the list is open, the row's
 * name, with <br> turned into newlines, becomes the selected-menu button's text. The row's index
 * goes into the button's tag, and the list is hidden and emptied.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.model.realm.ContentsInfoParams

class SeeThroughMenuItemClickListener(private val owner: SeeThroughMenuClickListener, private val contentsInfoParams: ContentsInfoParams, private val index: Int) : View.OnClickListener {
    override fun onClick(it: View?) {
        // Only acts while the list is fully opaque, i.e. open.
        if (owner.activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha >= 1.0f) {
            owner.activity.findViewById<Button>(R.id.seeThroughSelectedMenu).text = contentsInfoParams.name.replace("<br>", "\n")
            // SeeThroughResultAction later reads this tag back as an Int to index
            // Prefix.seeThroughRecommendItemcd.
            owner.activity.findViewById<Button>(R.id.seeThroughSelectedMenu).tag = index
            owner.activity.findViewById<Button>(R.id.seeThroughSelectedMenu).bringToFront()
            owner.activity.findViewById<RelativeLayout>(R.id.topSeeThroughAnimationArea).bringToFront()
            owner.activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha = 0.0f
            owner.activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).removeAllViews()
        }
    }
}
