/*
 * Bundles the data for one puzzle: its mode and stage, five substage numbers, a target region
 * count, a grid width and height, and three lists of android.graphics.Point for line points, lump
 * points and closed regions. It is a plain holder with no checks or derived values, and every
 * setter stores what it is given. The list setters keep the caller's list object itself, so later
 * changes to that list show through the getters, and each list is null until set.
 */
package jp.co.cybevel.regionselect.dto;

import android.graphics.Point;

import java.util.List;

/**
 * 問題用Dto
 *
 */
public class Question {

    /** 問題モード */
    private int modeId;

     /** 問題ステージ */
    private int stageNo;

    /** 問題サブステージ1 */
    private int subStageNo1;

    /** 問題サブステージ2 */
    private int subStageNo2;

    /** 問題サブステージ3 */
    private int subStageNo3;

    /** 問題サブステージ4 */
    private int subStageNo4;

    /** 問題サブステージ5 */
    private int subStageNo5;

    /** 目標領域数 */
    private int targetCount;

    /** 座標の幅 */
    private int countWidth;

    /** 座標の高さ */
    private int countHeight;

    /** 直線生成のpointList */
    private List<Point> lineList;

    /** 塊生成のpointList */
    private List<Point> lumpList;

    /** 閉領域Point */
    private List<List<Point>> closeRegionList;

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

    public int getTargetCount() {
        return targetCount;
    }

    /**
     * countWidth and countHeight take any int without a range check and are 0 until set.
     */
    public int getCountWidth() {
        return countWidth;
    }

    public void setCountWidth(int countWidth) {
        this.countWidth = countWidth;
    }

    public int getCountHeight() {
        return countHeight;
    }

    public void setCountHeight(int countHeight) {
        this.countHeight = countHeight;
    }

    public int getSubStageNo1() {
        return subStageNo1;
    }

    public void setSubStageNo1(int subStageNo1) {
        this.subStageNo1 = subStageNo1;
    }

    public int getSubStageNo2() {
        return subStageNo2;
    }

    public void setSubStageNo2(int subStageNo2) {
        this.subStageNo2 = subStageNo2;
    }

    public int getSubStageNo3() {
        return subStageNo3;
    }

    public void setSubStageNo3(int subStageNo3) {
        this.subStageNo3 = subStageNo3;
    }

    public int getSubStageNo4() {
        return subStageNo4;
    }

    public void setSubStageNo4(int subStageNo4) {
        this.subStageNo4 = subStageNo4;
    }

    public int getSubStageNo5() {
        return subStageNo5;
    }

    public void setSubStageNo5(int subStageNo5) {
        this.subStageNo5 = subStageNo5;
    }

    /**
     * Setter for targetCount, which sits apart from its getter but pairs with it in the usual way.
     */
    public void setTargetCount(int targetCount) {
        this.targetCount = targetCount;
    }

    public List<Point> getLineList() {
        return lineList;
    }

    public void setLineList(List<Point> lineList) {
        this.lineList = lineList;
    }

    public List<Point> getLumpList() {
        return lumpList;
    }

    public void setLumpList(List<Point> lumpList) {
        this.lumpList = lumpList;
    }

    public List<List<Point>> getCloseRegionList() {
        return closeRegionList;
    }

    /**
     * Each inner list is a separate list of points; the outer list and its inner lists are stored
     * as given, not copied.
     */
    public void setCloseRegionList(List<List<Point>> closeRegionList) {
        this.closeRegionList = closeRegionList;
    }

}
