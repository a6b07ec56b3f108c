/*
 * Sends billing requests to the market's billing service and passes the answers on to
 * ResponseHandler. Each request kind is a BillingRequest subclass that supplies its method name
 * and any extra Bundle entries. runRequest sends at once while mService is set; otherwise it binds
 * and queues the request, and onServiceConnected drains the queue in order. mService is the shared
 * connection state. It is cleared on disconnect, on unbind and on a failed send, so the next
 * request binds again. setContext must supply a base context before any request, because
 * bindService, unbindService and the database writes all go through it.
 */
package jp.co.cybevel.regionselect.bill;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * マーケットの課金サービスに接続し、要求をBundleで送るサービス<br>
 * 接続前に出された要求は接続を待って送られる
 */
public class BillingService extends Service implements ServiceConnection {

    /** マーケットの課金サービス（未接続ならnull） */
    private IMarketBillingService mService;

    /** 接続待ちの要求 */
    private LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    /**
     * 課金要求の基底クラス
     */
    abstract class BillingRequest {

        /** 要求の種類 */
        private final String mMethod;

        BillingRequest(String method) {
            mMethod = method;
        }

        /**
         * Sends the request now, or binds and sends it once connected.
         * @return false when the market cannot be bound
         */
        boolean runRequest() {
            // True here only means the request was sent; the outcome arrives later through
            // responseCodeReceived.
            if (mService != null) {
                run();
                return true;
            }
            // A request is queued only after bindService has succeeded. A failed bind queues
            // nothing and returns false.
            if (bindToMarketBillingService()) {
                mPendingRequests.add(this);
                return true;
            }
            return false;
        }

        void run() {
            // Every request carries the method key, and subclasses add their own entries through
            // addParams.
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
            addParams(request);
            Bundle response;
            try {
                // mService is non-null on entry: runRequest checks it first, and the drain loop in
                // onServiceConnected checks it before each run.
                response = mService.sendBillingRequest(request);
            } catch (RemoteException e) {
                // Clearing the connection makes the next runRequest bind again. The empty Bundle
                // has no response code, so the step below reads it as an error.
                mService = null;
                response = new Bundle();
            }
            // A missing code falls back to RESULT_ERROR.ordinal(), which is 2, and valueOf(2)
            // gives RESULT_ERROR. Any out-of-range number, for example 7, also becomes
            // RESULT_ERROR.
            responseCodeReceived(Consts.ResponseCode.valueOf(response.getInt(
                    Consts.BILLING_RESPONSE_RESPONSE_CODE,
                    Consts.ResponseCode.RESULT_ERROR.ordinal())), response);
        }

        /**
         * The default adds nothing, so CheckBillingSupported and RestoreTransactions send only the
         * method key.
         */
        void addParams(Bundle request) {
        }

        abstract void responseCodeReceived(Consts.ResponseCode responseCode, Bundle response);
    }

    /**
     * 課金が利用できるかの確認
     */
    class CheckBillingSupported extends BillingRequest {

        CheckBillingSupported() {
            super(Consts.CHECK_BILLING_SUPPORTED);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode, Bundle response) {
            // Only RESULT_OK counts as supported; a user cancel and an error both report false.
            ResponseHandler.checkBillingSupportedResponse(
                    responseCode == Consts.ResponseCode.RESULT_OK);
        }
    }

    /**
     * アイテムの購入要求
     */
    public class RequestPurchase extends BillingRequest {

        private final String mProductId;

        private final String mDeveloperPayload;

        RequestPurchase(String itemId, String developerPayload) {
            super(Consts.REQUEST_PURCHASE);
            mProductId = itemId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        void addParams(Bundle request) {
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            // A null payload is left out of the Bundle rather than stored as null.
            if (mDeveloperPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode, Bundle response) {
            // The response callback is posted before the item callbacks, so the observer's handler
            // runs it first.
            ResponseHandler.responseCodeReceived(this, responseCode);
            purchaseStateChanged(response, mDeveloperPayload);
        }
    }

    /**
     * 購入履歴の復元要求
     */
    public class RestoreTransactions extends BillingRequest {

        RestoreTransactions() {
            super(Consts.RESTORE_TRANSACTIONS);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode, Bundle response) {
            ResponseHandler.responseCodeReceived(this, responseCode);
            // Restored items carry no payload because null is passed.
            purchaseStateChanged(response, null);
        }
    }

    public void setContext(Context context) {
        // A ContextWrapper accepts a base context only once, so this must be called once per
        // instance, before any request.
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    public boolean checkBillingSupported() {
        // Each call builds a new request. True means it was sent or queued, not that billing is
        // supported.
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    /**
     * 課金サービスとの接続を解除する
     */
    public void unbind() {
        try {
            // unbindService throws IllegalArgumentException when nothing is bound, so unbind is
            // swallowed and can be called at any time.
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // 接続していない
        }
        // With the connection cleared, the next request binds again.
        mService = null;
    }

    private boolean bindToMarketBillingService() {
        Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
        // setPackage limits the intent to the market package, so only its service can answer the
        // bind.
        intent.setPackage(Consts.MARKET_PACKAGE);
        try {
            // BIND_AUTO_CREATE starts the market service if it is not running. A SecurityException
            // counts as a failed bind.
            return bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * 応答に含まれる購入済アイテムをResponseHandlerに渡す
     */
    private void purchaseStateChanged(Bundle response, String developerPayload) {
        ArrayList<String> items = response.getStringArrayList(
                Consts.BILLING_RESPONSE_PURCHASED_ITEMS);
        // Responses without the item list record nothing. This covers the support check, errors
        // and the empty Bundle made after a RemoteException.
        if (items == null) {
            return;
        }
        for (String itemId : items) {
            // Every listed item is reported as PURCHASED and stamped with the time the response
            // arrived. This service is passed as the Context that ResponseHandler opens the
            // database with.
            ResponseHandler.purchaseResponse(this, Consts.PurchaseState.PURCHASED, itemId,
                    System.currentTimeMillis(), developerPayload);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        // The queue is drained first in, first out. If a send fails and clears mService, the loop
        // stops and the remaining requests stay queued until the next connection.
        while (mService != null && !mPendingRequests.isEmpty()) {
            mPendingRequests.removeFirst().run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The queue is kept; new requests will bind again.
        mService = null;
    }
}
