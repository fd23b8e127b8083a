/*
 * Handles a tap on a drawer category row. The row's position picks the matching title view id, the
 * drawer closes from the end side, and the scroll view glides to that title.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import jp.co.jalralio.getsugakuwakita.R

/**
 * A category row of the drawer: closes the drawer and scrolls to that category's title. Rows
 * stand in the order of TopActivity.menuCategories, as the titles' ids do.
 */
class NaviCategoryClickListener(private val activity: TopActivity) : View.OnClickListener {
    override fun onClick(it: View) {
        val categoryIndex = activity.findViewById<LinearLayout>(R.id.naviCategoryList).indexOfChild(it)
        val categoryTitle = activity.findViewById<View>(activity.categoryTitleViewTags[categoryIndex])
        activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)
        // The title sits in the category list, which sits in the category section.
        val y = activity.findViewById<LinearLayout>(R.id.topCategoryMenu).y + activity.findViewById<RelativeLayout>(R.id.topCategoryMenuList).y + categoryTitle.y
        activity.findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, y.toInt())
    }
}
