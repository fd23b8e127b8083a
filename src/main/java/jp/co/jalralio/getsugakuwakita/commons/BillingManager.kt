/*
 * initialize has to run before startPurchase, because storeBilling is lateinit and reading it
 * unset throws. initialize stores the two callbacks and builds a StoreBilling whose listener picks
 * one of them by its first argument and ignores the second.
 */
package jp.co.jalralio.getsugakuwakita.commons

import android.app.Activity

import billing.StoreBilling

/**
 * Buys the app's products from the store and reports each purchase's outcome to the screen that
 * started it.
 */
class BillingManager {
    private var onPurchaseSucceeded: () -> Unit = {}
    private var onPurchaseFailed: () -> Unit = {}
    private lateinit var storeBilling: StoreBilling

    fun initialize(activity: Activity, onPurchaseSucceeded: () -> Unit, onPurchaseFailed: () -> Unit) {
        this.onPurchaseSucceeded = onPurchaseSucceeded
        this.onPurchaseFailed = onPurchaseFailed
        // The listener calls the fields through this, so it always runs the callbacks of the
        // latest initialize.
        storeBilling = StoreBilling(activity) { paid, _ ->
            if (paid) this.onPurchaseSucceeded() else this.onPurchaseFailed()
        }
    }

    /** Starts buying productId (a subscription when isSubscription). */
    fun startPurchase(activity: Activity, productId: String, isSubscription: Boolean) {
        storeBilling.launchPurchase(activity, productId, isSubscription)
    }
}
