/*
 * Holds one save entry as eight int fields: mode, stage and substage, a minimum, a count, a
 * pattern, and two lump values. Nothing here reads or writes storage; callers set and read the
 * fields, which start at 0 and accept any int without checks.
 */
package jp.co.cybevel.regionselect.dto;

/**
 * 保存用データクラス
 *
 */
public class SaveData {

    /** モードID */
    private int modeId;

    /** ステージ番号 */
    private int stageNo;

    /** サブステージ番号 */
    private int subStageNo;

    /** 最小分割数 */
    private int min;

    /** 順番 */
    private int count;

    /** パターン */
    private int pattern;

    /** 開始・選択わく */
    private int startLump;

    /** 生成用わく */
    private int saveLump;

    /**
     * startLump and saveLump are separate fields; setting one never changes the other.
     */
    public int getStartLump() {
        return startLump;
    }

    public void setStartLump(int startLump) {
        this.startLump = startLump;
    }

    public int getSaveLump() {
        return saveLump;
    }

    public void setSaveLump(int saveLump) {
        this.saveLump = saveLump;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public int getSubStageNo() {
        return subStageNo;
    }

    public void setSubStageNo(int subStageNo) {
        this.subStageNo = subStageNo;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getPattern() {
        return pattern;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

}
