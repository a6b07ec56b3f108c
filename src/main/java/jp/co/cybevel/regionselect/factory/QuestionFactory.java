/*
 * Scales the grid coordinates stored in a Question to screen pixels. setResolution fixes the
 * drawable size and setQuestion supplies the data; both must be called before the list getters,
 * since width and height start at 0 and question at null. Each grid point is multiplied by the
 * pixel size of one grid cell, and y is then shifted down by HEIGHT_MARGIN.
 */
package jp.co.cybevel.regionselect.factory;

import android.graphics.Point;

import java.util.List;

import jp.co.cybevel.regionselect.dto.Question;

/**
 * 領域問題を作成するクラス
 */
public class QuestionFactory {

    public static int MAX_QUESTION = 1;
    public static int HEIGHT_MARGIN = 80;
    public static int OUTER_MARGIN = 10;
    public static int OUTER_BOTTOM_MARGIN = 20;

    private Question question;
    private int width;
    private int height;

    public void setResolution(int width, int height) {
        this.width = width;
        // The drawable height leaves room for the top and bottom margins; for example, a 1280
        // pixel tall screen gives 1280 - 80 - 20 = 1180.
        this.height = height - HEIGHT_MARGIN - OUTER_BOTTOM_MARGIN;
    }

    public void setQuestion(final Question question) {
        this.question = question;
    }

    public int getTargetCount() {
        return this.question.getTargetCount();
    }

    /** 
     * Questionに格納されたlineListの情報を画面サイズに合わせて計算して返す
     * 
     * @return lineList
     */
    public List<Point> getLineDataList() {
        List<Point> list = this.question.getLineList();
        // The Point objects in the returned list are overwritten in place rather than copied.
        for (Point p : list) {
            int countWidth = this.question.getCountWidth();
            int countHeight = this.question.getCountHeight();

            // A count of 0 is treated as one cell spanning the whole width, which also keeps the
            // division below from dividing by zero.
            if (countWidth == 0) {
                p.x = p.x * width;
            } else {
                // The cell size uses integer division, so the remainder is dropped: width 720 and
                // countWidth 7 give 102 pixels per cell, so x = 3 becomes 306.
                p.x = p.x * (width / this.question.getCountWidth());
            }

            if (countHeight == 0) {
                p.y = p.y * height + HEIGHT_MARGIN;
            } else {
                // Example: height 1180 and countHeight 10 give 118 pixels per cell, so y = 3
                // becomes 354 + 80 = 434.
                p.y = p.y * (height / this.question.getCountHeight())
                        + HEIGHT_MARGIN;
            }
        }
        return list;
    }

    /** 
     * Questionに格納されたlumpListの情報を画面サイズに合わせて計算して返す
     * 
     * @return lumpList
     */
    public List<Point> getLumpDataList(boolean calcFlg) {
        List<Point> list = this.question.getLumpList();
        // With calcFlg false the points come back unscaled; with true they get the same cell
        // scaling as line points, but without the zero-count branch.
        if(calcFlg){
            for (Point p : list) {
                p.x = p.x * (width / this.question.getCountWidth());
                p.y = p.y * (height / this.question.getCountHeight())
                        + HEIGHT_MARGIN;
            }
            return list;
        } else {
            return list;
        }
    }

    public List<List<Point>> getCloseRegionList() {
        return this.question.getCloseRegionList();
    }

}
