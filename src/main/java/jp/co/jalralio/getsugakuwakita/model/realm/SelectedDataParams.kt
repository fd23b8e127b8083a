/*
 * Realm row holding the current selection that screens pass on; saveSelectedData writes it and
 * selectedData reads it back.
 */
package jp.co.jalralio.getsugakuwakita.model.realm

import io.realm.RealmObject

/**
 * The menu being opened, the screen it was opened from and the selected history entry (-1: none).
 */
open class SelectedDataParams : RealmObject() {
    var appCode = ""
    var itemcd = ""
    var beforeViewName = ""
    var selectedAppraisalHistoryIndexNumber = -1
}
