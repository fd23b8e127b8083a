/*
 * Builds the views that the screens make in code: text, images, menu titles, sub-menus and the
 * icon-ad list, each with layout params for the parent it goes into (LinearLayout or
 * RelativeLayout). Sizes are given in dp and turned into pixels with the display density.
 * RelativeLayout children are placed by a rule against an anchor view id, such as one from
 * IdManager. Images are drawables looked up by name, except the icon ads, which Glide loads from
 * the server.
 */
package jp.co.jalralio.getsugakuwakita.make.classes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.commons.CommonMethods
import jp.co.jalralio.getsugakuwakita.commons.IdManager
import jp.co.jalralio.getsugakuwakita.commons.RealmManager
import jp.co.jalralio.getsugakuwakita.commons.SharedPreferencesManager
import jp.co.jalralio.getsugakuwakita.model.realm.ContentsInfoParams
import jp.co.jalralio.getsugakuwakita.model.realm.PreResultParams
import jp.co.jalralio.getsugakuwakita.model.realm.ResultSubMenuParams

fun convertDpToPixel(context: Context, dp: Float): Int {
    // toInt truncates: 10 dp at density 2.0 gives 20 px, and 3 dp at density 1.5 gives 4 (4.5 cut
    // down).
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}

/** The size of a page of pageSize shown at ratio of the display width, keeping its aspect. */
fun calculationWebViewFitIncreaseWidth(activity: Activity, ratio: Float, pageSize: Point): Point {
    // The width comes from the shared Prefix.displaySize. For example, width 1080, ratio 0.9 and
    // page 600×800 give 972 and 972*800/600 = 1296, with integer division truncating; pageSize.x
    // must not be 0.
    val width = (Prefix.displaySize.x * ratio).toInt()
    return Point(width, width * pageSize.y / pageSize.x)
}

/** Layout params for a RelativeLayout child placed by rule against anchorId (no rule when 0). */
private fun relativeParams(width: Int, height: Int, anchorId: Int, rule: Int): RelativeLayout.LayoutParams {
    val params = RelativeLayout.LayoutParams(width, height)
    // anchorId 0 adds no rule, which matches IdManager.getBeforeId before any id has been made.
    if (anchorId != 0) params.addRule(rule, anchorId)
    return params
}

fun makeText(activity: Activity, text: String, textSize: Float, color: Int): TextView {
    // Defaults to wrap-content LinearLayout params; the overload below swaps them for
    // RelativeLayout ones.
    val textView = TextView(activity, null)
    textView.text = text
    // textSize is in sp.
    textView.textSize = textSize
    textView.setTextColor(color)
    textView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    return textView
}

fun makeText(activity: Activity, text: String, textSize: Float, color: Int, size: Point, anchorId: Int, rule: Int): TextView {
    val textView = makeText(activity, text, textSize, color)
    textView.layoutParams = relativeParams(size.x, size.y, anchorId, rule)
    return textView
}

/** Shows the drawable named name in imageView. */
fun loadImage(activity: Activity, imageView: ImageView, name: String) {
    // getIdentifier returns 0 for an unknown name, and setImageResource(0) leaves the view with no
    // image instead of throwing.
    imageView.setImageResource(activity.resources.getIdentifier(name, "drawable", activity.packageName))
}

fun makeImage(activity: Activity, name: String, size: Point, anchorId: Int, rule: Int): ImageView {
    val imageView = ImageView(activity, null)
    // Keeps the drawable's aspect ratio when one side is wrap content.
    imageView.adjustViewBounds = true
    loadImage(activity, imageView, name)
    imageView.layoutParams = relativeParams(size.x, size.y, anchorId, rule)
    return imageView
}

/**
 * A menu's title with its price ("無料", "¥price", or "鑑定済み" once bought); a header shows the
 * title alone. Linear titles fill the width; the others are placed by rule against anchorId.
 */
fun makeMenuTitle(spm: SharedPreferencesManager, activity: Activity, idManager: IdManager, contentsInfoParams: ContentsInfoParams,
                  displayWidth: Int, isLinear: Boolean, isPurchase: Boolean, isHeader: Boolean, anchorId: Int, rule: Int,
                  onClick: () -> Unit): View {
    // Bought wins over price. The price is compared as text, so only exactly "0" shows as free;
    // "0.0" would show as ¥0.0.
    val priceText = if (isPurchase) "鑑定済み" else if (contentsInfoParams.price == "0") "無料" else "¥" + contentsInfoParams.price
    // Only the all-lowercase and all-uppercase br tags become newlines; a mixed form such as <Br>
    // stays in the text.
    val name = contentsInfoParams.name.replace("<br>", "\n").replace("<BR>", "\n")
    // A header shows the name alone at 20 sp; other titles use 16 sp with the price on a new line.
    val title = makeText(activity, if (isHeader) name else name + "\n" + priceText, if (isHeader) 20f else 16f, Color.WHITE)
    val padding = convertDpToPixel(activity, 10f)
    title.setPadding(padding, padding, padding, padding)
    title.setBackgroundResource(R.drawable.menu_title_background)
    // Linear titles get a top margin equal to the padding; relative ones get none.
    title.layoutParams = if (isLinear) {
        LinearLayout.LayoutParams(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = padding }
    } else {
        relativeParams(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT, anchorId, rule)
    }
    title.setOnClickListener { onClick() }
    return title
}

/** A ranking row: the rank icon named iconName beside the menu's title. */
fun makeMenuTitle(activity: Activity, idManager: IdManager, contentsInfoParams: ContentsInfoParams, displayWidth: Int,
                  iconName: String, onClick: () -> Unit): View {
    val row = LinearLayout(activity, null)
    row.gravity = Gravity.CENTER_VERTICAL
    val iconSize = convertDpToPixel(activity, 40f)
    // addView's LinearLayout params replace the RelativeLayout params that makeImage set on the
    // icon.
    row.addView(makeImage(activity, iconName, Point(iconSize, iconSize), 0, 0), LinearLayout.LayoutParams(iconSize, iconSize))
    // Only the lowercase br tag is replaced here, unlike makeMenuTitle above.
    row.addView(makeText(activity, contentsInfoParams.name.replace("<br>", "\n"), 16f, Color.WHITE))
    row.layoutParams = LinearLayout.LayoutParams(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    row.setOnClickListener { onClick() }
    return row
}

/**
 * One sub-menu: its title, then its guidance in red in place of the body, or its body. A trial
 * or locked sub-menu offers the purchase; a recommendation's sample offers its menu.
 */
fun makeSubMenu(activity: Activity, spm: SharedPreferencesManager, idManager: IdManager, contentsInfoParams: ContentsInfoParams,
                preResultParams: PreResultParams, resultSubMenuParams: ResultSubMenuParams, guidanceText: String,
                isAdditionalUpdateMenu: Boolean, isTrial: Boolean, isRecommend: Boolean, onBuyButtonClick: () -> Unit): View {
    val subMenu = LinearLayout(activity, null)
    subMenu.orientation = LinearLayout.VERTICAL
    val padding = convertDpToPixel(activity, 10f)
    subMenu.setPadding(padding, padding, padding, padding)
    // A served title wins; an empty one falls back to the pre-result's sub-menu title.
    val title = resultSubMenuParams.title.ifEmpty { preResultParams.subMenuTitle }
    subMenu.addView(makeText(activity, title.replace("<br>", "\n"), 18f, Color.WHITE))
    // Guidance text takes the body's place; a trial without guidance shows neither.
    val isLocked = guidanceText != "" || isTrial
    if (guidanceText != "") {
        subMenu.addView(makeText(activity, guidanceText, 14f, Color.RED))
    } else if (!isTrial) {
        subMenu.addView(makeText(activity, resultSubMenuParams.body.replace("<br>", "\n"), 14f, Color.WHITE))
    }
    // Traces: guidance set and not a recommendation gives red text and a purchase button; no
    // guidance, no trial and a recommendation gives the body and the view-menu button; no
    // guidance, no trial and no recommendation gives the body alone. Every button calls
    // onBuyButtonClick.
    if (isLocked || isRecommend) {
        val button = Button(activity, null)
        button.text = if (isRecommend) "このメニューを見る" else "購入して続きを見る"
        button.setTextColor(Color.WHITE)
        button.setBackgroundResource(R.drawable.button_background_shape)
        button.setOnClickListener { onBuyButtonClick() }
        subMenu.addView(button)
    }
    return subMenu
}

/** The served icon ads: each app's icon and name, opening its store page when tapped. */
fun makeIconAd(idManager: IdManager, realmManager: RealmManager, activity: Activity): View {
    val iconAds = LinearLayout(activity, null)
    iconAds.orientation = LinearLayout.VERTICAL
    val iconSize = convertDpToPixel(activity, 48f)
    // One row per stored ad, in the order Realm returns them; with none stored the list stays
    // empty.
    for (iconAdParams in realmManager.iconAd) {
        val row = LinearLayout(activity, null)
        row.gravity = Gravity.CENTER_VERTICAL
        val icon = ImageView(activity, null)
        // The image URL goes through serverUrl, so the fortune.server property redirects it too.
        Glide.with(activity).load(CommonMethods.serverUrl(Prefix.iconAdImageUrl(iconAdParams.projectName))).into(icon)
        row.addView(icon, LinearLayout.LayoutParams(iconSize, iconSize))
        row.addView(makeText(activity, iconAdParams.name, 14f, Color.WHITE))
        row.setOnClickListener {
            // The market scheme with details?id= opens the app's page in the store app.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + iconAdParams.packageName)))
        }
        iconAds.addView(row)
    }
    return iconAds
}
