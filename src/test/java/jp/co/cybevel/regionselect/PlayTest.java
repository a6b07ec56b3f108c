/*
 * Plays easy stage 1, sub-stage 1, through a Robolectric activity. openEasy1_1 goes from the top
 * menu through sub-stage select and the tutorial into the game screen. The tests then tap grid
 * points on the RegionSelectView and read its lamp bits, tap count and minimum back through
 * saveSituation. The first test follows lamp toggles up to the clear screen and the score stored
 * in check_tbl. The second checks which of pause, retry, menu and back keep the game state and
 * which reset it or leave the screen.
 */
package jp.co.cybevel.regionselect;

import static jp.co.cybevel.regionselect.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import jp.co.cybevel.regionselect.dto.SaveData;
import jp.co.cybevel.regionselect.factory.QuestionFactory;
import jp.co.cybevel.regionselect.music.MusicPlayer;
import jp.co.cybevel.regionselect.view.RegionSelectView;
import phone.Phone;

/**
 * Playing a stage, on easy 1: its line runs (4,3) (5,3) (5,4) (1,4) (1,3) (3,3) (3,6)
 * (4,6) on a 6 by 7 grid, with lamps at (3,4) and (4,4). The box left of x 3 borders the first
 * lamp, the box right of x 4 the second, the box below y 4 and the outside both.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    private final Phone phone = new Phone();

    /**
     * The game view must be the first child of the frame with id region_select_layout; the cast
     * fails if any other view holds that place.
     */
    static RegionSelectView view(Activity game) {
        FrameLayout frame = game.findViewById(R.id.region_select_layout);
        return (RegionSelectView) frame.getChildAt(0);
    }

    /** Taps, through the screen, grid point (gx, gy) of a countWidth by countHeight stage, as QuestionFactory scales it. */
    static void tap(Activity game, double gx, double gy, int countWidth, int countHeight) throws Exception {
        RegionSelectView view = view(game);
        // Rows are spread only over the height left after the top margin and the outer bottom
        // margin, while columns use the full width.
        int height = view.getHeight() - QuestionFactory.HEIGHT_MARGIN - QuestionFactory.OUTER_BOTTOM_MARGIN;
        // The width is divided by countWidth as ints before scaling, so a cell is rounded down: a
        // width of 480 gives cells of 80, and gx 1.5 lands at x 120.
        float x = (float) (gx * (view.getWidth() / countWidth));
        // Cell height is also an int division, then shifted down by the top margin: a height of
        // 700 over 7 rows gives 100, so gy 3.5 sits 350 below that margin.
        float y = (float) (gy * (height / countHeight) + QuestionFactory.HEIGHT_MARGIN);
        int[] at = new int[2];
        // The activity dispatches touches in window coordinates, so the view's offset in the
        // window is added to the view-local point.
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + at[0], y + at[1], 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + at[0], y + at[1], 0));
        // The loop ends when the animation stops, or as soon as the view reports its clear check,
        // even if the animation is still running.
        while (view.isExecuteAnimation() && !view.isClearCheck()) {
            Thread.sleep(5);
        }
    }

    /**
     * Uses 6 by 7, the grid size of easy 1.
     */
    static void tap(Activity game, double gx, double gy) throws Exception {
        tap(game, gx, gy, 6, 7);
    }

    static SaveData state(Activity game) {
        return view(game).saveSituation();
    }

    /**
     * Starts the top menu, then sub-stage select for easy stage 1, and clicks sub-stage 1. That
     * opens the tutorial at screen 1, where four nexts and an end lead into the game. The final
     * idle runs pending main-thread work before the state is read.
     */
    private Activity openEasy1_1() throws Exception {
        phone.start(TopMenuActivity.class, intent());
        click(phone.start(SubStageSelectActivity.class, intent("mode", 0, "stageNo", 1)),
                R.id.substageselect_no1_iv);
        Activity tutorial = phone.next();
        assertScreen(TutorialActivity.class, tutorial);
        assertEquals(1, tutorial.getIntent().getIntExtra("screen", 0));
        for (int i = 0; i < 4; i++) {
            click(tutorial, R.id.tutorial_next_iv);
        }
        click(tutorial, R.id.tutorial_end_iv);
        Activity game = phone.next();
        assertScreen(RegionSelectActivity.class, game);
        idle();
        return game;
    }

    @Test
    public void tapsToggleTheLampsOnARegionsBorderAndLightingAllClearsTheStage() throws Exception {
        Activity game = openEasy1_1();
        assertEquals("sub-stage 1 starts with both lamps off", 0, state(game).getSaveLump());
        assertEquals(1, state(game).getMin());

        // saveLump reads as a bit set, with the lamp at (3,4) worth 2 and the lamp at (4,4) worth
        // 1. The left box toggles the first lamp, so 0 becomes 2.
        tap(game, 1.5, 3.5);
        assertEquals(2, state(game).getSaveLump());
        assertEquals(1, state(game).getCount());
        // The box below toggles both lamps: 2 xor 3 gives 1.
        tap(game, 3.5, 5.5);
        assertEquals(1, state(game).getSaveLump());
        // The outside toggles both again: 1 xor 3 gives 2, after three counted taps.
        tap(game, 0.5, 1.5);
        assertEquals("the outside borders both", 2, state(game).getSaveLump());
        assertEquals(3, state(game).getCount());

        // (3,5) lies on the segment from (3,3) to (3,6), and (3,4) is a lamp.
        tap(game, 3, 5);
        tap(game, 3, 4);
        assertEquals("a tap on a line or a lamp counts nothing", 3, state(game).getCount());
        assertEquals(2, state(game).getSaveLump());

        // The right box toggles the lamp worth 1, so 2 becomes 3 and both lamps are lit. The stage
        // clears after 4 taps against a minimum of 1.
        tap(game, 4.5, 3.5);
        Activity clear = phone.next();
        assertScreen(ClearActivity.class, clear);
        assertEquals(4, clear.getIntent().getIntExtra("count", 0));
        assertEquals(1, clear.getIntent().getIntExtra("min", 0));
        assertEquals("more than twice the minimum: one star", 1, clear.getIntent().getIntExtra("score", 0));
        assertEquals(1, count("select score from check_tbl where mode_id = ? and stage_no = ? and substage_no = ?", 0, 1, 1));
    }

    @Test
    public void retryBackAndPauseKeepOrResetTheGame() throws Exception {
        Activity game = openEasy1_1();
        tap(game, 1.5, 3.5);
        // Pausing and stopping the activity stands for leaving the app. A restart must then bring
        // back the same lamp bits and count.
        phone.controller().pause().stop();
        assertNull("leaving the app after a tap stops the music", MusicPlayer.mp);
        phone.controller().restart().start().resume();
        idle();
        assertEquals(2, state(game).getSaveLump());
        assertEquals(1, state(game).getCount());

        // Menu item 2 resets lamps and count to 0.
        game.onOptionsItemSelected(new RoboMenuItem(2));
        idle();
        assertEquals(0, state(game).getSaveLump());
        assertEquals(0, state(game).getCount());
        phone.controller().pause().stop();
        assertNull("leaving the app after a retry stops the music", MusicPlayer.mp);
        phone.controller().restart().start().resume();
        idle();

        // Menu item 1 leaves for sub-stage select.
        game.onOptionsItemSelected(new RoboMenuItem(1));
        assertScreen(SubStageSelectActivity.class, phone.next());
        // The game reads its sub-stage from the extra spelled "subsStageNo".
        game = phone.start(RegionSelectActivity.class, intent("mode", 0, "stageNo", 1, "subsStageNo", 2));
        idle();
        // The back key returns to sub-stage select and carries the same stage number.
        backKey(game);
        Activity select = phone.next();
        assertScreen(SubStageSelectActivity.class, select);
        assertEquals(1, select.getIntent().getIntExtra("stageNo", 0));
    }
}
