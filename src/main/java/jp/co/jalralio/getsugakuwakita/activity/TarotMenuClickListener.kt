/*
 * Opens or closes the tarot selection list on the top screen, treating the list's alpha as its
 * open flag. Opening makes the list opaque and appends a 16sp grey text row and a divider for each
 * code in Prefix.tarotRecommendItemcds. Closing hides and empties the list, raises the
 * selected-menu button and tarot animation area, and leaves one divider. Rows carry a
 * TarotMenuItemClickListener with their index.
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

class TarotMenuClickListener(val activity: TopActivity) : View.OnClickListener {
    override fun onClick(it: View?) {

        // Only full opacity counts as open; 0.0 after closing, or any partial value, leads to the
        // opening branch.
        if (activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha >= 1.0f) {
            activity.findViewById<Button>(R.id.topTarotSelectedMenu).bringToFront()
            activity.findViewById<RelativeLayout>(R.id.topTarotAnimationArea).bringToFront()
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha = 0.0f
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).removeAllViews()

            // Closing leaves exactly one 2-pixel dark grey divider in the list.
            val line = View(activity, null)
            val lineParams = LinearLayout.LayoutParams(activity.matchParent, 2)
            line.setBackgroundColor(Color.DKGRAY)
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).addView(line, lineParams)

        } else {
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).bringToFront()
            activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).alpha = 1.0f
            // No clearing happens here, so after a close, two codes would give five children: the
            // leftover divider, then row and divider twice.
            for (i in 0 until Prefix.tarotRecommendItemcds.size) {
                val contentsInfoParams = activity.realmManager.getContentsInfo("WKT", Prefix.tarotRecommendItemcds[i])
                val tv = makeText(activity, contentsInfoParams.name.replace("<br>", "\n"), 16.0f, Color.GRAY)
                tv.setOnClickListener(TarotMenuItemClickListener(this, contentsInfoParams, i))

                val padding = convertDpToPixel(activity, 10f)
                tv.setPadding(padding,padding,padding,padding)

                activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).addView(tv)
                val line = View(activity, null)
                val lineParams = LinearLayout.LayoutParams(activity.matchParent, 2)
                line.setBackgroundColor(Color.DKGRAY)
                activity.findViewById<LinearLayout>(R.id.topTarotAnimationSelectMenuList).addView(line, lineParams)
            }
        }
    }
}
