/*
 * Holds shared keys and numbers for the game: intent extra names, SharedPreferences file and key
 * names, stored option values, and mode, colour, stage and billing numbers. TutorialActivity reads
 * the screen extra and the sound option through these names, and passes the mode, stage and
 * substage extras to the screen it opens next.
 */
package jp.co.cybevel.regionselect.constant;

/**
 * 使用する定数を管理するクラス
 *
 */
public class Const {

	//ステージのモード（難易度）を管理する番号
    //モードのキー
    public static final String MODE_ID = "mode";
    //モード番号
    public static final int MODE_EASY = 0;
    /**
     * Mode numbers run from 0 for easy to 3 for extra.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_HARD = 2;
    public static final int MODE_EXTRA = 3;
    //モードの数
    public static final int MODE_COUNT = 3;
    public static final String MODE_EASY_NAME = "easy";
    public static final String MODE_NORMAL_NAME = "normal";
    public static final String MODE_HARD_NAME = "hard";
    public static final String MODE_EASY_SHORT_NAME = "E";
    public static final String MODE_NORMAL_SHORT_NAME = " M";
    public static final String MODE_HARD_SHORT_NAME = "H";

    public static final String RELEASE_HARD = "r_hard";
    public static final String RELEASE_MEDIUM = "r_midium";

    //モードごとの色の定数
	public static final int COLOR_ORANGE = 0;
	public static final int COLOR_BLUE = 1;
	public static final int COLOR_PINK = 2;
	public static final int COLOR_RANDOM = 3;
	//モード(簡単)のステージ数
	public static final int STAGE_EASY_COUNT = 10;
	/**
	 * Each mode's stage count has two names with the same value.
	 */
	public static final int MODE_EASY_COUNT = 10;
	//モード(普通)のステージ数
	public static final int STAGE_NORMAL_COUNT = 30;
	public static final int MODE_NORMAL_COUNT = 30;
	//モード(難しい)のステージ数
	public static final int STAGE_HARD_COUNT = 50;
	public static final int MODE_HARD_COUNT = 50;

    //画面番号
    public static final int TOP_SCREEN_NO = 0;
    /**
     * Match the values that TutorialActivity tests for the RS_SCREEN extra: 0 for the top menu and
     * 1 for the stage screens.
     */
    public static final int STAGE_SCREEN_NO = 1;
    public static final int SUBSTAGE_MAX = 5;
    /**
     * One more than SUBSTAGE_MAX, so it is 6.
     */
    public static final int SUBSTAGE_COUNT = SUBSTAGE_MAX + 1;

    //ステージ番号
    public static final String STAGE_NO = "stageNo";
    //サブステージ番号
    public static final String SUBSTAGE_NO = "subsStageNo";

    //OPTIONの設定
	public static final String MIN_COUNT = "min";
    //Optionの設定(色)
    public static final String SET_COLOR = "color";
	//Optionの設定(サウンド)
    public static final String SET_SOUND = "sound";
	//Optionの設定(音楽)
    public static final String SET_MUSIC = "music";
	public static final String INIT_CHECK = "init";
	//閲覧モード
	public static final String PREF_MODE_RELEASE = "release";
	/**
	 * On and off values for the music and sound options; 0 means on.
	 */
	public static final int MUSIC_ON = 0;
    public static final int MUSIC_OFF = 1;
    public static final int SOUND_ON = 0;
    public static final int SOUND_OFF = 1;
    /**
     * Name of the private SharedPreferences file that holds the option values.
     */
    public static final String PREF_SETTING = "pref";
    public static final String RS_COUNT = "count";
    public static final String RS_SCORE = "score";
    public static final String RS_HISTORY = "history";
    /**
     * Extra key that TutorialActivity reads to pick its exit screen.
     */
    public static final String RS_SCREEN = "screen";
    public static final int SCORE_VALUE = 0;
    public static final int HISTORY_VALUE = 99;

    //課金関連
    public static final String BILL_KEY = "billing";
    public static final int BILL_STAGE_TOP = 0;
    public static final int BILL_STATE_MODE =1;
    public static final int BILL_STATE_CLEAR =2;
}
