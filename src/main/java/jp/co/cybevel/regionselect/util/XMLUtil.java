/*
 * Reads a stage description from an asset XML file into a Question and derives the regions a
 * player can pick. analyzeXMLData parses the stage and sub-stage numbers, the grid counts and an
 * ordered list of polyline points. createLineToLump then finds the points where two segments of
 * that polyline cross, and createCloseRegion walks along the segments through the vertices and
 * crossings to trace closed regions. The walk keeps its heading in the static field direction and
 * reads the bounds maxX and maxY, which createCloseRegion sets before it calls checkFoundPoint.
 * checkLineSegment decides whether two points lie on one straight segment.
 */
package jp.co.cybevel.regionselect.util;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.cybevel.regionselect.dto.Question;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 問題情報が入っているXMLファイルを読み込み、Question オブジェクトに変換するクラス
 */
public class XMLUtil {

    public final static String ATTR_NO = "no";
    /**
     * Element names are compared with the name of the parser's latest tag, and the text inside
     * them is parsed as an int.
     */
    public final static String TAG_STAGE_NO = "stageNo";
    public final static String TAG_COUNT_WIDTH = "countWidth";
    public final static String TAG_COUNT_HEIGHT = "countHeight";
    public final static String TAG_SUBSTAGE_NO1 = "subStageNo1";
    public final static String TAG_SUBSTAGE_NO2 = "subStageNo2";
    public final static String TAG_SUBSTAGE_NO3 = "subStageNo3";
    public final static String TAG_SUBSTAGE_NO4 = "subStageNo4";
    public final static String TAG_SUBSTAGE_NO5 = "subStageNo5";
    public final static String TAG_LINE_DATA = "lineData";
    public final static String TAG_LINE_ITEM = "lineItem";
    public final static String TAG_LINE_X = "lineX";
    public final static String TAG_LINE_Y = "lineY";
    /**
     * Headings for the region walk: X_PLUS moves to larger x, X_MINUS to smaller x, Y_PLUS to
     * larger y and Y_MINUS to smaller y.
     */
    public final static int X_PLUS = 0;
    public final static int X_MINUS = 1;
    public final static int Y_PLUS = 2;
    public final static int Y_MINUS = 3;

    /**
     * Static, so one heading is shared by all instances; createCloseRegion resets it to X_PLUS
     * before each walk, and checkFoundPoint changes it at every step.
     */
    private static int direction = 0;
    /**
     * One more than the largest x and y among the polyline points, set in createCloseRegion. They
     * are never reset, so on a reused instance they can only grow.
     */
    private int maxX = 0;
    private int maxY = 0;

    /**
     * 折れ線情報を取得して領域作成をするメソッド
     * 
     * @param mode
     * @param stageNo
     * @param res
     * @return 問題情報
     * @throws IOException
     * @throws XmlPullParserException
     */
    public Question analyzeXMLData(int mode, int stageNo, Resources res)
            throws IOException, XmlPullParserException {

        XmlPullParser xml = Xml.newPullParser();
        AssetManager am = res.getAssets();

        String modeStr = "";

        // The mode picks the file name prefix; for example, mode 1 and stage 3 open
        // normal_stage_3.xml. Any other mode leaves the prefix empty, giving _stage_3.xml.
        switch (mode) {
            case 0:
                modeStr = "easy";
                break;
            case 1:
                modeStr = "normal";
                break;
            case 2:
                modeStr = "hard";
                break;
        }

        // 問題XMLファイル取得
        InputStream stream = am.open(modeStr + "_stage_" + stageNo + ".xml");
        InputStreamReader reader = new InputStreamReader(stream);
        xml.setInput(reader);

        Question question = new Question();
        List<Point> lineList = new ArrayList<Point>();
        List<Point> lumpList = new ArrayList<Point>();

        // p receives the coordinates of the lineItem being read. tagStr holds the name of the
        // latest start or end tag, which is how a text event knows which field its value belongs
        // to.
        Point p = null;
        int eventType = xml.getEventType();
        String tagStr = null;
        String text = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagStr = xml.getName();
                    if (tagStr.equals(TAG_LINE_ITEM)) {
                        // A new Point is made for each lineItem, so each entry added to lineList
                        // is a separate object.
                        p = new Point();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagStr = xml.getName();
                    if (tagStr.equals(TAG_LINE_ITEM)) {
                        lineList.add(p);
                    } else if (tagStr.equals(TAG_LINE_DATA)) {
                        // The line list is handed to the Question only when lineData closes; the
                        // lumps and regions below use lineList whether or not that happened.
                        question.setLineList(lineList);
                    }
                    break;
                case XmlPullParser.TEXT:
                    text = xml.getText();
                    // Whitespace-only text, such as indentation between tags, is skipped, so only
                    // element content reaches Integer.parseInt, which throws NumberFormatException
                    // on non-numeric text.
                    if (text.trim().equals("")) {
                        break;
                    }
                    if (tagStr.equals(TAG_STAGE_NO)) {
                        question.setStageNo(Integer.parseInt(text));
                    } else if (tagStr.equals(TAG_COUNT_WIDTH)) {
                        question.setCountWidth(Integer.parseInt(text));
                    } else if (tagStr.equals(TAG_COUNT_HEIGHT)) {
                        question.setCountHeight(Integer.parseInt(text));
                    } else if (tagStr.equals(TAG_SUBSTAGE_NO1)) {
                        question.setSubStageNo1(Integer.parseInt(text));
                    } else if (tagStr.equals(TAG_SUBSTAGE_NO2)) {
                        question.setSubStageNo2(Integer.parseInt(text));
                    } else if (tagStr.equals(TAG_SUBSTAGE_NO3)) {
                        question.setSubStageNo3(Integer.parseInt(text));
                    } else if (tagStr.equals(TAG_SUBSTAGE_NO4)) {
                        question.setSubStageNo4(Integer.parseInt(text));
                    } else if (tagStr.equals(TAG_SUBSTAGE_NO5)) {
                        question.setSubStageNo5(Integer.parseInt(text));
                    } else if (tagStr.equals(TAG_LINE_X)) {
                        // lineX and lineY write into the Point made by the enclosing lineItem, so
                        // they must appear inside one.
                        p.x = Integer.parseInt(text);
                    } else if (tagStr.equals(TAG_LINE_Y)) {
                        p.y = Integer.parseInt(text);
                    }
                    break;
            }
            eventType = xml.next();
        }
        reader.close();
        // Crossings are computed first because createCloseRegion walks over both the vertices and
        // the crossings.
        lumpList = createLineToLump(lineList);
        question.setLumpList(lumpList);

        List<List<Point>> crs = createCloseRegion(lineList, lumpList);
        question.setCloseRegionList(crs);

        return question;
    }

    /** パターンソートして返す */
    private Comparator<Point> comparator = new Comparator<Point>() {
        /**
         * 折れ線・領域作成後にソートをするための独自コンパレータ
         */
        @Override
        public int compare(Point l, Point r) {
            // Orders points row by row: smaller y first and, within a row, smaller x first, with
            // the array mapping the three cases to -1, 0 and 1. For example, (5,2) sorts before
            // (1,3), and (1,3) before (4,3).
            int[] result = new int[3];
            result[0] = -1;
            result[2] = 1;
            int num = 0;

            if (l.y > r.y) {
                // 大きい
                num = 2;
            } else if (l.y < r.y) {
                // 小さい
                num = 0;
            } else {
                if (l.x > r.x) {
                    // 大きい
                    num = 2;
                } else if (l.x < r.x) {
                    // 小さい
                    num = 0;
                } else {
                    // 等しい
                    num = 1;
                }
            }
            return result[num];
        }
    };

    /**
     * 線と線の交差点をすべてリストに格納して返す
     * 
     * @param lineList
     * @return lumpList
     */
    private List<Point> createLineToLump(List<Point> lineList) {

        // Every segment is tested against every segment, itself included, and lumpList collects
        // each crossing once.
        List<Point> lumpList = new ArrayList<Point>();

        Point startPoint1;
        Point endPoint1;

        // ベクトルを求める
        for (int i = 0; i < (lineList.size() - 1); i++) {

            // 線の始点と終点を取得
            startPoint1 = lineList.get(i);
            endPoint1 = lineList.get(i + 1);

            // 始点の座標(x1,y1)
            int x1 = startPoint1.x;
            int y1 = startPoint1.y;

            // Segment i is (x1,y1) + s*(a,b) for s from 0 to 1.
            int a = endPoint1.x - startPoint1.x;
            int b = endPoint1.y - startPoint1.y;

            Point startPoint2;
            Point endPoint2;

            // 交点があるか
            for (int k = 0; k < (lineList.size() - 1); k++) {

                startPoint2 = lineList.get(k);
                endPoint2 = lineList.get(k + 1);

                // 始点の座標(x2,y2)
                int x2 = startPoint2.x;
                int y2 = startPoint2.y;

                // Segment k is (x2,y2) + t*(c,d) for t from 0 to 1.
                int c = endPoint2.x - startPoint2.x;
                int d = endPoint2.y - startPoint2.y;

                // denomi is the cross product of the two direction vectors. It is 0 for parallel
                // or collinear segments and for a segment paired with itself, and those pairs are
                // skipped.
                int denomi = (c * b - a * d);
                if (denomi != 0) {

                    // 2直線の始点どうしを結ぶベクトル(e,f)
                    int e = x2 - x1;
                    int f = y2 - y1;

                    // 1つ目の線で交点を求めるパラメータ即ち1つ目の線分上の交点位置の係数(0〜1であること)
                    BigDecimal s = new BigDecimal((double) (c * f - d * e)
                            / denomi);

                    // 2つ目の線で交点を求めるパラメータ即ち2つ目の線分上の交点位置の係数(0〜1であること)
                    BigDecimal t = new BigDecimal((double) (a * f - b * e)
                            / denomi);

                    // 交点座標
                    int crossPointX = (int) (x1 + a * s.doubleValue());
                    // The int casts drop the fraction toward zero, so a crossing at x = 2.7 is
                    // stored as 2.
                    int crossPointY = (int) (y1 + b * s.doubleValue());

                    // Example: segment (0,0)-(4,0) against (2,-2)-(2,2) gives a=4, b=0, c=0, d=4,
                    // denomi=-16, e=2 and f=-2, so s = -8/-16 = 0.5 and t = -8/-16 = 0.5, and the
                    // crossing is (2,0).
                    Point crossPoint = new Point(crossPointX, crossPointY);

                    boolean addFlg = true;

                    // A crossing already collected is not added again; each crossing is met twice,
                    // once as pair (i,k) and once as (k,i).
                    for (Point p : lumpList) {
                        if (p.equals(crossPoint)) {
                            addFlg = false;
                        }
                    }

                    // The strict bounds drop crossings at a segment end. The shared vertex of two
                    // consecutive segments, or a segment that only touches another at its end,
                    // therefore gives no lump.
                    if (addFlg && 0.0 < s.doubleValue() && s.doubleValue() < 1.0
                            && 0.0 < t.doubleValue() && t.doubleValue() < 1.0) {
                        lumpList.add(crossPoint);
                    }
                }
            }
        }

        // 座標順にソート
        Collections.sort(lumpList, comparator);
        return lumpList;
    }

    /**
     * Returns each traced closed region as a row-ordered point list, with duplicates removed, and
     * sets maxX and maxY as a side effect.
     */
    private List<List<Point>> createCloseRegion(List<Point> lineList,
            List<Point> lumpList) {

        // 点集合をリストに格納
        List<Point> routePointList = new ArrayList<Point>();
        // The route points are the vertices followed by the crossings, sorted below row by row, so
        // x grows within a row and y grows within a column. checkFoundPoint relies on that order
        // when it takes the first or the last match.
        routePointList.addAll(lineList);
        routePointList.addAll(lumpList);

        // 一番大きな座標を見つける
        for (Point p : lineList) {
            if (maxX <= p.x) {
                // Example: vertices with x values 1, 3 and 5 leave maxX at 6, starting from 0.
                maxX = p.x + 1;
            }
            if (maxY <= p.y) {
                maxY = p.y + 1;
            }
        }

        // 座標順にソート
        Collections.sort(routePointList, comparator);

        List<Point> startPointList = new ArrayList<Point>();
        List<LineSegment> lineSegmentList = new ArrayList<LineSegment>();
        LineSegment ls;

        for (int i = 0; i < (lineList.size() - 1); i++) {

            Point startPoint = lineList.get(i);
            Point endPoint = lineList.get(i + 1);
            // Each segment keeps the lineList Point objects themselves, one segment per
            // consecutive pair of vertices.
            ls = new LineSegment(startPoint, endPoint);
            lineSegmentList.add(ls);

        }

        for (int k = 0; k < routePointList.size(); k++) {
            boolean checkFlgX = false;
            boolean checkFlgY = false;
            Point startPoint = routePointList.get(k);
            Point checkPoint;

            for (int j = 0; j < routePointList.size(); j++) {

                checkPoint = routePointList.get(j);
                if (startPoint.x < checkPoint.x && startPoint.y == checkPoint.y
                        && !checkFlgX) {
                    if (checkLineSegment(lineSegmentList, startPoint,
                            checkPoint)) {
                        checkFlgX = true;
                    } else {
                        break;
                    }
                } else if (startPoint.y < checkPoint.y
                        && startPoint.x == checkPoint.x && !checkFlgY) {
                    if (checkLineSegment(lineSegmentList, startPoint,
                            checkPoint)) {
                        checkFlgY = true;
                    } else {
                        break;
                    }
                } else if (checkFlgX && checkFlgY) {
                    break;
                }
            }
            if (checkFlgX && checkFlgY) {
                startPointList.add(startPoint);
            }
        }

        // Every route point, vertex or crossing alike, becomes the start of a walk.
        startPointList = new ArrayList<Point>();
        for (Point p : routePointList) {
            startPointList.add(p);
        }

        // --------------------------※領域作成
        List<Point> regionPointList;
        List<List<Point>> closeRegionList = new ArrayList<List<Point>>();

        Point startPoint = null;
        Point foundPoint = null;
        boolean startFlg = false;
        boolean closeFlg = false;

        for (Point p : startPointList) {

            startFlg = false;
            closeFlg = true;
            regionPointList = new ArrayList<Point>();
            startPoint = new Point(p.x, p.y);
            foundPoint = new Point(startPoint.x, startPoint.y);
            // Each walk starts from a copy of its start point, heading toward larger x.
            direction = X_PLUS;

            // The loop ends when a found point equals the start point, so the start point is
            // stored as the last entry of the walk, or when no next point is found, and then the
            // walk closes no region.
            do {
                // 1つの領域に必要な点集合をすべて取得する
                foundPoint = checkFoundPoint(routePointList, lineSegmentList,
                        lineList, foundPoint);
                if (foundPoint == null) {
                    closeFlg = false;
                    break;
                }
                regionPointList.add(foundPoint);

                // Points are compared by value, so a walk closes when it reaches any point with
                // the start's coordinates.
                if (startPoint.equals(foundPoint)) {
                    startFlg = true;

                }
            } while (!startFlg);

            if (closeFlg) {
                // パターンソートして格納
                Collections.sort(regionPointList, comparator);
                closeRegionList.add(regionPointList);
            }
        }

        boolean duplicateFlg = false;
        List<Point> checkCloseRegionList1;
        List<Point> checkCloseRegionList2;
        Point point1;
        Point point2;

        List<Integer> duplicateRegionList = new ArrayList<Integer>();

        // Region n is marked as a duplicate when an earlier region m has the same size and equal
        // points at every index. For example, if regions 0, 2 and 3 are equal, 2 and 3 are marked
        // and region 0 is kept.
        for (int m = 0; m < closeRegionList.size(); m++) {
            checkCloseRegionList1 = closeRegionList.get(m);
            for (int n = m + 1; n < closeRegionList.size(); n++) {
                duplicateFlg = true;
                checkCloseRegionList2 = closeRegionList.get(n);
                if (checkCloseRegionList1.size() == checkCloseRegionList2
                        .size()) {
                    for (int l = 0; l < checkCloseRegionList1.size(); l++) {
                        point1 = checkCloseRegionList1.get(l);
                        point2 = checkCloseRegionList2.get(l);
                        if (!(point1.equals(point2))) {
                            duplicateFlg = false;
                            break;
                        }
                    }
                } else {
                    duplicateFlg = false;
                }
                if (duplicateFlg) {
                    // The contains check stops an index from being recorded twice when several
                    // earlier regions match it.
                    if (!duplicateRegionList.contains(n)) {
                        // 重複している領域を格納
                        duplicateRegionList.add(n);
                    }
                }
            }
        }

        // リストの後ろから削除してあげないと例外が発生
        Collections.sort(duplicateRegionList);
        for (int x = duplicateRegionList.size() - 1; x >= 0; x--) {
            // intValue selects remove(int), which removes by position; passing the Integer would
            // call remove(Object) and look for an equal element instead.
            closeRegionList.remove(duplicateRegionList.get(x).intValue());
        }

        return closeRegionList;
    }

    /**
     * Returns true when both points lie within one axis-parallel segment of the list: they share
     * its x (vertical) or its y (horizontal), and their other coordinates fall within its range,
     * ends included.
     */
    private boolean checkLineSegment(List<LineSegment> lineSegmentList,
            Point startPoint, Point endPoint) {

        boolean checkFlg = false;
        int base1 = 0;
        int base2 = 0;
        int base3 = 0;
        int base4 = 0;

        // 比較する2点間の距離と比較
        for (LineSegment ls : lineSegmentList) {
            // Only a vertical segment on the same x as two vertically aligned points sets the
            // range here; base1 and base2 become its smaller and larger y, and base3 and base4 the
            // points' y values.
            if (ls.startPoint.x == ls.endPoint.x
                    && startPoint.x == endPoint.x
                    && ls.startPoint.x == startPoint.x
                    && ls.endPoint.x == endPoint.x) {
                // 線は縦方向を向いている
                if (ls.startPoint.y < ls.endPoint.y) {
                    base1 = ls.startPoint.y;
                    base2 = ls.endPoint.y;
                } else {
                    base1 = ls.endPoint.y;
                    base2 = ls.startPoint.y;
                }
                base3 = startPoint.y;
                base4 = endPoint.y;
            } else if (ls.startPoint.y == ls.endPoint.y
                    && startPoint.y == endPoint.y
                    && ls.startPoint.y == startPoint.y
                    && ls.endPoint.y == endPoint.y) {
                // 線は横方向を向いている
                if (ls.startPoint.x < ls.endPoint.x) {
                    // For a horizontal segment on the points' row, the same range test is set up
                    // using x instead of y.
                    base1 = ls.startPoint.x;
                    base2 = ls.endPoint.x;
                } else {
                    base1 = ls.endPoint.x;
                    base2 = ls.startPoint.x;
                }
                base3 = startPoint.x;
                base4 = endPoint.x;
            }

            // 2点が線分の範囲内に収まっている場合trueを返す
            if (base1 <= base3 && base3 <= base2 && base1 <= base4
                    && base4 <= base2 && base1 != 0 && base2 != 0 && base3 != 0
                    && base4 != 0) {
                // Example: segment (2,1)-(2,5) with points (2,2) and (2,4) gives the range 1..5
                // and values 2 and 4, so the test passes, while (2,7) would fail. Any base equal
                // to 0 fails the test; this also covers the case where no segment has matched yet
                // and the bases still hold 0.
                checkFlg = true;
                break;
            }
        }
        return checkFlg;
    }

    /**
     * 始点・向きを加味した上で直進して新たな座標を作成するメソッド
     * 
     * @param routePointList
     * @param lineSegmentList
     * @param lineList
     * @param point
     * @return 見つかった座標
     */
    private Point checkFoundPoint(List<Point> routePointList,
            List<LineSegment> lineSegmentList, List<Point> lineList, Point point) {

        // Takes one step of a walk from point along the current heading and returns the point
        // reached, or null. As a side effect it turns the heading: larger x turns to larger y,
        // larger y to smaller x, smaller x to smaller y, and smaller y back to larger x.
        Point foundPoint = null;

        switch (direction) {
            case X_PLUS:
                // Candidates on the same row to the right are met in increasing x. The first one
                // joined to point by a single segment is taken, and the heading becomes Y_PLUS.
                for (Point p : routePointList) {
                    if (p.y == point.y && p.x > point.x) {
                        foundPoint = new Point(p.x, p.y);
                        direction = Y_PLUS;

                        // A candidate at x == maxX on row 1 is taken without the segment check.
                        if (p.x == maxX && p.y == 1) {
                            break;
                        }
                        if (foundPoint != null) {
                            if (checkLineSegment(lineSegmentList, point,
                                    foundPoint)) {
                                break;
                            } else {
                                foundPoint = null;
                            }
                        }
                    }
                }

                // With no joined point to the right, the walk turns back. The loop keeps
                // overwriting, so the last point to the left, which is the nearest, is taken
                // without a segment check, and the heading becomes Y_MINUS.
                if (foundPoint == null) {
                    for (Point p : routePointList) {
                        if (p.y == point.y && p.x < point.x) {
                            foundPoint = new Point(p.x, p.y);
                            direction = Y_MINUS;
                        }
                    }
                }
                break;

            case X_MINUS:
                // No break follows a passing check, so each candidate to the left overwrites the
                // previous result. Only the last one, nearest to point, decides: it is kept if a
                // segment joins it, and otherwise the result is null.
                for (Point p : routePointList) {
                    if (p.y == point.y && p.x < point.x) {
                        foundPoint = new Point(p.x, p.y);
                        direction = Y_MINUS;

                        // A candidate at x == 1 on row maxY ends the scan and is taken without the
                        // segment check.
                        if (p.x == 1 && p.y == maxY) {
                            break;
                        }

                        if (foundPoint != null) {
                            if (checkLineSegment(lineSegmentList, point,
                                    foundPoint)) {
                            } else {
                                foundPoint = null;
                            }
                        }
                    }
                }

                if (foundPoint == null) {
                    // 最初に見つかった右側の点を採用
                    for (Point p : routePointList) {
                        // Points to the right are met in increasing x, so the break keeps the
                        // nearest one.
                        if (p.y == point.y && p.x > point.x) {
                            foundPoint = new Point(p.x, p.y);
                            direction = Y_PLUS;
                            break;
                        }
                    }
                }
                break;

            case Y_PLUS:
                for (Point p : routePointList) {
                    // Points below in the same column are met in increasing y. The first one
                    // joined by a segment is taken, and the heading becomes X_MINUS.
                    if (p.x == point.x && p.y > point.y) {
                        foundPoint = new Point(p.x, p.y);
                        direction = X_MINUS;

                        if (p.y == maxY && p.x == maxX) {
                            break;
                        }

                        if (foundPoint != null) {
                            if (checkLineSegment(lineSegmentList, point,
                                    foundPoint)) {
                                break;
                            } else {
                                foundPoint = null;
                            }
                        }
                    }
                }

                if (foundPoint == null) {
                    for (Point p : routePointList) {
                        // As in the X_PLUS fallback, the last match is the nearest point above,
                        // and the heading becomes X_PLUS.
                        if (p.x == point.x && p.y < point.y) {
                            foundPoint = new Point(p.x, p.y);
                            direction = X_PLUS;
                        }
                    }
                }
                break;

            case Y_MINUS:
                for (Point p : routePointList) {
                    // As with X_MINUS, only the nearest point above decides. It is also accepted
                    // without a joining segment when point lies on row maxY.
                    if (p.x == point.x && p.y < point.y) {
                        foundPoint = new Point(p.x, p.y);
                        direction = X_PLUS;
                        if (foundPoint != null) {
                            if (checkLineSegment(lineSegmentList, point,
                                    foundPoint) || point.y == maxY) {

                            } else {
                                foundPoint = null;
                            }
                        }
                    }
                }
                if (foundPoint == null) {
                    // 最初に見つかった下側の点を採用
                    for (Point p : routePointList) {
                        // Points below are met in increasing y, so the break keeps the nearest
                        // one.
                        if (p.x == point.x && p.y > point.y) {
                            foundPoint = new Point(p.x, p.y);
                            direction = X_MINUS;
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }

        return foundPoint;
    }

    // 線分格納クラス
    private class LineSegment {
        /**
         * References to the two lineList points that bound one polyline segment.
         */
        Point startPoint;
        Point endPoint;

        public LineSegment(Point startPoint, Point endPoint) {
            this.startPoint = startPoint;
            this.endPoint = endPoint;
        }
    }
}
