/*
 * Realm row of one profile: the user's name, birth date and time, prefecture code and gender, then
 * the same fields prefixed target for the partner.
 */
package jp.co.jalralio.getsugakuwakita.model.realm

import io.realm.RealmObject

/**
 * A registered profile: the user's fields and the partner's (target) fields.
 */
open class ProfileParams : RealmObject() {
    var id = 0
    var fullName = ""
    var birthday = ""
    var birthtime = ""
    var birthtimeUnknown = false
    var fromPref = "0"
    var gender = ""
    var targetFullName = ""
    var targetBirthday = ""
    var targetBirthtime = ""
    var targetBirthtimeUnknown = false
    var targetFromPref = "0"
    var targetGender = ""
}
