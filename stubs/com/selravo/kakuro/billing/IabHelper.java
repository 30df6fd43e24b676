/*
 * Stand-in for the in-app billing helper (Play billing is not rebuilt here). It answers unpaid,
 * as the store answers a player who has bought nothing: set-up succeeds, nothing is owned and a
 * purchase flow ends in a failure. Only a test's own call to setPaidForTest makes an item paid: it is
 * then owned, and buying it succeeds. Every answer comes on the main thread, after the call has
 * returned.
 */
package com.selravo.kakuro.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private static final Set<String> PAID = new HashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int requestCode = -1;
    private String sku;
    private String payload;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** For tests only: whether the store takes the payment for this item. */
    public static void setPaidForTest(String sku, boolean paid) {
        if (paid) {
            PAID.add(sku);
        } else {
            PAID.remove(sku);
        }
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        for (String paid : PAID) {
            inventory.addPurchase(new Purchase(paid, ""));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK), inventory);
            }
        });
    }

    /**
     * The store's answer comes back as an activity result, which the activity hands to
     * handleActivityResult.
     */
    public void launchPurchaseFlow(final Activity act, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        this.sku = sku;
        this.payload = extraData;
        this.purchaseListener = listener;
        final int resultCode = PAID.contains(sku) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, resultCode, null);
            }
        });
    }

    /** False when the result is not the answer to this helper's purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode == Activity.RESULT_OK && PAID.contains(sku)) {
            listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK),
                    new Purchase(sku, payload));
        } else {
            listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED), null);
        }
        return true;
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        purchaseListener = null;
    }
}
