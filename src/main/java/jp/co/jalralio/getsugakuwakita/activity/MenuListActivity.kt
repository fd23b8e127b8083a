/*
 * Lists the released menus of one section or category, chosen by category(), which is a stored
 * choice unless a subclass fixes it. menus builds a Realm query for that choice. onCreate drops
 * unreleased menus, marks those the last profile already bought and adds a title row per menu
 * whose tap runs sendPreResult. The back button returns to the top screen.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import io.realm.Sort

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.make.classes.makeMenuTitle
import jp.co.jalralio.getsugakuwakita.model.realm.ContentsInfoParams

/**
 * All released menus of one top-screen section or category, without the top screen's limit.
 */
open class MenuListActivity : CustomActivity() {

    /**
     * Each premium section maps to the category names, any one of which puts a menu in that
     * section.
     */
    private val premiumCategories = mapOf(
            "love" to listOf("不倫", "恋愛", "復縁", "片想い", "2人の宿縁", "官能", "恋の行方", "苦しい恋", "あの人の気持ち"),
            "marriage" to listOf("結婚", "出会い"),
            "life" to listOf("仕事", "人生", "金運"))
    private val sectionTitles = mapOf("free" to "無料メニュー", "additional" to "追加アップデート", "special" to "あなたにおすすめのメニュー",
            "love" to "恋愛", "marriage" to "結婚", "life" to "人生")

    /** Which menus are listed: a section (free, additional, special, love, marriage, life) or a category. */
    open fun category(): String = spm.shownMenuListCategory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_list)
        initialize(findViewById<ProgressBar>(R.id.progressBar))

        val category = category()
        // A category without a section title shows its raw name.
        findViewById<TextView>(R.id.menuListTitle).text = sectionTitles[category] ?: category
        val profileDatas = realmManager.profile
        for (contentsInfoParams in menus(category)) {
            if (!checkMenuReleased(contentsInfoParams)) continue
            // Purchases are checked against the last profile only; with no profile nothing counts
            // as bought.
            val isPurchase = profileDatas.size > 0 && realmManager.getAppraisalHistoryFound("WKT", contentsInfoParams.itemcd, profileDatas.last()!!.id)
            val menuTitle = makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, isPurchase, false, 0, 0) {
                sendPreResult(contentsInfoParams.itemcd, profileDatas)
            }
            findViewById<LinearLayout>(R.id.menuListLinearLayout).addView(menuTitle)
        }
        findViewById<Button>(R.id.backButton).setOnClickListener {
            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
        }
    }

    /** The menus of the category, in the order and with the filters of its top-screen section. */
    private fun menus(category: String): List<ContentsInfoParams> {
        val query = realmManager.getContentsInfoQuery("WKT")
        return when (category) {
            "free" -> query.contains("category", "完全無料").or().contains("category", "限定無料").findAll().sort("orderNum", Sort.ASCENDING)
                    .filter { it.itemcd !in listOf(Prefix.dailyFortuneItemcd, Prefix.basicFortuneItemcd1, Prefix.basicFortuneItemcd2)
                            && it.itemcd !in Prefix.tarotRecommendItemcds && it.itemcd !in Prefix.seeThroughRecommendItemcd }
            "additional" -> query.contains("flags", "hot").findAll().sort("openedAt", Sort.DESCENDING).filter { it.price != "0" }
            "special" -> query.contains("flags", "popular").findAll().sort("openedAt", Sort.DESCENDING)
            "love", "marriage", "life" -> {
                // or() goes only between terms, so for marriage the query is category contains 結婚
                // or contains 出会い. The result then keeps recommend-flagged menus whose appCode is
                // not "WKO".
                premiumCategories.getValue(category).forEachIndexed { index, premiumCategory ->
                    if (index > 0) query.or()
                    query.contains("category", premiumCategory)
                }
                query.findAll().sort("orderNum", Sort.ASCENDING).filter { it.appCode != "WKO" && it.flags.contains("recommend") }
            }
            else -> query.contains("category", category).findAll().sort("openedAt", Sort.ASCENDING)
        }
    }
}
