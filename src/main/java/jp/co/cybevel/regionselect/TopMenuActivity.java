/*
 * Shows the top menu, whose four buttons open the mode select, help, settings and tutorial
 * screens, and keeps the main music in line with the saved music setting. init starts the music,
 * reads the "pref" settings, builds the click sound pool and, on the first launch only, sets up
 * the check and extra database tables through their DAOs. onResume repeats the music checks each
 * time the screen returns. onClick sets MusicPlayer.checkFlg so that onPause leaves the music
 * running while the next screen opens.
 */
package jp.co.cybevel.regionselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import jp.co.cybevel.regionselect.database.CheckDao;
import jp.co.cybevel.regionselect.database.DataBaseHelper;
import jp.co.cybevel.regionselect.database.ExtraDao;
import jp.co.cybevel.regionselect.music.MusicPlayer;

/**
 * スタート画面
 *
 */
public class TopMenuActivity extends Activity implements OnClickListener {

	// 効果音プール
	private SoundPool pool;

	// 効果音リソースID
	private int selectSoundId;

	// 設定情報（効果音）
	private int soundCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトル非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// レイアウト設定
		setContentView(R.layout.layout_top_menu);
		// ステータスバー非表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// ボタンにリスナー登録
		findViewById(R.id.top_menu_iv_play).setOnClickListener(this);
		findViewById(R.id.top_menu_iv_about).setOnClickListener(this);
		findViewById(R.id.top_menu_iv_settings).setOnClickListener(this);
		findViewById(R.id.top_menu_iv_howto).setOnClickListener(this);

		// 初期処理
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 別アクティビティに遷移時に音楽を止める
		if (!MusicPlayer.checkFlg) {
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
		if (pool == null) {
			// The pool is null here only after onStop, so the main track is also started again
			// when this screen returns after being stopped.
			pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			selectSoundId = pool.load(this, R.raw.sound3, 1);
			MusicPlayer.play(this, MusicPlayer.MUSIC_MAIN);
		}
		int music = getSharedPreferences("pref", Context.MODE_PRIVATE).getInt(
				"music", 0);
		// 0 means music on; when it is off, playFlg makes the player stop and release just once
		// instead of on every resume.
		if (music == 0) {
			MusicPlayer.playFlg = true;
		} else {
			if (MusicPlayer.playFlg) {
				MusicPlayer.stop();
				MusicPlayer.release();
				MusicPlayer.playFlg = false;
			}
		}

		if (MusicPlayer.mp == null || !MusicPlayer.isPlaying()) {
			MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_MAIN);
		}
		MusicPlayer.checkFlg = false;
	}

	@Override
	public void onClick(View v) {

		// 効果音がオンの時のみ再生
		if (soundCheck == 0) {
			pool.play(selectSoundId, 1f, 1f, 0, 0, 1);
		}
		// Set before leaving so onPause does not stop the music; the other screens here clear it
		// again in their onResume.
		MusicPlayer.checkFlg = true;

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.top_menu_iv_play:
			// モードセレクト画面へ
			intent.setClass(getApplicationContext(), ModeSelectActivity.class);
			break;
		case R.id.top_menu_iv_about:
			// ヘルプ画面へ
			intent.setClass(getApplicationContext(), HelpActivity.class);
			break;
		case R.id.top_menu_iv_settings:
			// 設定画面へ
			intent.setClass(getApplicationContext(), SettingActivity.class);
			break;
		case R.id.top_menu_iv_howto:
			// チュートリアル画面へ
			intent.setClass(getApplicationContext(), TutorialActivity.class);
			// Screen value 0 is passed here, while the sub-stage screen passes 1 for its tutorial.
			intent.putExtra("screen", 0);
			break;
		default:
			break;
		}

		startActivity(intent);
		finish();

	}

	/**
	 * 初期化処理
	 */
	private void init() {

		MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_MAIN);

		SharedPreferences pref = getSharedPreferences("pref",
				Context.MODE_PRIVATE);
		// フラグ確認
		boolean initFlg = pref.getBoolean("init", false);

		int music = pref.getInt("music", 0);
		// Musicの設定がオンなら再生フラグを立て、オフなら停止する
		if (music == 0) {
			MusicPlayer.playFlg = true;
		} else {
			MusicPlayer.stop();
			MusicPlayer.release();
			MusicPlayer.playFlg = false;
		}

		if (MusicPlayer.mp == null || !MusicPlayer.isPlaying()) {
			MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_MAIN);
		}

		// Read only here, so a change made on the settings screen applies once this activity is
		// created again.
		soundCheck = pref.getInt("sound", 0);

		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		selectSoundId = pool.load(this, R.raw.sound3, 1);

		// 初回のみ動かす
		if (!initFlg) {
			// データベースクラス生成
			DataBaseHelper dbHelper = new DataBaseHelper(this);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// DAO生成
			CheckDao checkDao = new CheckDao(db);
			ExtraDao extraDao = new ExtraDao(db);
			// チェックテーブル初期設定
			checkDao.init();
			// エクストラテーブル初期設定
			extraDao.init();
			db.close();
			dbHelper.close();

			// The flag is written only after both tables are set up, so if setup throws, it is
			// tried again on the next launch.
			Editor editor = pref.edit();
			editor.putBoolean("init", true);
			editor.commit();
		}
	}

}
