/*
 * Loads each stage file of the three modes through XMLUtil and checks its line: closed, inside the
 * grid, made of upright and flat segments, and crossing itself once per lamp. Each stage is then
 * put into a real RegionSelectView, whose own search gives the minimum tap count from every
 * unsolved start. The five sub-stage starts must be among those starts and must never get easier.
 * Each stage must be no easier than the one before, first by lamp count and then by total minimum.
 * A second test calls the private region builder by reflection.
 */
package jp.co.cybevel.regionselect;

import static jp.co.cybevel.regionselect.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Point;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cybevel.regionselect.dto.Question;
import jp.co.cybevel.regionselect.dto.SaveData;
import jp.co.cybevel.regionselect.util.XMLUtil;
import jp.co.cybevel.regionselect.view.RegionSelectView;
import phone.Phone;

/** The 90 stage files, read through XMLUtil and the game view's own minimum. */
@RunWith(RobolectricTestRunner.class)
public class StagesTest {

    /** Checks the line's shape and returns its crossings. */
    private static int crossings(String name, Question q) {
        List<Point> line = q.getLineList();
        // n is the index of the closing point, which must equal the first point.
        int n = line.size() - 1;
        assertEquals(name + " is closed", line.get(0), line.get(n));
        for (Point p : line) {
            // Every point lies strictly inside the grid: x runs from 1 to countWidth - 1.
            assertTrue(name, p.x >= 1 && p.x <= q.getCountWidth() - 1 && p.y >= 1 && p.y <= q.getCountHeight() - 1);
        }
        int crossings = 0;
        for (int i = 0; i < n; i++) {
            Point a = line.get(i), b = line.get(i + 1);
            // Each segment is either upright or flat: not a diagonal, and not of zero length.
            assertTrue(name + " segment " + i, (a.x == b.x) != (a.y == b.y));
            for (int j = i + 1; j < n; j++) {
                Point c = line.get(j), d = line.get(j + 1);
                // Consecutive segments are joined, and so are the first and the last, which share
                // the start point.
                boolean joined = j == i + 1 || (i == 0 && j == n - 1);
                // These four values bound where the two segments' boxes overlap; the segments
                // cannot touch if min passes max on either axis.
                int minX = Math.max(Math.min(a.x, b.x), Math.min(c.x, d.x));
                int maxX = Math.min(Math.max(a.x, b.x), Math.max(c.x, d.x));
                int minY = Math.max(Math.min(a.y, b.y), Math.min(c.y, d.y));
                int maxY = Math.min(Math.max(a.y, b.y), Math.max(c.y, d.y));
                if (minX > maxX || minY > maxY) {
                    continue;
                }
                // A proper crossing is a single shared point where an upright segment meets a flat
                // one away from any vertex. On easy 1, (5,4)-(1,4) crosses (3,3)-(3,6) at (3,4),
                // and the closing segment (4,6)-(4,3) crosses it at (4,4). That gives 2 crossings
                // for its 2 lamps.
                boolean proper = minX == maxX && minY == maxY && (a.x == b.x) != (c.x == d.x)
                        && !line.subList(0, n).contains(new Point(minX, minY));
                // Any other contact, such as an overlap of collinear segments or a touch at a
                // vertex, fails unless the two segments are joined and meet in a single point.
                assertTrue(name + " segments " + i + " and " + j + " meet only at a crossing",
                        proper || joined && minX == maxX && minY == maxY);
                if (proper) {
                    crossings++;
                }
            }
        }
        return crossings;
    }

    @Test
    public void everyStageIsAClosedLineWhoseStartsAllSolveAndGetHarder() throws Exception {
        Phone phone = new Phone();
        phone.start(TopMenuActivity.class, intent());
        Activity game = phone.start(RegionSelectActivity.class, intent("mode", 0, "stageNo", 1, "subsStageNo", 1));
        FrameLayout frame = game.findViewById(R.id.region_select_layout);
        String[] modes = { "easy", "normal", "hard" };
        int[] stages = { 10, 30, 50 };
        for (int mode = 0; mode < 3; mode++) {
            Set<String> lines = new HashSet<String>();
            int lastLumps = 0, lastTotal = 0;
            for (int stage = 1; stage <= stages[mode]; stage++) {
                String name = modes[mode] + "_stage_" + stage;
                Question q = new XMLUtil().analyzeXMLData(mode, stage, game.getResources());
                assertEquals(name, stage, q.getStageNo());
                assertTrue(name + " shares no line", lines.add(q.getLineList().toString()));
                int lumps = crossings(name, q);
                assertTrue(name, lumps >= 1 && lumps <= 7);
                assertEquals(name, lumps, q.getLumpList().size());
                // With easy 1's 2 lamps this gives 4 regions: the left box, the right box, the box
                // below and the outside.
                assertEquals(name, lumps + 2, q.getCloseRegionList().size());

                // A new view is made for each stage and replaces the previous one in the frame. It
                // is idled before the minimum is computed.
                RegionSelectView view = new RegionSelectView(game);
                view.setQuestion(mode, stage, 6);
                frame.removeAllViews();
                frame.addView(view);
                idle();
                // The array is indexed by lamp bit set. The last index, with all bits set, is the
                // solved state and is skipped: 2 lamps give starts 0, 1 and 2.
                int[] min = new int[1 << lumps];
                for (int start = 0; start < min.length - 1; start++) {
                    SaveData save = new SaveData();
                    save.setSaveLump(start);
                    view.setSituation(save);
                    // The lamp processing is built from the start before calcMinimum runs, and the
                    // minimum is read back through saveSituation.
                    view.createProcLump();
                    view.calcMinimum();
                    min[start] = view.saveSituation().getMin();
                    // The minimum must be between 1 and 9 and below the region count.
                    assertTrue(name + " start " + start, min[start] >= 1 && min[start] <= 9
                            && min[start] < lumps + 2);
                }
                // Each sub-stage number is a start bit set, so it indexes min.
                int[] subStages = { q.getSubStageNo1(), q.getSubStageNo2(), q.getSubStageNo3(),
                        q.getSubStageNo4(), q.getSubStageNo5() };
                int total = 0, last = 0;
                for (int subStage : subStages) {
                    assertTrue(name, subStage >= 0 && subStage < min.length - 1);
                    assertTrue(name + " sub-stages get harder", min[subStage] >= last);
                    last = min[subStage];
                    total += last;
                }
                // Stages compare first by lamp count, then by the sum of their five sub-stage
                // minimums.
                assertTrue(name + " is no easier than the stage before",
                        lumps > lastLumps || lumps == lastLumps && total >= lastTotal);
                lastLumps = lumps;
                lastTotal = total;
            }
        }
    }

    /** A line point in the middle of an upright side has no other point on its row: a walk that reaches it ends there. */
    @Test
    public void aWalkThatFindsNoNextPointKeepsNoRegion() throws Exception {
        // createCloseRegion is private, so it is reached by reflection with its two List
        // parameters.
        Method regions = XMLUtil.class.getDeclaredMethod("createCloseRegion", List.class, List.class);
        regions.setAccessible(true);
        List<Point> line = Arrays.asList(new Point(1, 1), new Point(3, 1), new Point(3, 2), new Point(3, 3),
                new Point(1, 3), new Point(1, 1));
        // The second list is empty, so there are no lamps.
        assertEquals(Collections.emptyList(), regions.invoke(new XMLUtil(), line, new ArrayList<Point>()));
    }
}
