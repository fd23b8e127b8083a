/*
 * Another singleton () -> Unit whose invoke does nothing when called.
 */
package jp.co.jalralio.getsugakuwakita.activity

object EmptyAction2 : () -> Unit {
    override fun invoke() {
    }
}
