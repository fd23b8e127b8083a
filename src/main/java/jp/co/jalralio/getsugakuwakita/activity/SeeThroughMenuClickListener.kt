/*
 * Opens or closes the see-through selection list on the top screen, using the list's alpha as its
 * open flag. Opening makes the list opaque and appends a text row plus divider for each code in
 * Prefix.seeThroughRecommendItemcd. Closing hides the list, raises the selected-menu button and
 * animation area, and leaves one divider. Each row gets a SeeThroughMenuItemClickListener holding
 * its index.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.make.classes.convertDpToPixel
import jp.co.jalralio.getsugakuwakita.make.classes.makeText

class SeeThroughMenuClickListener(val activity: TopActivity) : View.OnClickListener {
    override fun onClick(it: View?) {
        // Alpha 1.0 means open; any lower value counts as closed.
        if (activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha >= 1.0f) {
            activity.findViewById<Button>(R.id.seeThroughSelectedMenu).bringToFront()
            activity.findViewById<RelativeLayout>(R.id.topSeeThroughAnimationArea).bringToFront()
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha = 0.0f
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).removeAllViews()

            // After clearing, one 2-pixel dark grey divider is left in the list.
            val line = View(activity, null)
            val lineParams = LinearLayout.LayoutParams(activity.matchParent, 2)
            line.setBackgroundColor(Color.DKGRAY)
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).addView(line, lineParams)

        } else {
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).bringToFront()
            activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).alpha = 1.0f
            // Opening does not clear first, so after a close three codes give seven children: the
            // leftover divider, then row and divider three times.
            for (i in 0 until Prefix.seeThroughRecommendItemcd.size) {
                val contentsInfoParams = activity.realmManager.getContentsInfo("WKT", Prefix.seeThroughRecommendItemcd[i])
                val tv = makeText(activity, contentsInfoParams.name.replace("<br>", "\n"), 15.0f, Color.GRAY)
                // The loop index must match the position in Prefix.seeThroughRecommendItemcd,
                // since it later selects the item code.
                tv.setOnClickListener(SeeThroughMenuItemClickListener(this, contentsInfoParams, i))
                val padding = convertDpToPixel(activity,10f)
                tv.setPadding(padding,padding,padding,padding)

                activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).addView(tv)
                val line = View(activity, null)
                val lineParams = LinearLayout.LayoutParams(activity.matchParent, 2)
                line.setBackgroundColor(Color.DKGRAY)
                activity.findViewById<LinearLayout>(R.id.topSeeThroughAnimationSelectMenuList).addView(line, lineParams)
            }
        }
    }
}
