/*
 * Base class for a screen that wants billing results. ResponseHandler calls the package-private
 * post methods on whatever thread delivers a response. Each post method wraps its arguments in a
 * Runnable and posts it to the handler given at construction, so the abstract callbacks run on
 * that handler's thread in posting order. Subclasses implement the four callbacks.
 */
package jp.co.cybevel.regionselect.bill;

import android.app.Activity;
import android.os.Handler;

/**
 * 課金の応答を受け取るオブザーバ<br>
 * ResponseHandlerから届いた応答は、生成時のハンドラ上でコールバックされる
 */
public abstract class PurchaseObserver {

    /** コールバックを実行するハンドラ */
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        // The activity argument is not stored; only the handler is used.
        mHandler = handler;
    }

    /** 課金が利用できるかの応答 */
    public abstract void onBillingSupported(boolean supported);

    /** アイテムの購入状態が変わった */
    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState,
            String itemId, int quantity, long purchaseTime, String developerPayload);

    /** 購入リクエストの応答 */
    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    /** 購入履歴復元の応答 */
    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    /**
     * Parameters are final so the posted Runnable can capture them.
     */
    void postBillingSupported(final boolean supported) {
        mHandler.post(new Runnable() {
            public void run() {
                onBillingSupported(supported);
            }
        });
    }

    /**
     * quantity comes from PurchaseDatabase.updatePurchase: 1 when the item is now recorded, 0 when
     * it was removed.
     */
    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
                        developerPayload);
            }
        });
    }

    /**
     * The request object passed in is the one that was sent, so a subclass can tell which request
     * this response answers.
     */
    void postRequestPurchaseResponse(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            public void run() {
                onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
            final Consts.ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            public void run() {
                onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }
}
