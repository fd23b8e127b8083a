/*
 * Records a tap on one tarot list row. While the list is open, the row's name, with <br> turned
 * into newlines, goes onto the selected-menu button and its index into the button's tag. The list
 * is then hidden and emptied.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.model.realm.ContentsInfoParams

class TarotMenuItemClickListener(private val owner: TarotMenuClickListener, private val contentsInfoParams: ContentsInfoParams, private val index: Int) : View.OnClickListener {
    override fun onClick(it: View?) {
        // A tap does nothing unless the list is fully opaque.
        if (owner.activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha >= 1.0f) {
            owner.activity.findViewById<Button>(R.id.topTarotSelectedMenu).text = contentsInfoParams.name.replace("<br>", "\n")
            // The tag is the row's position in Prefix.tarotRecommendItemcds.
            owner.activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag = index
            owner.activity.findViewById<Button>(R.id.topTarotSelectedMenu).bringToFront()
            owner.activity.findViewById<RelativeLayout>(R.id.topTarotAnimationArea).bringToFront()
            owner.activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha = 0.0f
            owner.activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).removeAllViews()
        }
    }
}
