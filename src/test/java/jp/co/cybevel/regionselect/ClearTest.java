/*
 * Robolectric tests of the clear screen and extra mode. They read and write check_tbl and
 * extra_tbl through the sql and count helpers. Each test first starts the top menu, whose seeding
 * MenuTest checks, so rows exist for every stage. The tests check the digits and stars drawn for a
 * result, when a run replaces the stored record, when an extra stage is released, and where each
 * clear button and the back key lead.
 */
package jp.co.cybevel.regionselect;

import static jp.co.cybevel.regionselect.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

/** The clear screen and extra mode. */
@RunWith(RobolectricTestRunner.class)
public class ClearTest {

    private final Phone phone = new Phone();

    @Before
    public void seed() {
        // Starting the top menu seeds check_tbl and extra_tbl, which the record and release checks
        // read.
        phone.start(TopMenuActivity.class, intent());
    }

    /**
     * The extras are given in the order the clear screen takes them: mode, stage, sub-stage,
     * minutes, count, score and the history value to beat.
     */
    private Activity clear(int mode, int stage, int subStage, int min, int count, int score, int history) {
        return phone.start(ClearActivity.class, intent("mode", mode, "stageNo", stage, "subsStageNo", subStage,
                "min", min, "count", count, "score", score, "history", history));
    }

    /**
     * Reads one column of one sub-stage's row in check_tbl.
     */
    private static int record(String column, int mode, int stage, int subStage) {
        return count("select " + column + " from check_tbl where mode_id = ? and stage_no = ? and substage_no = ?",
                mode, stage, subStage);
    }

    private static int released(int mode, int stage) {
        return count("select release_flg from extra_tbl where mode_id = ? and stage_no = ?", mode, stage);
    }

    @Test
    public void clearShowsTheResultStoresABetterRecordAndReleasesTheExtraStage() throws Exception {
        // Every sub-stage of mode 1 stage 12 starts with score 3 and history 2.
        sql("update check_tbl set score = ?, history = ? where mode_id = ? and stage_no = ?", 3, 2, 1, 12);
        // The history extra of 99 is what count 12 beats. Score 1 and history 12 therefore
        // overwrite the seeded 3 and 2, even though the stored history was lower.
        Activity clear = clear(1, 12, 5, 2, 12, 1, 99);
        // Stage 12 and count 12 are drawn as two digits each. Score 1 lights only the first star.
        assertEquals(R.drawable.clear_number1, image(clear, R.id.clear_stage1_iv));
        assertEquals(R.drawable.clear_number2, image(clear, R.id.clear_stage2_iv));
        assertEquals(R.drawable.clear_number5, image(clear, R.id.clear_substage_iv));
        assertEquals(R.drawable.clear_number2, image(clear, R.id.clear_min_iv));
        assertEquals(R.drawable.clear_number1, image(clear, R.id.clear_count1_iv));
        assertEquals(R.drawable.clear_number2, image(clear, R.id.clear_count2_iv));
        assertEquals(R.drawable.clear_star_on, image(clear, R.id.clear_star1_iv));
        assertEquals(R.drawable.clear_star_off, image(clear, R.id.clear_star2_iv));
        assertEquals(1, record("score", 1, 12, 5));
        assertEquals(12, record("history", 1, 12, 5));
        assertEquals("13 in all", 0, released(1, 12));

        // Count 13 does not beat the passed history 12, so the row keeps 12.
        clear(1, 12, 5, 2, 13, 1, 12);
        assertEquals("a worse run keeps the record", 12, record("history", 1, 12, 5));
        // Count 2 beats 12, so score 3 is stored. With every sub-stage now at 3, the extra stage
        // is released and all three stars are lit.
        clear(1, 12, 5, 2, 2, 3, 12);
        assertEquals(3, record("score", 1, 12, 5));
        assertEquals(1, released(1, 12));
        assertEquals(R.drawable.clear_star_on, image(phone.screen(), R.id.clear_star3_iv));

        // Dropping sub-stage 1 to score 0 and clearing another sub-stage sets release_flg back to
        // 0. The release is worked out again on each clear, not kept once set.
        sql("update check_tbl set score = ? where mode_id = ? and stage_no = ? and substage_no = ?", 0, 1, 12, 1);
        clear(1, 12, 2, 2, 2, 3, 99);
        assertEquals("a sub-stage without score takes the release back", 0, released(1, 12));
    }

    @Test
    public void clearLeadsOnToTheNextSubStageRetryOrSubStageSelect() throws Exception {
        // From mode 0 stage 3 sub-stage 2: next opens the game at sub-stage 3, retry opens it at
        // sub-stage 2, and both sub-stage select and the back key open sub-stage select for stage
        // 3.
        click(clear(0, 3, 2, 1, 1, 3, 99), R.id.clear_next_iv);
        Activity game = phone.next();
        assertScreen(RegionSelectActivity.class, game);
        assertEquals(3, game.getIntent().getIntExtra("subsStageNo", 0));
        click(clear(0, 3, 2, 1, 1, 3, 99), R.id.clear_retry_iv);
        assertEquals(2, phone.next().getIntent().getIntExtra("subsStageNo", 0));
        click(clear(0, 3, 2, 1, 1, 3, 99), R.id.clear_substageselect_iv);
        assertScreen(SubStageSelectActivity.class, phone.next());
        assertEquals(3, phone.screen().getIntent().getIntExtra("stageNo", 0));
        backKey(clear(0, 3, 2, 1, 1, 3, 99));
        assertScreen(SubStageSelectActivity.class, phone.next());
        // After sub-stage 5, next leads to mode select instead of another sub-stage.
        click(clear(0, 3, 5, 1, 1, 3, 99), R.id.clear_next_iv);
        assertScreen(ModeSelectActivity.class, phone.next());
    }

    @Test
    public void aReleasedStagePlaysFromARandomStartInExtraMode() throws Exception {
        Activity modes = phone.start(ModeSelectActivity.class, intent());
        assertEquals(View.VISIBLE, modes.findViewById(R.id.modeselect_extra_key_iv).getVisibility());
        // Releasing mode 0 stage 1 hides the extra key and shows the new badge. The extra grid
        // then lists just that stage, with no score text.
        sql("update extra_tbl set release_flg = ? where mode_id = ? and stage_no = ?", 1, 0, 1);
        modes = phone.start(ModeSelectActivity.class, intent());
        assertEquals(View.INVISIBLE, modes.findViewById(R.id.modeselect_extra_key_iv).getVisibility());
        assertEquals(View.VISIBLE, modes.findViewById(R.id.modeselect_extra_new_iv).getVisibility());
        click(modes, R.id.modeselect_extra_iv);
        idle();
        GridView grid = modes.findViewById(R.id.modeselect_grid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.stageselect_score_tv).getVisibility());
        grid.getChildAt(0).findViewById(R.id.stageselect_grid_back_iv).performClick();
        Activity game = phone.next();
        // The extra game is started with subsStageNo 6.
        assertEquals(6, game.getIntent().getIntExtra("subsStageNo", 0));
        idle();

        // The start value indexes tapFor, so it must be 0, 1 or 2. The assertion message says 3
        // never comes up, and each start has one tap, in grid units, that clears the game.
        int start = PlayTest.state(game).getSaveLump();
        assertNotEquals("never solved at the start", 3, start);
        double[][] tapFor = { { 3.5, 5.5 }, { 1.5, 3.5 }, { 4.5, 3.5 } };
        PlayTest.tap(game, tapFor[start][0], tapFor[start][1]);
        Activity clear = phone.next();
        assertScreen(ClearActivity.class, clear);
        // An extra clear hides next and stores score 3 in extra_tbl. The check_tbl history of
        // sub-stage 1 stays at its seeded 99. Sub-stage select leads to mode select with mode 3.
        assertEquals(View.INVISIBLE, clear.findViewById(R.id.clear_next_iv).getVisibility());
        assertEquals(3, count("select score from extra_tbl where mode_id = ? and stage_no = ?", 0, 1));
        assertEquals(99, record("history", 0, 1, 1));
        click(clear, R.id.clear_substageselect_iv);
        assertScreen(ModeSelectActivity.class, phone.next());
        assertEquals(3, phone.screen().getIntent().getIntExtra("mode", 0));
    }
}
