/*
 * A third singleton callback; invoking it has no effect at all.
 */
package jp.co.jalralio.getsugakuwakita.activity

object EmptyAction3 : () -> Unit {
    override fun invoke() {
    }
}
