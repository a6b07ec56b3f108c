/*
 * Tests mode select and sub-stage select against the scores in check_tbl. Each test starts the top
 * menu first. score and sql write scores straight into the table, and screens are started afresh
 * to read grid cells, key locks, new marks and lit stars. The tests check the unlock thresholds
 * for stages and for normal mode, the stars per sub-stage, the order in which sub-stages open, and
 * where back buttons and the back key lead.
 */
package jp.co.cybevel.regionselect;

import static jp.co.cybevel.regionselect.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cybevel.regionselect.music.MusicPlayer;
import phone.Phone;

/** Mode and stage select, sub-stage select. */
@RunWith(RobolectricTestRunner.class)
public class SelectTest {

    private final Phone phone = new Phone();

    @Before
    public void seed() {
        phone.start(TopMenuActivity.class, intent());
    }

    /**
     * Idles so pending main-thread work has run before the grid's children are read.
     */
    private Activity modes(int mode) {
        Activity modes = phone.start(ModeSelectActivity.class, intent("mode", mode));
        idle();
        return modes;
    }

    private static View cell(Activity modes, int position) {
        // getChildAt counts only the grid's current child views, so a position is an index among
        // them.
        return ((GridView) modes.findViewById(R.id.modeselect_grid)).getChildAt(position);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static boolean locked(View cell) {
        return cell.findViewById(R.id.stageselect_key_iv).getVisibility() == View.VISIBLE;
    }

    private static boolean isNew(View cell) {
        return ((ImageView) cell.findViewById(R.id.stageselect_new_iv)).getDrawable() != null;
    }

    /**
     * scores[i] goes to sub-stage i + 1: score(0, 1, 3, 3, 2, 1, 0) sets easy stage 1's five
     * sub-stages to 3, 3, 2, 1 and 0.
     */
    private static void score(int mode, int stage, int... scores) {
        for (int i = 0; i < scores.length; i++) {
            sql("update check_tbl set score = ? where mode_id = ? and stage_no = ? and substage_no = ?",
                    scores[i], mode, stage, i + 1);
        }
    }

    @Test
    public void easyGridShowsStagesScoresAndKeysAndACellOpensItsSubStages() throws Exception {
        Activity modes = modes(0);
        assertEquals(10, ((GridView) modes.findViewById(R.id.modeselect_grid)).getAdapter().getCount());
        assertEquals(R.drawable.modeselect_easy_on, image(modes, R.id.modeselect_easy_iv));
        assertEquals("E1", text(cell(modes, 0), R.id.stageselect_grid_tv));
        assertEquals("E5", text(cell(modes, 4), R.id.stageselect_grid_tv));
        // The text is the stage's score total over 15.
        assertEquals("0/15", text(cell(modes, 0), R.id.stageselect_score_tv));
        assertFalse(locked(cell(modes, 0)));
        assertTrue(locked(cell(modes, 1)));
        assertFalse(isNew(cell(modes, 1)));
        assertEquals(View.VISIBLE, modes.findViewById(R.id.modeselect_normal_key_iv).getVisibility());
        assertEquals(View.VISIBLE, modes.findViewById(R.id.modeselect_extra_key_iv).getVisibility());

        // phone.next(100) giving null means no screen opened from the click.
        cell(modes, 1).findViewById(R.id.stageselect_grid_back_iv).performClick();
        assertNull("a locked stage does not open", phone.next(100));
        cell(modes, 0).findViewById(R.id.stageselect_grid_back_iv).performClick();
        Activity subStages = phone.next();
        assertScreen(SubStageSelectActivity.class, subStages);
        assertEquals(0, subStages.getIntent().getIntExtra("mode", -1));
        assertEquals(1, subStages.getIntent().getIntExtra("stageNo", 0));
    }

    @Test
    public void aStageOpensAtTenAndNormalModeAtFortyScoredSubStages() throws Exception {
        // These scores sum to 9, so stage 2 stays locked.
        score(0, 1, 3, 3, 2, 1, 0);
        assertTrue(locked(cell(modes(0), 1)));
        // The sum is now 10, which opens stage 2 and gives it the new mark; stage 3 stays locked
        // because stage 2 has no score.
        score(0, 1, 3, 3, 2, 2, 0);
        Activity modes = modes(0);
        assertEquals("10/15", text(cell(modes, 0), R.id.stageselect_score_tv));
        assertFalse(locked(cell(modes, 1)));
        assertTrue(isNew(cell(modes, 1)));
        assertTrue(locked(cell(modes, 2)));

        // Setting every sub-stage of easy stages 1 to 8 to 1 gives 8 × 5 = 40; the next line takes
        // one back, leaving 39.
        sql("update check_tbl set score = ? where mode_id = ? and stage_no <= ?", 1, 0, 8);
        sql("update check_tbl set score = ? where mode_id = ? and stage_no = ? and substage_no = ?", 0, 0, 8, 5);
        modes = modes(0);
        click(modes, R.id.modeselect_normal_iv);
        // The grid still holds the 10 easy stages, so the click did not switch to normal.
        assertEquals("39 scored: normal stays locked", 10,
                ((GridView) modes.findViewById(R.id.modeselect_grid)).getAdapter().getCount());
        // Restoring stage 8 brings the sum back to 40, which hides the normal key and shows the
        // normal new mark.
        sql("update check_tbl set score = ? where mode_id = ? and stage_no = ?", 1, 0, 8);
        modes = modes(0);
        assertEquals(View.INVISIBLE, modes.findViewById(R.id.modeselect_normal_key_iv).getVisibility());
        assertEquals(View.VISIBLE, modes.findViewById(R.id.modeselect_normal_new_iv).getVisibility());
        click(modes, R.id.modeselect_normal_iv);
        idle();
        phone.controller().pause();
        assertNull("leaving the app after a mode switch stops the music", MusicPlayer.mp);
        phone.controller().resume();
        // The normal grid has 30 stages, labelled with a leading space.
        assertEquals(30, ((GridView) modes.findViewById(R.id.modeselect_grid)).getAdapter().getCount());
        assertEquals(" M1", text(cell(modes, 0), R.id.stageselect_grid_tv));
        assertEquals(R.drawable.modeselect_normal_on, image(modes, R.id.modeselect_normal_iv));

        // Both the back button and the back key lead to the top menu.
        click(modes, R.id.modeselect_back_iv);
        assertScreen(TopMenuActivity.class, phone.next());
        backKey(modes(0));
        assertScreen(TopMenuActivity.class, phone.next());
    }

    private static int litStars(Activity screen, int group) {
        ViewGroup stars = screen.findViewById(group);
        int lit = 0;
        // Counting starts at child 1, so the group's first child is never counted.
        for (int i = 1; i < stars.getChildCount(); i++) {
            if (shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.clear_star_on) {
                lit++;
            }
        }
        return lit;
    }

    @Test
    public void subStagesShowTheirStarsAndOpenOneAfterAnother() throws Exception {
        // Easy stage 2 gets scores 3, 1, 0, 0, 0: groups of 3, 1 and 0 lit stars and 4 in all.
        // Sub-stage 3 is open because sub-stage 2 has a score; sub-stage 4 is locked because
        // sub-stage 3 has none.
        score(0, 2, 3, 1, 0, 0, 0);
        Activity subStages = phone.start(SubStageSelectActivity.class, intent("mode", 0, "stageNo", 2));
        assertEquals(3, litStars(subStages, R.id.substageselect_no1_ll));
        assertEquals(1, litStars(subStages, R.id.substageselect_no2_ll));
        assertEquals(0, litStars(subStages, R.id.substageselect_no3_ll));
        assertEquals(4, litStars(subStages, R.id.substageselect_stars_iv));
        assertEquals(View.INVISIBLE, subStages.findViewById(R.id.substageselect_no3_key_iv).getVisibility());
        assertEquals(View.VISIBLE, subStages.findViewById(R.id.substageselect_no4_key_iv).getVisibility());

        click(subStages, R.id.substageselect_no4_iv);
        assertNull("sub-stage 4 waits for a score in 3", phone.next(100));
        click(subStages, R.id.substageselect_no3_iv);
        Activity game = phone.next();
        assertScreen(RegionSelectActivity.class, game);
        assertEquals(3, game.getIntent().getIntExtra("subsStageNo", 0));
        assertEquals(2, game.getIntent().getIntExtra("stageNo", 0));

        click(phone.start(SubStageSelectActivity.class, intent("mode", 0, "stageNo", 2)), R.id.substageselect_back_iv);
        assertScreen(ModeSelectActivity.class, phone.next());
        // Going back from normal sub-stages hands mode 1 to mode select.
        backKey(phone.start(SubStageSelectActivity.class, intent("mode", 1, "stageNo", 2)));
        assertScreen(ModeSelectActivity.class, phone.next());
        assertEquals(1, phone.screen().getIntent().getIntExtra("mode", 0));
    }
}
