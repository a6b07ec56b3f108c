/*
 * Static helpers shared by the screen tests. They build intents from key-value pairs, run the main
 * looper, click views and press back, and read which drawable an ImageView was made from. They
 * also read or write the game's SQLite database through DataBaseHelper. Each database call opens
 * and closes its own helper, so no connection is kept between calls.
 */
package jp.co.cybevel.regionselect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import jp.co.cybevel.regionselect.database.DataBaseHelper;

/** Test helpers: what a user sees and does on a screen. */
final class Screens {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent intent(Object... extras) {
        Intent intent = new Intent();
        // Extras must come in pairs, a String key and then an Integer value, as in intent("mode",
        // 0, "stageNo", 1). An odd count throws an index error, and any other value type throws a
        // ClassCastException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
        }
        return intent;
    }

    /** Runs what waits on the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void backKey(Activity screen) {
        // A full key press takes a down event and then an up event.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The drawable resource an ImageView shows. */
    static int image(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void assertScreen(Class<?> expected, Activity screen) {
        // A null screen is compared as null, so a screen that never opened fails the assertion
        // rather than throwing.
        assertEquals(expected, screen == null ? null : screen.getClass());
    }

    /** The first column of the first row that a query with its values as parameters gives. */
    static int count(String sql, Object... args) {
        // rawQuery binds only strings, so each value goes through String.valueOf: 0 becomes "0".
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        DataBaseHelper helper = new DataBaseHelper(app());
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, values);
        cursor.moveToFirst();
        // The query must give at least one row, because getInt on an empty cursor throws.
        int count = cursor.getInt(0);
        cursor.close();
        helper.close();
        return count;
    }

    static void sql(String sql, Object... args) {
        DataBaseHelper helper = new DataBaseHelper(app());
        // execSQL binds the Object values as given.
        helper.getWritableDatabase().execSQL(sql, args);
        helper.close();
    }
}
