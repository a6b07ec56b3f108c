/*
 * Shows the five sub-stages of the chosen stage with their star scores and opens the selected one.
 * The mode and stage number come from the intent extras and are passed on to whichever screen
 * opens next, so the mode select screen gets them back. init reads the sound setting, loads the
 * sub-stage rows for that mode and stage through CheckDao, draws the stars and enables buttons;
 * onClick then routes to the region select or tutorial screen. The sound pool and music follow the
 * same lifecycle pattern as the other screens, using the shared MusicPlayer.checkFlg.
 */
package jp.co.cybevel.regionselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.cybevel.regionselect.database.CheckDao;
import jp.co.cybevel.regionselect.database.CheckDto;
import jp.co.cybevel.regionselect.database.DataBaseHelper;
import jp.co.cybevel.regionselect.music.MusicPlayer;

/**
 * サブステージ選択画面
 */
public class SubStageSelectActivity extends Activity implements OnClickListener {

	// 音
	private SoundPool pool;
	private int selectSoundId;

	/**
	 * Saved sound setting, 0 meaning effects on; read once in init.
	 */
	private int soundCheck;

	// モード
	private int modeId;

	// 前の画面ステージNo
	private int stageNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトル非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// レイアウト設定
		setContentView(R.layout.layout_sub_stage_select);
		// ステータスバー非表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// モード、ステージの情報取得
		Intent intent = getIntent();
		modeId = intent.getIntExtra("mode", 0);
		stageNo = intent.getIntExtra("stageNo", 0);

		// 初期処理
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 別アクティビティに遷移時に音楽を止める
		if (!MusicPlayer.checkFlg) {
			// onClick and the back key set checkFlg to true before leaving, so moving to another
			// screen keeps the music going; any other pause stops and releases it.
			MusicPlayer.stop();
			MusicPlayer.release();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (pool != null) {
			pool.release();
			pool = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null only after onStop has released it, since init builds the first pool.
		if (pool == null) {
			pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			selectSoundId = pool.load(this, R.raw.sound3, 1);
		}
		if (MusicPlayer.mp == null || !MusicPlayer.isPlaying()) {
			MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_MAIN);
		} else {
			// 他のBGMを再生中の場合トップメニューのBGMを再生する
			if (MusicPlayer.playMusicNo != MusicPlayer.MUSIC_MAIN) {
				// A different track is playing, so it is swapped for the main track.
				MusicPlayer.stop();
				MusicPlayer.release();
				MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_MAIN);
			}
		}
		MusicPlayer.checkFlg = false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 戻るキーの場合
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Set before finishing so onPause leaves the music playing while the mode select
				// screen takes over.
				MusicPlayer.checkFlg = true;
				// モードセレクト画面へ
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ModeSelectActivity.class);
				intent.putExtra("mode", modeId);
				intent.putExtra("stageNo", stageNo);
				startActivity(intent);
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {

		// 効果音がオンの場合のみ
		if (soundCheck == 0) {
			pool.play(selectSoundId, 1f, 1f, 0, 0, 1);
		}
		MusicPlayer.checkFlg = true;

		// Stays 0 for the back button, so the mode select screen receives a sub-stage number of 0.
		int subStageNo = 0;
		Intent intent = new Intent();
		// 地域選択画面
		intent.setClass(getApplicationContext(), RegionSelectActivity.class);

		switch (v.getId()) {
		case R.id.substageselect_no1_iv:
			subStageNo = 1;
			// モード0のステージ1の場合はチュートリアル画面へ
			if (modeId == 0 && stageNo == 1) {
				intent.setClass(this, TutorialActivity.class);
				intent.putExtra("screen", 1);
			}
			break;
		case R.id.substageselect_no2_iv:
			subStageNo = 2;
			break;
		case R.id.substageselect_no3_iv:
			subStageNo = 3;
			break;
		case R.id.substageselect_no4_iv:
			subStageNo = 4;
			break;
		case R.id.substageselect_no5_iv:
			subStageNo = 5;
			break;
		case R.id.substageselect_back_iv:
			// 前の画面へ
			intent.setClass(getApplicationContext(), ModeSelectActivity.class);
			break;
		default:
			break;
		}

		intent.putExtra("mode", modeId);
		intent.putExtra("stageNo", stageNo);
		// Receiving screens must read the sub-stage number under this exact key spelling.
		intent.putExtra("subsStageNo", subStageNo);
		startActivity(intent);
		finish();

	}

	/**
	 * 初期化
	 */
	private void init() {

		// 効果音取得
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		soundCheck = pref.getInt("sound", 0);

		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		selectSoundId = pool.load(this, R.raw.sound3, 1);

		// データベースクラス生成
		DataBaseHelper dbHelper = new DataBaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// DAO生成
		CheckDao checkDao = new CheckDao(db);
		// チェックテーブル中身取得
		List<CheckDto> checkDtoList = checkDao.selectSubStageState(modeId, stageNo);

		// 前画面のボタンにリスナーを設定
		findViewById(R.id.substageselect_back_iv).setOnClickListener(this);

		// ステージナンバーのフォント設定
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "font/DigifaceWide Regular.TTF");
		((TextView) findViewById(R.id.substageselect_no1_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.substageselect_no2_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.substageselect_no3_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.substageselect_no4_tv)).setTypeface(typeFace);
		((TextView) findViewById(R.id.substageselect_no5_tv)).setTypeface(typeFace);

		// 直前のサブステージのスコア
		int score = 0;
		int totalScore = 0;
		// サブステージの個数分処理
		for (CheckDto dto : checkDtoList) {
			switch (dto.getSubStageNo()) {
			case 1:
				setScore(findViewById(R.id.substageselect_no1_ll), dto.getScore());
				findViewById(R.id.substageselect_no1_iv).setOnClickListener(this);
				break;
			case 2:
				setScore(findViewById(R.id.substageselect_no2_ll), dto.getScore());
				if (score > 0) {
					// Hiding the key image marks the sub-stage as unlocked.
					findViewById(R.id.substageselect_no2_key_iv).setVisibility(View.INVISIBLE);
					findViewById(R.id.substageselect_no2_iv).setOnClickListener(this);
				}
				break;
			case 3:
				setScore(findViewById(R.id.substageselect_no3_ll), dto.getScore());
				if (score > 0) {
					findViewById(R.id.substageselect_no3_key_iv).setVisibility(View.INVISIBLE);
					findViewById(R.id.substageselect_no3_iv).setOnClickListener(this);
				}
				break;
			case 4:
				setScore(findViewById(R.id.substageselect_no4_ll), dto.getScore());
				if (score > 0) {
					findViewById(R.id.substageselect_no4_key_iv).setVisibility(View.INVISIBLE);
					findViewById(R.id.substageselect_no4_iv).setOnClickListener(this);
				}
				break;
			case 5:
				setScore(findViewById(R.id.substageselect_no5_ll), dto.getScore());
				if (score > 0) {
					findViewById(R.id.substageselect_no5_key_iv).setVisibility(View.INVISIBLE);
					findViewById(R.id.substageselect_no5_iv).setOnClickListener(this);
				}
				break;
			default:
				break;
			}
			score = dto.getScore();
			totalScore += score;
		}

		// トータルスコアを記載
		setScore(findViewById(R.id.substageselect_stars_iv), totalScore);

		// Both the database and its helper are closed once the rows are read; the DAO is not used
		// after this.
		db.close();
		dbHelper.close();
	}

	/**
	 *
	 * スコアを入力する
	 *
	 * @param ll
	 *            レイアウト
	 * @param score
	 *            スコア
	 */
	private void setScore(View ll, int score) {
		ViewGroup viewGroup = (ViewGroup) ll;
		// The view must be a ViewGroup whose first child is not a star; children 1 to score get
		// the lit star image and the rest are left as they are. With 4 children and score 2,
		// children 1 and 2 are lit and child 3 is not; a score of 0 or less lights none.
		for (int i = 1; i < viewGroup.getChildCount(); i++) {
			if (i > 0 && i < score + 1) {
				ImageView iv = (ImageView) viewGroup.getChildAt(i);
				iv.setImageResource(R.drawable.clear_star_on);
			}
		}
	}
}
