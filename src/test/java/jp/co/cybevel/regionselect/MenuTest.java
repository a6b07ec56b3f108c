/*
 * Robolectric tests of the screens around the game: splash, top menu, settings, help and tutorial.
 * They read the "pref" preferences and the tables through the Screens helpers. They also check the
 * static MusicPlayer fields, which outlive any one screen, so each music expectation depends on
 * the starts and clicks before it in the same test. The page, swipe and assertButtons helpers
 * drive and read the tutorial's ImageSwitcher.
 */
package jp.co.cybevel.regionselect;

import static jp.co.cybevel.regionselect.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cybevel.regionselect.music.MusicPlayer;
import phone.Phone;

/** Launch, top menu, settings, help and tutorial. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Phone phone = new Phone();

    private SharedPreferences pref() {
        // In this preference file, music and sound store 1 for off, and color stores the chosen
        // colour's number.
        return app().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    @Test
    public void splashOpensTheTopMenuAfterItsTimer() throws Exception {
        // Wall-clock time is measured, so the test passes only if the splash waits at least 2500
        // ms before opening the top menu.
        long begin = System.currentTimeMillis();
        phone.start(SplashActivity.class, intent());
        assertScreen(TopMenuActivity.class, phone.next());
        assertTrue(System.currentTimeMillis() - begin >= 2500);
    }

    @Test
    public void aTouchEndsTheSplashAtOnce() throws Exception {
        Activity splash = phone.start(SplashActivity.class, intent());
        // A single down touch must open the top menu at once; next(100) gives it only 100 to
        // appear.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertScreen(TopMenuActivity.class, phone.next(100));
    }

    @Test
    public void topMenuSeedsTheTablesOnceAndPlaysTheMenuMusic() throws Exception {
        phone.start(TopMenuActivity.class, intent());
        // Seeding creates 450 check_tbl rows with score 0 and history 99, plus 90 unreleased
        // extra_tbl rows, and sets the "init" preference.
        assertEquals(450, count("select count(*) from check_tbl where score = ? and history = ?", 0, 99));
        assertEquals(90, count("select count(*) from extra_tbl where release_flg = cast(? as integer)", 0));
        assertTrue(pref().getBoolean("init", false));
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(MusicPlayer.MUSIC_MAIN, MusicPlayer.playMusicNo);

        // One row is given score 3 before a second start. The single score-3 row and the unchanged
        // count of 450 show that the second start did not seed again.
        sql("update check_tbl set score = ? where mode_id = ? and stage_no = ? and substage_no = ?", 3, 0, 1, 1);
        phone.start(TopMenuActivity.class, intent());
        assertEquals("not seeded again", 1, count("select count(*) from check_tbl where score = ?", 3));
        assertEquals(450, count("select count(*) from check_tbl"));
    }

    @Test
    public void topMenuButtonsOpenTheirScreens() throws Exception {
        // Parallel arrays pair each top menu button with the screen it opens. The music must keep
        // playing through each of them.
        int[] buttons = { R.id.top_menu_iv_play, R.id.top_menu_iv_about, R.id.top_menu_iv_settings,
                R.id.top_menu_iv_howto };
        Class<?>[] screens = { ModeSelectActivity.class, HelpActivity.class, SettingActivity.class,
                TutorialActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            click(phone.start(TopMenuActivity.class, intent()), buttons[i]);
            Activity next = phone.next();
            assertScreen(screens[i], next);
            assertTrue("the menu music goes on", MusicPlayer.isPlaying());
        }
        // The last screen opened is the tutorial, which receives screen 0 from the top menu.
        assertEquals(0, phone.screen().getIntent().getIntExtra("screen", -1));
    }

    @Test
    public void musicOffAtStartKeepsTheMenuQuiet() throws Exception {
        // A stored music value of 1 means off, so the top menu must not start playback.
        pref().edit().putInt("music", 1).commit();
        phone.start(TopMenuActivity.class, intent());
        // mp may be null if no player was ever made, so a null player counts as quiet.
        assertFalse(MusicPlayer.mp != null && MusicPlayer.isPlaying());
    }

    @Test
    public void settingsToggleMusicSoundAndColourAndSaveThemOnLeaving() throws Exception {
        click(phone.start(TopMenuActivity.class, intent()), R.id.top_menu_iv_settings);
        Activity settings = phone.next();
        assertEquals(R.drawable.settings_music_on, image(settings, R.id.setting_music_iv));

        // Music goes off, then on, then off again, so it is saved as off.
        click(settings, R.id.setting_music_iv);
        assertEquals(R.drawable.settings_music_off, image(settings, R.id.setting_music_iv));
        assertFalse("the music stops", MusicPlayer.mp != null && MusicPlayer.isPlaying());
        click(settings, R.id.setting_music_iv);
        assertTrue("the music starts", MusicPlayer.isPlaying());
        click(settings, R.id.setting_music_iv);

        click(settings, R.id.setting_sound_iv);
        assertEquals(R.drawable.settings_sound_off, image(settings, R.id.setting_sound_iv));
        // Each tap moves to the next colour in a cycle of four. Reading the saved value below
        // against these images, blue is 1, pink 2, random 3 and orange 0. Five taps from the start
        // go 1, 2, 3, 0, 1 and end on blue.
        int[] colours = { R.drawable.setting_color_blue, R.drawable.setting_color_pink,
                R.drawable.setting_color_random, R.drawable.setting_color_orange,
                R.drawable.setting_color_blue };
        for (int colour : colours) {
            click(settings, R.id.setting_color_iv);
            assertEquals(colour, image(settings, R.id.setting_color_iv));
        }
        // Changes stay in the screen until it is left; the stored color is still 0.
        assertEquals("not saved before leaving", 0, pref().getInt("color", 0));

        click(settings, R.id.setting_btn_back);
        assertScreen(TopMenuActivity.class, phone.next());
        // Leaving saves music 1 (off), sound 1 (off) and color 1 (blue).
        assertEquals(1, pref().getInt("music", 0));
        assertEquals(1, pref().getInt("sound", 0));
        assertEquals(1, pref().getInt("color", 0));

        click(phone.screen(), R.id.top_menu_iv_settings);
        settings = phone.next();
        // A reopened settings screen shows the saved values, not the defaults.
        assertEquals(R.drawable.settings_music_off, image(settings, R.id.setting_music_iv));
        assertEquals(R.drawable.setting_color_blue, image(settings, R.id.setting_color_iv));
        backKey(settings);
        assertScreen(TopMenuActivity.class, phone.next());
    }

    @Test
    public void helpShowsTitleAndTextInTheScoreFontAndGoesBack() throws Exception {
        Activity help = phone.start(HelpActivity.class, intent());
        TextView title = help.findViewById(R.id.help_title);
        TextView text = help.findViewById(R.id.help_text);
        assertEquals(help.getString(R.string.help_title), title.getText().toString());
        assertTrue(text.getText().toString().contains("Tap a region"));
        // Both texts must use a typeface other than the default.
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        click(help, R.id.help_btn_back);
        assertScreen(TopMenuActivity.class, phone.next());
        help = phone.start(HelpActivity.class, intent());
        // The player instance is kept so the back key can be shown not to replace or release it.
        MediaPlayer music = MusicPlayer.mp;
        backKey(help);
        assertScreen(TopMenuActivity.class, phone.next());
        assertSame("the back key keeps the music going", music, MusicPlayer.mp);
    }

    private static int page(Activity tutorial) {
        // The page is identified by the resource id the switcher's current image was created from.
        ImageView shown = (ImageView) ((ImageSwitcher) tutorial.findViewById(R.id.tutorial_main_is))
                .getCurrentView();
        return shadowOf(shown.getDrawable()).getCreatedFromResId();
    }

    private static void swipe(Activity tutorial, float fromX, float toX) {
        View switcher = tutorial.findViewById(R.id.tutorial_main_is);
        long t = SystemClock.uptimeMillis();
        // Down, a move at the midpoint, then up, over 40 ms at height 200. A right-to-left swipe
        // (300 to 50) turns forward, and left to right turns back.
        switcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    private static void assertButtons(Activity tutorial, int back, int next, int end) {
        assertEquals(back, tutorial.findViewById(R.id.tutorial_back_iv).getVisibility());
        assertEquals(next, tutorial.findViewById(R.id.tutorial_next_iv).getVisibility());
        assertEquals(end, tutorial.findViewById(R.id.tutorial_end_iv).getVisibility());
    }

    @Test
    public void tutorialTurnsPagesAndEndsInTheScreenItWasOpenedFor() throws Exception {
        click(phone.start(TopMenuActivity.class, intent()), R.id.top_menu_iv_howto);
        Activity tutorial = phone.next();
        assertEquals(R.drawable.tutorial1, page(tutorial));
        assertButtons(tutorial, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        // Four next taps go from page 1 to page 5, the last page. There back and end show and next
        // hides.
        for (int i = 0; i < 4; i++) {
            click(tutorial, R.id.tutorial_next_iv);
        }
        assertEquals(R.drawable.tutorial5, page(tutorial));
        assertButtons(tutorial, View.VISIBLE, View.INVISIBLE, View.VISIBLE);
        // Pausing and stopping the tutorial releases the music player, and restarting brings the
        // screen back for the page checks.
        phone.controller().pause().stop();
        assertNull("leaving the app after a page turn stops the music", MusicPlayer.mp);
        phone.controller().restart().start().resume();
        // Back from page 5 shows page 4's buttons. A forward swipe reaches page 5, a second one
        // stays there, and a backward swipe returns to page 4.
        click(tutorial, R.id.tutorial_back_iv);
        assertButtons(tutorial, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
        swipe(tutorial, 300, 50);
        assertButtons(tutorial, View.VISIBLE, View.INVISIBLE, View.VISIBLE);
        swipe(tutorial, 300, 50);
        assertButtons(tutorial, View.VISIBLE, View.INVISIBLE, View.VISIBLE);
        swipe(tutorial, 50, 300);
        assertButtons(tutorial, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
        swipe(tutorial, 300, 50);
        // After one more forward swipe to page 5, end returns to the top menu.
        click(tutorial, R.id.tutorial_end_iv);
        assertScreen(TopMenuActivity.class, phone.next());

        // The back key follows the "screen" extra: 0 returns to the top menu, and 1 opens
        // sub-stage select for stage 1.
        backKey(phone.start(TutorialActivity.class, intent("screen", 0)));
        assertScreen(TopMenuActivity.class, phone.next());
        backKey(phone.start(TutorialActivity.class, intent("screen", 1)));
        assertScreen(SubStageSelectActivity.class, phone.next());
        assertEquals(1, phone.screen().getIntent().getIntExtra("stageNo", 0));
    }
}
