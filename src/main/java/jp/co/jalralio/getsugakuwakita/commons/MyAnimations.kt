/*
 * Wraps ObjectAnimator so that a caller can chain the next step after a fade: alpha animates the
 * view's alpha property and calls unit once the animator ends.
 */
package jp.co.jalralio.getsugakuwakita.commons

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

/**
 * View animations whose end runs a callback.
 */
class MyAnimations {

    /** Fades view from one alpha to another after delay ms, then runs unit. */
    fun alpha(view: View, from: Float, to: Float, duration: Long, delay: Long, unit: () -> Unit) {
        val animator = ObjectAnimator.ofFloat(view, "alpha", from, to)
        animator.duration = duration
        animator.startDelay = delay
        animator.addListener(object : AnimatorListenerAdapter() {
            // Android also calls onAnimationEnd after a cancel, so unit runs then too.
            override fun onAnimationEnd(animation: Animator) {
                unit()
            }
        })
        animator.start()
    }
}
