/*
 * Builds the screen for the menu stored as selected data: its title, one bullet line per
 * pre-result sub-menu, and a buy or view button. The button shows the busy bar as a lock, then
 * either opens the result directly or starts a purchase. A successful purchase records itself and
 * then opens the result. The result screen replaces this one, and failures hide the bar so the
 * button works again.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.make.classes.makeMenuTitle
import jp.co.jalralio.getsugakuwakita.make.classes.makeText

/**
 * The selected menu before its result: its title, its sub-menus and one button that opens the
 * result, buying the menu first unless it is free or already bought.
 */
class PreResultActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_result)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        val selectedDataParams = realmManager.selectedData
        val contentsInfoParams = realmManager.getContentsInfo(selectedDataParams.appCode, selectedDataParams.itemcd)
        // Expects a saved profile, as sendPreResult requires before opening this screen.
        val profileId = realmManager.lastProfile.id
        findViewById<RelativeLayout>(R.id.titleRelativeLayout).addView(makeMenuTitle(spm, this, idManager, contentsInfoParams,
                Prefix.displaySize.x, true, false, true, 0, 0) {})
        for (preResultParams in realmManager.getPreResult(contentsInfoParams.itemcd)) {
            // <br> in sub-menu titles becomes a line break in the text view.
            findViewById<LinearLayout>(R.id.subMenuLinearLayout).addView(makeText(this, "・" + preResultParams.subMenuTitle.replace("<br>", "\n"), 16f, Color.WHITE))
        }

        val openResult = {
            getResult(selectedDataParams.appCode, contentsInfoParams, profileId, {
                progressBar.visibility = View.INVISIBLE
                presentNextActivity(this, Intent(this, ResultActivity::class.java), true, "right")
            }, {
                progressBar.visibility = View.INVISIBLE
                connectionError(this) {}
            })
        }
        // The appraisal history is saved before the result opens, so a later visit finds the menu
        // bought and labels it free to view.
        billingManager.initialize(this, onPurchaseSucceeded = {
            realmManager.saveAppraisalHistory("WKT", contentsInfoParams.itemcd, profileId)
            openResult()
        }, onPurchaseFailed = {
            progressBar.visibility = View.INVISIBLE
        })

        // Decided once at creation, so a purchase made here does not change the label until the
        // screen is built again.
        val isFree = contentsInfoParams.price == "0" || realmManager.getAppraisalHistoryFound("WKT", contentsInfoParams.itemcd, profileId)
        val button = findViewById<Button>(R.id.preResultButton)
        button.text = if (isFree) "結果を見る" else "¥" + contentsInfoParams.price + "で購入して結果を見る"
        button.setOnClickListener {
            // The busy bar is the lock against a second tap.
            if (progressBar.visibility != View.VISIBLE) {
                progressBar.visibility = View.VISIBLE
                // The purchase id is the itemcd in lower case.
                if (isFree) openResult() else billingManager.startPurchase(this, contentsInfoParams.itemcd.lowercase(), false)
            }
        }
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
