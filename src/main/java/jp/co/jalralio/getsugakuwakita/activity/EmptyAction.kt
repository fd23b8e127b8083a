/*
 * Singleton no-op callback, usable wherever a () -> Unit is needed.
 */
package jp.co.jalralio.getsugakuwakita.activity

object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
