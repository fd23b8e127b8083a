/*
 * Callable that does nothing, passed wherever an action is required.
 */
package jp.co.jalralio.getsugakuwakita.activity

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
