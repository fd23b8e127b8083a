/*
 * Realm row for one pre-result sub-menu title under itemcd; savePreResult stores a menu's list of
 * them.
 */
package jp.co.jalralio.getsugakuwakita.model.realm

import io.realm.RealmObject

/**
 * One sub-menu of a menu's pre-result.
 */
open class PreResultParams : RealmObject() {
    var itemcd = ""
    var subMenuTitle = ""
    var openedAt = ""
}
