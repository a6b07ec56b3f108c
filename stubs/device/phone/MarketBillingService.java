package phone;

import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import jp.co.cybevel.regionselect.bill.Consts;

/**
 * Stand-in for the market's billing service, the host that sells the app's items. Billing is
 * supported; a purchase is answered unpaid (RESULT_USER_CANCELED, nothing is owned) unless test
 * code sets {@link #pays}; restoring reports what it has sold.
 */
public class MarketBillingService extends IMarketBillingService.Stub {

    /** Set by test code only: the market takes the payment and the item is PURCHASED. */
    public static boolean pays;

    private final Set<String> sold = new LinkedHashSet<String>();

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString(Consts.BILLING_REQUEST_METHOD);
        Consts.ResponseCode code = Consts.ResponseCode.RESULT_OK;
        ArrayList<String> items = new ArrayList<String>();
        if (Consts.REQUEST_PURCHASE.equals(method)) {
            if (pays) {
                String item = request.getString(Consts.BILLING_REQUEST_ITEM_ID);
                sold.add(item);
                items.add(item);
            } else {
                code = Consts.ResponseCode.RESULT_USER_CANCELED;
            }
        } else if (Consts.RESTORE_TRANSACTIONS.equals(method)) {
            items.addAll(sold);
        }
        Bundle answer = new Bundle();
        answer.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, code.ordinal());
        answer.putStringArrayList(Consts.BILLING_RESPONSE_PURCHASED_ITEMS, items);
        return answer;
    }
}
