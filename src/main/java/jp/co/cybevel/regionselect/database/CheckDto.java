/*
 * Holds one check_tbl row, or the per-stage summary built from it, as plain fields with getters
 * and setters and no checks. CheckDao fills only what each query returns: stageNo, score and
 * clearFlg from the stage query, subStageNo and score from the substage query; the other fields
 * keep their defaults of 0 or false.
 */
package jp.co.cybevel.regionselect.database;

/**
 * チェックテーブルDto
 *
 */
public class CheckDto {

    /** モード番号 */
    private int modeId;

    /** ステージ番号 */
    private int stageNo;

    /** サブステージ番号 */
    private int subStageNo;

    /** スコア */
    private int score;

    /** プレイ履歴 */
    private int history;

   /** クリアフラグ */
    private boolean clearFlg;

    public int getModeId() {
        return modeId;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    public int getStageNo() {
        return stageNo;
    }

    public void setStageNo(int stageNo) {
        this.stageNo = stageNo;
    }

    public int getSubStageNo() {
        return subStageNo;
    }

    public void setSubStageNo(int subStageNo) {
        this.subStageNo = subStageNo;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getHistory() {
        return history;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    /**
     * clearFlg has no column in check_tbl; its value is computed in CheckDao.selectStageState from
     * the previous stage's total.
     */
    public boolean isClearFlg() {
        return clearFlg;
    }

    public void setClearFlg(boolean clearFlg) {
        this.clearFlg = clearFlg;
    }


}
