/*
 * Realm row recording that menu itemcd of app appCode was bought for the profile whose id is
 * profileId.
 */
package jp.co.jalralio.getsugakuwakita.model.realm

import io.realm.RealmObject

/**
 * A bought result: the menu and the profile it was read for.
 */
open class AppraisalHistoryParams : RealmObject() {
    var id = 0
    var appCode = ""
    var itemcd = ""
    var profileId = 0
}
