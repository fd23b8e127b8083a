/*
 * Shows a server page in a web view, its address built by CommonMethods.serverUrl from
 * Prefix.fortuneAppNaviUrl; back closes the screen.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.commons.CommonMethods

/**
 * The recommended apps page.
 */
class FortuneAppNaviActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_app_navi)
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        // Loading starts here without touching the busy bar, which stays hidden.
        findViewById<WebView>(R.id.fortuneAppNaviWebView).loadUrl(CommonMethods.serverUrl(Prefix.fortuneAppNaviUrl))
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
