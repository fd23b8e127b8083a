/*
 * Shows a title and a text from string resources on the shared document layout, with a back button
 * that closes it.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import jp.co.jalralio.getsugakuwakita.R

/**
 * The terms of use: a title and its text.
 */
open class TermsActivity : CustomActivity() {
    /**
     * Read in onCreate, after construction, so a subclass's overriding values are the ones shown.
     */
    open val titleId = R.string.terms_title
    open val textId = R.string.terms_text

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document)
        initialize(findViewById<ProgressBar>(R.id.progressBar))
        findViewById<TextView>(R.id.documentTitle).setText(titleId)
        findViewById<TextView>(R.id.documentText).setText(textId)
        findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
    }
}
