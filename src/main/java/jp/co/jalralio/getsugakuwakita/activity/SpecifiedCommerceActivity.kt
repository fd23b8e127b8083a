/*
 * Reuses the document screen of TermsActivity, replacing only the title and text string resources
 * it shows.
 */
package jp.co.jalralio.getsugakuwakita.activity

import jp.co.jalralio.getsugakuwakita.R

/**
 * The notice under the Specified Commercial Transactions Act, shown as TermsActivity shows the terms.
 */
class SpecifiedCommerceActivity : TermsActivity() {
    override val titleId = R.string.specified_commerce_title
    override val textId = R.string.specified_commerce_text
}
