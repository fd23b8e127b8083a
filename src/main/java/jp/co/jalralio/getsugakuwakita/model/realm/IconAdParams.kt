/*
 * Realm row naming one icon-ad app by display, project and package name.
 */
package jp.co.jalralio.getsugakuwakita.model.realm

import io.realm.RealmObject

/**
 * An app shown in the icon ads.
 */
open class IconAdParams : RealmObject() {
    var name = ""
    var projectName = ""
    var packageName = ""
}
