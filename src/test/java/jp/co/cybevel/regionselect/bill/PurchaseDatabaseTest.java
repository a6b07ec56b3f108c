/*
 * Checks PurchaseDatabase's purchased items: a PURCHASED update adds an item with quantity 1, and
 * a repeat keeps it at 1. Any other state removes the item. isHardStatus follows only the
 * hard_mode item. quantity scans every row for the item id and gives 0 when it is absent.
 */
package jp.co.cybevel.regionselect.bill;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDatabaseTest {

    private static int quantity(PurchaseDatabase db, String item) {
        Cursor cursor = db.queryAllPurchasedItems();
        int quantity = 0;
        // The last matching row wins, and the loop gives 0 if no row matches.
        while (cursor.moveToNext()) {
            if (item.equals(cursor.getString(cursor.getColumnIndexOrThrow("_id")))) {
                quantity = cursor.getInt(cursor.getColumnIndexOrThrow("quantity"));
            }
        }
        cursor.close();
        return quantity;
    }

    @Test
    public void purchasedAddsAnItemAndAnyOtherStateTakesItAway() {
        PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
        assertFalse(db.isHardStatus());
        assertEquals(1, db.updatePurchase("other", Consts.PurchaseState.PURCHASED));
        assertFalse("only hard_mode opens hard mode", db.isHardStatus());
        assertEquals(1, db.updatePurchase("hard_mode", Consts.PurchaseState.PURCHASED));
        assertEquals(1, db.updatePurchase("hard_mode", Consts.PurchaseState.PURCHASED));
        assertTrue(db.isHardStatus());
        assertEquals(1, quantity(db, "hard_mode"));
        // REFUNDED returns 0 and removes hard_mode while leaving other at quantity 1.
        assertEquals(0, db.updatePurchase("hard_mode", Consts.PurchaseState.REFUNDED));
        assertFalse(db.isHardStatus());
        assertEquals(0, quantity(db, "hard_mode"));
        assertEquals(1, quantity(db, "other"));
        db.close();
    }
}
