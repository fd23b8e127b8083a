/*
 * Realm row keeping the version, title, message and url of the latest notice.
 */
package jp.co.jalralio.getsugakuwakita.model.realm

import io.realm.RealmObject

/**
 * The latest new-app notice that was served.
 */
open class NewAppInfoGeneratorParams : RealmObject() {
    var version = ""
    var title = ""
    var message = ""
    var url = ""
}
