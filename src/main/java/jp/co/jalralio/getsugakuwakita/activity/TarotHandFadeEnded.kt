package jp.co.jalralio.getsugakuwakita.activity

/** アニメーション end() で何もしたくないときに使う */
internal object TarotHandFadeEnded : () -> Unit {
    /**
     * Passed as the end callback of the tarot hand fade-out; code here runs when that fade ends.
     */
    override fun invoke() {}
}
