/*
 * Realm row for one result sub-menu's title, body and image placement; saveResult stores a menu's
 * whole list of them under itemcd.
 */
package jp.co.jalralio.getsugakuwakita.model.realm

import io.realm.RealmObject

/**
 * One sub-menu of a menu's result; id is its position in the result.
 */
open class ResultSubMenuParams : RealmObject() {
    var id = 0
    var itemcd = ""
    var title = ""
    var body = ""
    var cardId = "0"
    var imageUrl = ""
    var imageMarginLeft = 0
    var imageMarginTop = 0
    var imageMode = ""
    var imageWidth = 0
    var imageHeight = 0
}
