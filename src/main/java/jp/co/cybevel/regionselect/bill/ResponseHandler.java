/*
 * Connects BillingService to at most one registered PurchaseObserver through static state. Every
 * method synchronizes on the class, so registering and unregistering cannot interleave with a
 * dispatch. With no observer registered, callbacks are dropped, but purchase states are still
 * written to the database.
 */
package jp.co.cybevel.regionselect.bill;

import android.content.Context;

/**
 * BillingServiceが受け取った応答を、登録されたオブザーバに渡す<br>
 * 購入状態はオブザーバに渡す前にPurchaseDatabaseへ書き込む
 */
public class ResponseHandler {

    /** 登録中のオブザーバ（未登録ならnull） */
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        // A new registration replaces any earlier observer.
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // The observer is cleared only if it is the one registered. A late unregister from an
        // older screen therefore leaves a newer registration in place.
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    static synchronized void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postBillingSupported(supported);
        }
    }

    static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
        }
    }

    static synchronized void responseCodeReceived(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
        }
    }

    static synchronized void purchaseResponse(Context context, Consts.PurchaseState purchaseState,
            String productId, long purchaseTime, String developerPayload) {
        // A fresh database is opened and closed for each reported item. quantity becomes 1 for
        // PURCHASED and 0 for any other state.
        PurchaseDatabase db = new PurchaseDatabase(context);
        int quantity = db.updatePurchase(productId, purchaseState);
        db.close();
        // The write above happens whether or not an observer is registered, so later screens can
        // see the purchase through isHardStatus.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity,
                    purchaseTime, developerPayload);
        }
    }
}
