/*
 * Holds the values that the billing classes must agree on: the intent and package used to bind,
 * the request method names, the Bundle keys, and the enums for response codes and purchase states.
 */
package jp.co.cybevel.regionselect.bill;

/**
 * 課金で使用する定数（マーケットの課金サービスとやり取りするBundleのキーと応答コード）
 *
 */
public class Consts {

    /** マーケットが返す応答コード（番号は順序どおり） */
    public enum ResponseCode {
        /**
         * Ordinals are the numbers carried under RESPONSE_CODE: 0 is OK, 1 is user canceled and 2
         * is error. Reordering these constants changes how every response is read.
         */
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_ERROR;

        /** 範囲外の番号はRESULT_ERROR */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            // For example, -1 or 3 both decode to RESULT_ERROR.
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    /** アイテムの購入状態 */
    public enum PurchaseState {
        /**
         * BillingService only ever reports PURCHASED. PurchaseDatabase.updatePurchase treats any
         * other state as removing the item.
         */
        PURCHASED,
        CANCELED,
        REFUNDED
    }

    /** マーケットの課金サービスに接続するインテント */
    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE = "com.android.vending";

    /** 要求の種類 */
    public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
    public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
    public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

    /** 要求Bundleのキー */
    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

    /** 応答Bundleのキー（購入済アイテムはアイテムIDのリスト） */
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BILLING_RESPONSE_PURCHASED_ITEMS = "PURCHASED_ITEMS";
}
