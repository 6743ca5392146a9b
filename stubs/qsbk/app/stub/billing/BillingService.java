package qsbk.app.stub.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the WeChat and Alipay payment services (a billing service): it takes no money and
 * answers every payment unpaid. Only a test's own call ({@link #setPaidForTest}) makes it answer
 * paid; the orders so paid are what the backend stand-in finds paid when it checks.
 */
public final class BillingService {

    public interface PayCallback {
        void onResult(boolean paid);
    }

    private static boolean sPaidForTest;
    private static final Set<String> sPaidOrders = new HashSet<>();

    private BillingService() {
    }

    /** Pays the order through WeChat (payWay 0) or Alipay (1); the answer comes on the main thread. */
    public static void pay(Activity activity, int payWay, String orderId, PayCallback callback) {
        boolean paid;
        synchronized (BillingService.class) {
            paid = sPaidForTest;
            if (paid) {
                sPaidOrders.add(orderId);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(paid));
    }

    /** Whether the provider took the money for that order. */
    public static synchronized boolean isPaid(String orderId) {
        return sPaidOrders.contains(orderId);
    }

    /** For tests only: later payments are answered paid (true) or unpaid again (false). */
    public static synchronized void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }
}
