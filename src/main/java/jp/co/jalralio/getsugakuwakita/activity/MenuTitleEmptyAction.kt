/*
 * An invocable with an empty body, used where a menu-title tap must do nothing.
 */
package jp.co.jalralio.getsugakuwakita.activity

object MenuTitleEmptyAction: () -> Unit {

    override fun invoke() {
    }
}
