/*
 * Empty action passed as the end callback of the matrix2 fade-in.
 */
package jp.co.jalralio.getsugakuwakita.activity

internal object TarotMatrixFadeEnded : () -> Unit {
    override fun invoke() {}
}
