/*
 * Runs at app start: it records the install date when none is stored, counts launches, then chains
 * network loads through nested callbacks. Each load starts only after the previous one succeeds,
 * because later steps query Realm data that earlier steps stored. Any failure hides the busy bar
 * and offers a retry that restarts the whole chain. Success opens the top screen and finishes this
 * one.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.commons.CommonMethods

/**
 * The start: counts the start, loads the menus of both apps, the pre-results of the additional
 * updates (the top screen lists their sub-menus), the app settings and the daily result, then
 * opens the top screen.
 */
class LaunchActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        initialize(findViewById<ProgressBar>(R.id.progressBar))

        // Set once, while the stored value is empty. getOpenedAtDate parses it with the same
        // pattern and zone to place install-relative menu dates.
        if (spm.installDate == "") {
            val format = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
            format.timeZone = TimeZone.getTimeZone("Asia/Tokyo")
            spm.installDate = format.format(Date())
        }
        spm.activationCount = spm.activationCount + 1
        load()
    }

    private fun load() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        val onFailed = {
            progressBar.visibility = View.INVISIBLE
            connectionError(this) { load() }
        }
        CommonMethods.saveContentsInfo(realmManager, Prefix.appCode, {
            CommonMethods.saveContentsInfo(realmManager, Prefix.onayamiAppCode, {
                // Reads the menus saved by the first step, so it must stay inside that step's
                // success callback.
                val additionalUpdateItemcds = realmManager.getContentsInfoQuery(Prefix.appCode).contains("flags", "hot").findAll().map { it.itemcd }
                savePreResults(additionalUpdateItemcds, {
                    CommonMethods.saveAppSettings(spm, {
                        val dailyContentsInfoParams = realmManager.getContentsInfo(Prefix.appCode, Prefix.dailyFortuneItemcd)
                        // With no profile, -1 is passed as the profile id.
                        CommonMethods.saveResult(realmManager, dailyContentsInfoParams, realmManager.lastProfile?.id ?: -1, {
                            presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right")
                        }, onFailed)
                    }, onFailed)
                }, onFailed)
            }, onFailed)
        }, onFailed)
    }

    /** Loads the pre-results of itemcds one after another. */
    private fun savePreResults(itemcds: List<String>, onSuccessful: () -> Unit, onFailed: () -> Unit) {
        // Pre-results load one at a time. For [A, B], A is saved, then [B] is handled, then the
        // empty list calls onSuccessful; a failure stops at that item.
        if (itemcds.isEmpty()) return onSuccessful()
        CommonMethods.savePreResult(realmManager, spm, Prefix.appCode, itemcds[0], {
            savePreResults(itemcds.drop(1), onSuccessful, onFailed)
        }, onFailed)
    }
}
