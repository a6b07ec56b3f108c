/*
 * Creates and versions the regionselect SQLite database that CheckDao and ExtraDao work on.
 * SQLiteOpenHelper calls onCreate the first time the database is opened, which creates check_tbl
 * and extra_tbl with composite primary keys, and calls onUpgrade when the stored version is lower
 * than DATABASE_VERSION, which drops both tables and rebuilds them, discarding every saved row.
 * Neither method inserts rows; the DAOs' init methods do that. SQLite accepts the release_flg
 * column without a declared type.
 */
package jp.co.cybevel.regionselect.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * データベースヘルパー
 *
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /** データベース名 */
    private static final String DATABASE_NAME = "regionselect";

    /** データベースバージョン */
    private static final int DATABASE_VERSION = 1;

    /**
     * コンストラクタ(データベースファイルが存在しない場合、ファイル作成)
     *
     * @param context
     */
    public DataBaseHelper(Context context) {
        // A null cursor factory selects the default cursors; raising DATABASE_VERSION above 1 is
        // what makes existing installs run onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * テーブル作成(存在しない場合のみ)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.
     * sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // チェックテーブル作成
        String createQuestionTBL = "create table check_tbl ( "
                + "mode_id integer, " + "stage_no integer, "
                + "substage_no integer, " + "score integer, "
                + "history integer, " + "primary key("
                + "mode_id,stage_no,substage_no)" + " )";
        // SQL文の実行
        db.execSQL(createQuestionTBL);

        // エクストラテーブル作成
        createQuestionTBL = "create table extra_tbl ( " + "no integer, "
                + "mode_id integer, " + "stage_no integer, " + "score integer, "
                + "history integer, " + "release_flg, " + "primary key("
                + "no,mode_id,stage_no)" + " )";
        // SQL文の実行
        db.execSQL(createQuestionTBL);

    }

    /**
     * テーブルを削除して再作成
     *
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.
     * sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // チェックテーブル削除
        String dropQuestionCheckTBL = "drop table if exists check_tbl";
        // SQL文の実行
        db.execSQL(dropQuestionCheckTBL);

        // エクストラテーブル削除
        dropQuestionCheckTBL = "drop table if exists extra_tbl";
        // SQL文の実行
        db.execSQL(dropQuestionCheckTBL);

        // テーブルの再作成
        onCreate(db);

    }
}
