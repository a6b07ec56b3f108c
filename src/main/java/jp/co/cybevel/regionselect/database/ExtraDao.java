/*
 * Manages extra_tbl, one row per mode and stage with a running number no, through the
 * SQLiteDatabase given to the constructor. init seeds every row as not released; the two
 * updateExtraRelease overloads set either a row's score or its release flag, each in its own
 * transaction; selectExtraState returns only released rows as ExtraDto objects. Updates match rows
 * by mode and stage, not by no.
 */
package jp.co.cybevel.regionselect.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * エクストラテーブル操作Dao
 *
 */
public class ExtraDao {

    /** データベース */
    private SQLiteDatabase db;

    /** カラム　no */
    private static final String COLUMN_NO = "no";

    /** カラム　mode_id */
    private static final String COLUMN_MODE_ID = "mode_id";

    /** カラム　stage_no */
    private static final String COLUMN_STAGE_NO = "stage_no";

    /** カラム　score */
    private static final String COLUMN_SCORE = "score";

    /** カラム　history */
    private static final String COLUMN_HISTORY = "history";

    /** カラム　release_flg */
    private static final String COLUMN_RELEASE_FLG = "release_flg";

    /** テーブル名 */
    private static final String TABLE_NAME = "extra_tbl";

    /** カラムリスト */
    private String[] COLUMNS = { TABLE_NAME, COLUMN_MODE_ID, COLUMN_STAGE_NO,
            COLUMN_SCORE, COLUMN_HISTORY, COLUMN_RELEASE_FLG };

    /**
     *　コンストラクタ
     *
     * @param db
     */
    public ExtraDao(SQLiteDatabase db) {
        // Keeps the caller's database; this class never opens or closes it.
        this.db = db;
    }

    /**
     * エクストラテーブル初期化
     *
     */
    public void init() {

        // トランザクション開始
        db.beginTransaction();

        // no runs across all modes rather than restarting per mode: mode 0 stages 1-10 get 1-10,
        // mode 1 stages 1-30 get 11-40, mode 2 stages 1-50 get 41-90, so 90 rows in all.
        int no = 1;

        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                for (int j = 1; j <= 10; j++) {

                    db.execSQL(initSQL(no, i, j));

                    no++;

                }
            } else if (i == 1) {
                for (int j = 1; j <= 30; j++) {

                    db.execSQL(initSQL(no, i, j));

                    no++;
                }
            } else if (i == 2) {
                for (int j = 1; j <= 50; j++) {
                    db.execSQL(initSQL(no, i, j));

                    no++;

                }
            }

        }

        // コミット
        db.setTransactionSuccessful();

        // トランザクション終了
        db.endTransaction();

    }

    /**
     * エクストラテーブル初期化SQL作成
     *
     * @return SQL
     */
    private String initSQL(int no, int modeId, int stageNo) {

        // Values follow the column order no, mode_id, stage_no, score, history, release_flg, so
        // each row starts with score 0, history 99 and release flag 0, for example
        // (11,1,1,0,99,0).
        String sql = "insert into extra_tbl values (" + no + "," + modeId
                + "," + stageNo + "," + "0,99,0)";

        return sql;

    }

    /**
     * エクストラ状態調査
     *
     * @return エクストラレコードリスト
     */
    public List<ExtraDto> selectExtraState() {

        // エクストラテーブルリスト
        List<ExtraDto> list = new ArrayList<ExtraDto>();

        //SQL
        String sql = "select "
                + "no,mode_id,stage_no,score,history,release_flg " +
                "from extra_tbl " +
                "where release_flg = 1 ";

        // SQLの実行とカーソルへの取得(クエリ)
        Cursor cursor = this.db.rawQuery(sql, null);

        // クエリ結果のカーソル移動
        while (cursor.moveToNext()) {

            // エクストラテーブルDto作成
            ExtraDto dto = new ExtraDto();

            // 取得したカーソルからdtoへデータセット
            dto.setNo(cursor.getInt(0));
            dto.setModeId(cursor.getInt(1));
            dto.setStageNo(cursor.getInt(2));
            dto.setScore(cursor.getInt(3));
            dto.setHistory(cursor.getInt(4));
            // release_flg is kept as the stored int and ExtraDto.isReleaseFlg turns it into a
            // boolean; right after init no row has flag 1, so the list stays empty until a row is
            // released.
            dto.setReleaseFlg(cursor.getInt(5));

            // テーブルDtoをセット
            list.add(dto);

        }

        //クローズ
        cursor.close();

        return list;
    }

    /**
     * エクストラテーブル更新
     *
     * @param modeId
     * @param stageNo
     * @param score
     */
    public void updateExtraRelease(int modeId, int stageNo, int score) {

        // SQL作成
        String sql = "update extra_tbl set score = " + score +
                " where mode_id = " + modeId +
                " and stage_no = " + stageNo;

        // トランザクション開始
        db.beginTransaction();

        //SQL実行
        db.execSQL(sql);

        // コミット
        db.setTransactionSuccessful();

        // トランザクション終了
        db.endTransaction();

    }

    /**
     * リリースフラグ更新
     *
     * @param modeId
     * @param stageNo
     * @param releaseFlg
     */
    public void updateExtraRelease(int modeId, int stageNo, boolean releaseFlg) {

        // true is stored as 1 and false as 0, the value that selectExtraState filters on and
        // ExtraDto.isReleaseFlg tests for.
        int flg = 0;

        if (releaseFlg) {
            flg = 1;

        }

        // SQL作成
        String sql = "update extra_tbl set release_flg = " + flg
                + " where mode_id = " + modeId
                + " and stage_no = " + stageNo;

        // トランザクション開始
        db.beginTransaction();

        //SQL実行
        db.execSQL(sql);

        // コミット
        db.setTransactionSuccessful();

        // トランザクション終了
        db.endTransaction();

    }

}
