/*
 * Robolectric tests that drive the billing screen through Phone and the Screens helpers. Purchases
 * are read back through PurchaseDatabase.isHardStatus. MarketBillingService.pays is set before a
 * purchase is expected to go through. The tests cover the buy button's states, where the screen
 * returns to for each "billing" origin value, the hard mode lock on mode select, and the clear
 * screen's offer after stage 30-5.
 */
package jp.co.cybevel.regionselect;

import static jp.co.cybevel.regionselect.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.cybevel.regionselect.bill.PurchaseDatabase;
import phone.MarketBillingService;
import phone.Phone;

/** Buying hard mode, and the purchase's part in mode select and the clear screen. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final Phone phone = new Phone();

    /**
     * Starts the billing screen with the origin in the "billing" extra, then calls idle() before
     * returning it.
     */
    private Activity billing(int from) {
        Activity billing = phone.start(BillingActivity.class, intent("billing", from));
        idle();
        return billing;
    }

    private static boolean hardBought() {
        // Opens its own database on the app context and closes it after the single check.
        PurchaseDatabase db = new PurchaseDatabase(app());
        boolean bought = db.isHardStatus();
        db.close();
        return bought;
    }

    /**
     * Sets pays first so the tap on the buy image records the purchase.
     */
    private void buyHardMode() {
        MarketBillingService.pays = true;
        click(billing(0), R.id.bill_iv);
        idle();
    }

    @Test
    public void buyingHardModeUnpaidChangesNothingAndPaidRecordsIt() throws Exception {
        Activity billing = billing(1);
        View buy = billing.findViewById(R.id.bill_iv);
        assertTrue("usable once billing is supported", buy.isEnabled());
        // The billing screen must have set db_initialized in its private preferences by the time
        // it is shown.
        assertTrue(billing.getPreferences(Activity.MODE_PRIVATE).getBoolean("db_initialized", false));

        // This first tap is made without setting pays: nothing is recorded, and the button stays
        // enabled with the buy image.
        buy.performClick();
        idle();
        assertFalse(hardBought());
        assertTrue(buy.isEnabled());
        assertEquals(R.drawable.billing_buy, image(billing, R.id.bill_iv));

        // The paid tap records hard mode, disables the button and swaps in the purchased image and
        // text.
        MarketBillingService.pays = true;
        buy.performClick();
        idle();
        assertTrue(hardBought());
        assertFalse(buy.isEnabled());
        assertEquals(R.drawable.billing_purchased, image(billing, R.id.bill_iv));
        String purchased = billing.getString(R.string.bill_purchase_text);
        assertEquals(purchased, ((TextView) billing.findViewById(R.id.bill_text)).getText().toString());

        // A freshly started screen shows the purchased state again, which it can only get from the
        // stored purchase.
        billing = billing(0);
        assertEquals(R.drawable.billing_purchased, image(billing, R.id.bill_iv));
        assertEquals(purchased, ((TextView) billing.findViewById(R.id.bill_text)).getText().toString());
    }

    @Test
    public void billingLeadsBackToTheScreenItCameFrom() throws Exception {
        // Parallel arrays: origin 0 returns to the top menu, and origins 1 and 2 return to mode
        // select. Each origin is checked with both the back button and the back key.
        int[] from = { 0, 1, 2 };
        Class<?>[] to = { TopMenuActivity.class, ModeSelectActivity.class, ModeSelectActivity.class };
        for (int i = 0; i < from.length; i++) {
            click(billing(from[i]), R.id.bill_btn_back);
            assertScreen(to[i], phone.next());
            backKey(billing(from[i]));
            assertScreen(to[i], phone.next());
        }
    }

    @Test
    public void hardModeIsLockedUntilBought() throws Exception {
        phone.start(TopMenuActivity.class, intent());
        Activity modes = phone.start(ModeSelectActivity.class, intent());
        // Before buying, the key image is shown, and tapping hard mode opens billing with origin
        // 1.
        assertEquals(View.VISIBLE, modes.findViewById(R.id.modeselect_hard_key_iv).getVisibility());
        click(modes, R.id.modeselect_hard_iv);
        Activity billing = phone.next();
        assertScreen(BillingActivity.class, billing);
        assertEquals(1, billing.getIntent().getIntExtra("billing", 0));

        // After buying, the key is hidden and the new badge shows. Tapping hard mode opens no
        // screen within 100 and selects hard mode, filling the grid with 50 stages.
        buyHardMode();
        modes = phone.start(ModeSelectActivity.class, intent());
        assertEquals(View.INVISIBLE, modes.findViewById(R.id.modeselect_hard_key_iv).getVisibility());
        assertEquals(View.VISIBLE, modes.findViewById(R.id.modeselect_hard_new_iv).getVisibility());
        click(modes, R.id.modeselect_hard_iv);
        assertNull(phone.next(100));
        assertEquals(R.drawable.modeselect_hard_on, image(modes, R.id.modeselect_hard_iv));
        GridView grid = modes.findViewById(R.id.modeselect_grid);
        assertEquals(50, grid.getAdapter().getCount());
    }

    @Test
    public void nextAfterNormal30_5OffersHardModeUntilBought() throws Exception {
        phone.start(TopMenuActivity.class, intent());
        // Key/value pairs for the clear extras: mode 1, stage 30, sub-stage 5, min 2, count 2,
        // score 3 and history 99.
        Object[] last = { "mode", 1, "stageNo", 30, "subsStageNo", 5, "min", 2, "count", 2, "score", 3, "history", 99 };
        click(phone.start(ClearActivity.class, intent(last)), R.id.clear_next_iv);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(phone.screen().getString(R.string.clear_bill_message), shadowOf(offer).getMessage().toString());
        // Accepting the offer opens billing with origin 2; the negative button goes to mode select
        // instead.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity billing = phone.next();
        assertScreen(BillingActivity.class, billing);
        assertEquals(2, billing.getIntent().getIntExtra("billing", 0));

        click(phone.start(ClearActivity.class, intent(last)), R.id.clear_next_iv);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertScreen(ModeSelectActivity.class, phone.next());

        buyHardMode();
        // reset() clears the stored dialog, so the null check only sees a dialog shown after the
        // purchase.
        ShadowAlertDialog.reset();
        click(phone.start(ClearActivity.class, intent(last)), R.id.clear_next_iv);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertScreen(ModeSelectActivity.class, phone.next());
    }
}
