/*
 * Shows three introduction texts from Prefix in fixed text views, with a back button that closes
 * the screen; initialize hides the busy bar and nothing here shows it again.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import jp.co.jalralio.getsugakuwakita.Prefix
import jp.co.jalralio.getsugakuwakita.R

/**
 * The introduction of the divination methods.
 */
class DivinationIntroductionActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the findViewById calls, which look up views of this layout.
        setContentView(R.layout.activity_divination_introduction)
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        findViewById<TextView>(R.id.divinationIntroduction1).text = Prefix.divinationIntroduction1
        findViewById<TextView>(R.id.divinationIntroduction2).text = Prefix.divinationIntroduction2
        findViewById<TextView>(R.id.divinationIntroduction3).text = Prefix.divinationIntroduction3
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
