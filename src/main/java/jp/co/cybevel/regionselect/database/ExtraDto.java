/*
 * Carries one extra_tbl row as read by ExtraDao.selectExtraState, keeping the release flag as the
 * stored int and exposing it only as a boolean through isReleaseFlg.
 */
package jp.co.cybevel.regionselect.database;

/**
 * エクストラテーブルDto
 *
 */
public class ExtraDto {

    /** シーケンス */
    private int no;

    /** 解放モード番号 */
    private int modeId;

    /** 解放ステージ番号 */
    private int stageNo;

    /** 解放スコア */
    private int score;

    /** 解放時履歴 */
    private int history;

    /** 解放フラグ */
    private int releaseFlg;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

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

    public boolean isReleaseFlg() {

        //１の場合　解放済み
        boolean flg = false;

        // Only exactly 1 counts as released; 0, or any other value such as 2, gives false.
        if (this.releaseFlg == 1) {
            flg = true;
        }

        return flg;
    }

    /**
     * Takes the raw column value; there is no boolean setter, so callers pass 1 or 0.
     */
    public void setReleaseFlg(int releaseFlg) {
        this.releaseFlg = releaseFlg;
    }

}
