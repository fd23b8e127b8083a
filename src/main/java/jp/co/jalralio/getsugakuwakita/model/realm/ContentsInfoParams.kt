/*
 * Realm row holding one menu's served fields, mostly as text; tests read its name by app code and
 * item code through getContentsInfo.
 */
package jp.co.jalralio.getsugakuwakita.model.realm

import io.realm.RealmObject

/**
 * A menu of an app (appCode) as the contents-info API serves it.
 */
open class ContentsInfoParams : RealmObject() {
    var appCode = ""
    var itemcd = ""
    var name = ""
    var category = ""
    var flags = ""
    var price = ""
    var oldPrice = ""
    var person = ""
    var recommends = ""
    var openedAt = ""
    var closedAt = ""
    var orderNum = 0
}
