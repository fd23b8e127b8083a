/*
 * Shows the menu list screen fixed to the additional-update section instead of the stored
 * category.
 */
package jp.co.jalralio.getsugakuwakita.activity

/**
 * The additional-update menus, as MenuListActivity lists "additional".
 */
class AdditionalUpdateActivity : MenuListActivity() {
    override fun category(): String = "additional"
}
