/*
 * Stand-in for the app store's billing service, which can't be reached here. Every purchase is
 * answered unpaid, unless a test has marked that product paid with markPaid.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class StoreBilling {
    public interface PurchaseListener {
        void onPurchaseFinished(boolean paid, String productId);
    }

    private static final Set<String> paidProducts = new HashSet<>();

    private final PurchaseListener listener;

    public StoreBilling(Context context, PurchaseListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next purchase of productId is answered paid. */
    public static synchronized void markPaid(String productId) {
        paidProducts.add(productId);
    }

    /** Answers the purchase on the main looper, as the store would after its own screen. */
    public void launchPurchase(Activity activity, final String productId, boolean isSubscription) {
        final boolean paid;
        synchronized (StoreBilling.class) {
            paid = paidProducts.remove(productId);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseFinished(paid, productId));
    }
}
