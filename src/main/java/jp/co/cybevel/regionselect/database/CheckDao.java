/*
 * Reads and writes check_tbl rows, one per mode, stage and substage, through the SQLiteDatabase
 * passed to the constructor, which the caller opens and owns. init seeds every row once;
 * updateCheck later stores a score and history for one substage; the select methods read them back
 * as a count, per-stage totals with an open flag, per-substage scores, or one history value. Each
 * writing method wraps its statements in its own transaction, and each query closes its cursor
 * before returning. Every statement is built by concatenating the int arguments into the SQL text.
 */
package jp.co.cybevel.regionselect.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * チェックテーブル操作Dao
 *
 */
public class CheckDao {

    /** データベース */
    private SQLiteDatabase db;

    /** カラム　mode_id */
    private static final String COLUMN_MODE_ID = "mode_id";

    /** カラム　stage_no */
    private static final String COLUMN_STAGE_NO = "stage_no";

    /** カラム　substage_no */
    private static final String COLUMN_SUBSTAGE_NO = "substage_no";

    /** カラム　score */
    private static final String COLUMN_SCORE = "score";

    /** カラム　clear_flg */
    private static final String COLUMN_CLEAR_FLG = "clear_flg";

    /** カラム　history */
    private static final String COLUMN_HISTORY = "history";

    /** テーブル名 */
    private static final String TABLE_NAME = "check_tbl";

    /** カラムリスト */
    private String[] COLUMNS = { TABLE_NAME, COLUMN_MODE_ID, COLUMN_STAGE_NO,
            COLUMN_SUBSTAGE_NO, COLUMN_SCORE, COLUMN_HISTORY };

    /**
     * Keeps the given database for every later call; nothing in this class opens or closes it.
     */
    public CheckDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * チェックテーブル初期化
     *
     */
    public void init() {

        // トランザクション開始
        db.beginTransaction();

        // Seeds 10 stages for mode 0, 30 for mode 1 and 50 for mode 2, each with substages 1 to 5,
        // so 50 + 150 + 250 = 450 rows in one transaction. Mode, stage and substage form the
        // table's primary key, so this expects none of these rows to exist yet.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                for (int j = 1; j <= 10; j++) {
                    for (int k = 1; k <= 5; k++) {

                        // SQL作成
                        db.execSQL(initSQL(i, j, k));

                    }
                }
            } else if (i == 1) {
                for (int j = 1; j <= 30; j++) {
                    for (int k = 1; k <= 5; k++) {
                        // SQL作成
                        db.execSQL(initSQL(i, j, k));

                    }
                }
            } else if (i == 2) {
                for (int j = 1; j <= 50; j++) {
                    for (int k = 1; k <= 5; k++) {
                        // SQL作成
                        db.execSQL(initSQL(i, j, k));

                    }
                }
            }

        }

        // コミット
        db.setTransactionSuccessful();

        // トランザクション終了
        db.endTransaction();

    }

    /**
     * チェックテーブル初期化SQL作成
     *
     * @return SQL
     */
    private String initSQL(int modeId, int stageNo, int subStageNo) {
        // Values follow the column order mode_id, stage_no, substage_no, score, history, so each
        // seeded row starts with score 0 and history 99; for example initSQL(1, 3, 2) gives insert
        // into check_tbl values (1,3,2,0,99).
        String sql = "insert into check_tbl values (" + modeId + "," + stageNo
                + "," + subStageNo + "," + "0,99)";

        return sql;

    }

    /**
     * モード状態調査
     *
     * @param modeId
     * @return クリア問題数
     */
    public int selectModeState(int modeId) {

        //SQL
        String sql = "select count(*) from check_tbl where mode_id = " + modeId
                + " and score <> 0";

        // SQLの実行とカーソルへの取得(クエリ)
        Cursor cursor = this.db.rawQuery(sql, null);

        // クエリ結果のカーソル移動
        cursor.moveToNext();

        // count(*) yields exactly one row, so one moveToNext is enough; the value counts the
        // mode's substages with a nonzero score, which is 0 right after init.
        int result = cursor.getInt(0);

        //クローズ
        cursor.close();

        return result;
    }

    /**
     * ステージクリア状態調査
     *
     * @param modeId
     * @return チェックテーブル
     */
    public List<CheckDto> selectStageState(int modeId) {

        // チェックテーブルリスト
        List<CheckDto> list = new ArrayList<CheckDto>();

        //SQL
        String sql = " " +
                "select " +
                "    t1.stage_no as stage_no, " +
                "    t1.score as score, " +
                "     ifnull(t2.clear_flg, 0) as clear_flg " +
                " from " +
                "    ( " +
                "        select " +
                "            stage_no, " +
                "            sum(score) as score " +
                "        from " +
                "            check_tbl " +
                "        where " +
                "            mode_id = " + modeId + " " +
                "         group by " +
                "            mode_id, stage_no " +
                "    ) t1 " +
                " left outer join " +
                "    ( " +
                "        select " +
                "            stage_no, " +
                "            clear_flg " +
                "        from " +
                "      ( " +
                "             select " +
                "            stage_no, " +
                "               sum(score) as clear_flg " +
                "             from " +
                "            check_tbl " +
                "              where " +
                "            mode_id = " + modeId + " " +
                "        group by " +
                "            mode_id, stage_no " +
                "           ) " +
                "       where clear_flg >= 10 " +
                "    ) t2 " +
                " on " +
                "    t1.stage_no = t2.stage_no";

        // 前ステージのクリアカウント（最初のステージは常に解放）
        int clearCount = 6;

        // SQLの実行とカーソルへの取得(クエリ)
        Cursor cursor = this.db.rawQuery(sql, null);

        // クエリ結果のカーソル移動
        while (cursor.moveToNext()) {

            // チェックテーブルDto作成
            CheckDto dto = new CheckDto();

            // 取得したカーソルからdtoへデータセット
            dto.setStageNo(cursor.getInt(0));
            // Column 1 is the sum of all substage scores of this stage, not the score of a single
            // substage.
            dto.setScore(cursor.getInt(1));

            // clearCount holds the previous row's clear_flg, and it starts at 6 so the first row
            // is always open. The query gives clear_flg as the stage's summed score when that sum
            // is at least 10 and 0 otherwise, through the left join and ifnull, so a stage opens
            // when the row before it in cursor order totals 10 or more. Example: stage 1 sums to
            // 12, so stage 2 is open; stage 2 sums to 7, giving clear_flg 0, so stage 3 is not.
            if (clearCount < 5) {
                // 前ステージをクリアしてない場合
                dto.setClearFlg(false);

            } else {
                // 前ステージをクリアしている場合
                dto.setClearFlg(true);

            }

            // テーブルDtoをセット
            list.add(dto);

            // 次のステージ判定用にclear_flgをセット
            clearCount = cursor.getInt(2);

        }

        //クローズ
        cursor.close();

        // One entry per stage of the mode with stageNo, score and clearFlg set; empty when the
        // mode has no rows.
        return list;

    }

    /**
     * サブステージ状態調査
     *
     * @param modeId
     * @param stageNo
     * @return
     */
    public List<CheckDto> selectSubStageState(int modeId, int stageNo) {

        // チェックテーブルリスト
        List<CheckDto> list = new ArrayList<CheckDto>();

        //SQL
        String sql = "select "
                + "substage_no ,score from check_tbl "
                + "where "
                + "mode_id = " + modeId + " and stage_no = " + stageNo;

        // SQLの実行とカーソルへの取得(クエリ)
        Cursor cursor = this.db.rawQuery(sql, null);

        // クエリ結果のカーソル移動
        while (cursor.moveToNext()) {

            // チェックテーブルDto作成
            CheckDto dto = new CheckDto();

            // 取得したカーソルからdtoへデータセット
            dto.setSubStageNo(cursor.getInt(0));
            // Only subStageNo and score are filled; modeId and stageNo stay 0 in each dto, so
            // callers keep the arguments they passed.
            dto.setScore(cursor.getInt(1));

            // テーブルDtoをセット
            list.add(dto);

        }

        //クローズ
        cursor.close();

        // Empty when no row matches the mode and stage; after init a seeded stage gives five
        // entries.
        return list;

    }

    /**
     * 結果からチェックテーブル更新
     *
     * @param modeId
     * @param stageNo
     * @param subStageNo
     * @param score
     * @param history
     */
    public void updateCheck(int modeId, int stageNo, int subStageNo, int score,
            int history) {

        //SQL
        String sql = "update check_tbl set score = " + score + ", history = "
                + history + " where mode_id = " + modeId + " and stage_no = "
                + stageNo + " and substage_no = " + subStageNo;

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
     * 履歴状態調査
     *
     * @param modeId
     * @param stageNo
     * @param subStageNo
     * @return 履歴
     */
    public int selectHistory(int modeId, int stageNo, int subStageNo) {

        //SQL
        String sql = "select history from check_tbl " +
                "where mode_id = " + modeId +
                " and stage_no = " + stageNo +
                " and substage_no = " + subStageNo;

        // SQLの実行とカーソルへの取得(クエリ)
        Cursor cursor = this.db.rawQuery(sql, null);

        // クエリ結果のカーソル移動
        cursor.moveToNext();

        // The three key columns are the primary key, so at most one row matches; a seeded row that
        // updateCheck has not touched still holds 99.
        int history = cursor.getInt(0);

        //クローズ
        cursor.close();

        return history;
    }

}
