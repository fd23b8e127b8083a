/*
 * Realm row tying a result's itemcd to its motif strings for the user and for the partner.
 */
package jp.co.jalralio.getsugakuwakita.model.realm

import io.realm.RealmObject

/**
 * The motif numbers of a result, each "n_m", for the user (Me) and the partner (You).
 */
open class ResultImageParams : RealmObject() {
    var itemcd = ""
    var motifDataMe = ""
    var motifDataYou = ""
}
