/*
 * Keeps owned items in one SQLite table keyed by item ID. Each instance opens the database
 * writable in its constructor and holds it until close. updatePurchase, called by ResponseHandler
 * for each reported item, inserts or deletes a row. isHardStatus checks whether the hard mode item
 * has a row. queryAllPurchasedItems hands out every row on a cursor that the caller must close.
 */
package jp.co.cybevel.regionselect.bill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 購入済みアイテムのデータベース<br>
 * アイテムID（_id）ごとに所有数を持つ
 */
public class PurchaseDatabase {

    /** データベース名 */
    private static final String DATABASE_NAME = "purchase.db";

    /** データベースバージョン */
    private static final int DATABASE_VERSION = 1;

    /** テーブル名 */
    private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";

    /** カラム　_id（アイテムID） */
    private static final String PURCHASED_PRODUCT_ID_COL = "_id";

    /** カラム　quantity */
    private static final String PURCHASED_QUANTITY_COL = "quantity";

    /** ハードモードのアイテムID */
    private static final String HARD_MODE = "hard_mode";

    private DatabaseHelper mDatabaseHelper;

    private SQLiteDatabase mDb;

    public PurchaseDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        // The first open creates the file and runs DatabaseHelper.onCreate to build the table.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        mDatabaseHelper.close();
    }

    /**
     * ハードモード購入状態
     * @return 購入済ならtrue
     */
    public boolean isHardStatus() {
        Cursor cursor = mDb.query(PURCHASED_ITEMS_TABLE_NAME,
                new String[] { PURCHASED_PRODUCT_ID_COL },
                PURCHASED_PRODUCT_ID_COL + " = ?", new String[] { HARD_MODE },
                null, null, null);
        // moveToFirst is true when at least one row matches. The quantity is never read, so any
        // row with the hard mode ID counts as bought.
        boolean purchased = cursor.moveToFirst();
        cursor.close();
        return purchased;
    }

    /**
     * 購入済アイテムをすべて返す
     */
    public Cursor queryAllPurchasedItems() {
        // All columns and all rows are returned unfiltered. The caller must close the cursor
        // before close() is called.
        return mDb.query(PURCHASED_ITEMS_TABLE_NAME, null, null, null, null,
                null, null);
    }

    /**
     * PURCHASED records the item, any other state takes it away.
     * @return 所有数
     */
    synchronized int updatePurchase(String productId, Consts.PurchaseState purchaseState) {
        // Deleting an ID that has no row changes nothing, and 0 is still returned.
        if (purchaseState != Consts.PurchaseState.PURCHASED) {
            mDb.delete(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_PRODUCT_ID_COL + " = ?",
                    new String[] { productId });
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(PURCHASED_PRODUCT_ID_COL, productId);
        values.put(PURCHASED_QUANTITY_COL, 1);
        // replace overwrites the existing row with the same _id, so a second purchase of one item
        // still leaves a single row with quantity 1.
        mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
        return 1;
    }

    /**
     * データベースヘルパー
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The _id primary key is what lets replace act as insert-or-overwrite.
            db.execSQL("create table " + PURCHASED_ITEMS_TABLE_NAME + " ( "
                    + PURCHASED_PRODUCT_ID_COL + " text primary key, "
                    + PURCHASED_QUANTITY_COL + " integer default 0 )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
