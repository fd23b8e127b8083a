/*
 * Shows a screen with a progress bar passed to the inherited initialize method, a back button that
 * closes the screen, and underlined text that opens an external help page in another app through a
 * view intent.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import jp.co.jalralio.getsugakuwakita.R

class QuestionsActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questions)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        initialize(progressBar)
        val unsubscribeButton = findViewById<TextView>(R.id.unsubscribeButton)
        unsubscribeButton.setOnClickListener {
            val uri = Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=ja")
            // ACTION_VIEW with an https URI lets the system choose which installed app shows the
            // page.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        // Assignment replaces any existing paint flags instead of adding to them, so only the
        // underline flag stays set.
        unsubscribeButton.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
