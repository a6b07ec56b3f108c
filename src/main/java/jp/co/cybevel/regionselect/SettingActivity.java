/*
 * Shows the settings screen, where three image buttons cycle the music, sound-effect and colour
 * settings and a back button returns to the top menu. init loads the saved values from the "pref"
 * preferences into the three int fields and draws the matching images. Each click changes one
 * field through setMusic, setSound or setColor, which also redraw its image, and onPause writes
 * all three fields back. A SoundPool for the click sound is built in init, released in onStop and
 * rebuilt in onResume once it is null. Music playback goes through the static MusicPlayer state
 * shared with the other screens.
 */
package jp.co.cybevel.regionselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import jp.co.cybevel.regionselect.music.MusicPlayer;

/**
 * 設定画面
 *
 */
public class SettingActivity extends Activity implements OnClickListener {

	// 効果音
	private SoundPool pool;
	/**
	 * Sample id returned by pool.load; it belongs to the current pool and is loaded again whenever
	 * the pool is rebuilt.
	 */
	private int selectSoundId;

	// 設定のフラグ
	private int music;
	/**
	 * As with music above, 0 means on and 1 means off; every click sound in onClick checks this
	 * value.
	 */
	private int sound;
	/**
	 * Colour choice from 0 to 3 (orange, blue, pink, random), cycled by setColor.
	 */
	private int color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトル非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// レイアウト設定
		setContentView(R.layout.layout_setting);
		// ステータスバー非表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// ボタンにリスナーを登録
		findViewById(R.id.setting_music_iv).setOnClickListener(this);
		findViewById(R.id.setting_sound_iv).setOnClickListener(this);
		findViewById(R.id.setting_color_iv).setOnClickListener(this);
		findViewById(R.id.setting_btn_back).setOnClickListener(this);

		// 初期設定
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
		// 設定のフラグを保持
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt("music", music);
		editor.putInt("sound", sound);
		editor.putInt("color", color);
		editor.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Nulling the field lets onResume see that the pool was released and must be rebuilt.
		if (pool != null) {
			pool.release();
			pool = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On first start init has already built the pool, so this runs only after onStop has
		// released it.
		if (pool == null) {
			pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			selectSoundId = pool.load(this, R.raw.sound3, 1);
		}
		if (MusicPlayer.mp == null || !MusicPlayer.isPlaying()) {
			MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_MAIN);
		}
		MusicPlayer.checkFlg = false;
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.setting_music_iv:
			// music still holds the value before the toggle, so 0 here means music is being turned
			// off and 1 means it is being turned on; setMusic flips the field afterwards.
			if (music == 0) {
				if (MusicPlayer.mp == null || MusicPlayer.isPlaying()) {
					// BGMを止める
					MusicPlayer.stop();
					MusicPlayer.release();
					MusicPlayer.playFlg = false;
				}
			} else {
				// BGMを再生
				MusicPlayer.playFlg = true;
				MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_MAIN);
			}
			setMusic();
			break;
		case R.id.setting_sound_iv:
			// オンに切り替える場合だけ効果音を鳴らす
			if (sound == 1) {
				pool.play(selectSoundId, 1f, 1f, 0, 0, 1);
			}
			setSound();
			break;
		case R.id.setting_color_iv:
			// オンの場合だけ効果音を鳴らす
			if (sound == 0) {
				pool.play(selectSoundId, 1f, 1f, 0, 0, 1);
			}
			setColor();
			break;
		case R.id.setting_btn_back:
			// 効果音がオンの場合は鳴らす
			if (sound == 0) {
				pool.play(selectSoundId, 1f, 1f, 0, 0, 1);
			}
			// メニュー画面へ
			intent.setClass(getApplicationContext(), TopMenuActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 戻るキーの場合
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the key-down opens the menu, but true is returned for both down and up, so the
			// framework's default back behaviour never runs.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), TopMenuActivity.class);
				startActivity(intent);
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 設定初期処理
	 */
	private void init() {

		// 保存された設定を取得
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		// Missing keys default to 0, so a first run shows music on, effects on and the orange
		// colour.
		music = pref.getInt("music", 0);
		sound = pref.getInt("sound", 0);
		color = pref.getInt("color", 0);

		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		selectSoundId = pool.load(this, R.raw.sound3, 1);

		// Musicの有無
		ImageView musicIv = (ImageView) findViewById(R.id.setting_music_iv);
		switch (music) {
		case 0:
			musicIv.setImageResource(R.drawable.settings_music_on);
			break;
		case 1:
			musicIv.setImageResource(R.drawable.settings_music_off);
			break;
		default:
			break;
		}

		// 効果音の有無
		ImageView soundIv = (ImageView) findViewById(R.id.setting_sound_iv);
		switch (sound) {
		case 0:
			soundIv.setImageResource(R.drawable.settings_sound_on);
			break;
		case 1:
			soundIv.setImageResource(R.drawable.settings_sound_off);
			break;
		default:
			break;
		}

		// 色設定
		ImageView colorIv = (ImageView) findViewById(R.id.setting_color_iv);
		switch (color) {
		case 0:
			colorIv.setImageResource(R.drawable.setting_color_orange);
			break;
		case 1:
			colorIv.setImageResource(R.drawable.setting_color_blue);
			break;
		case 2:
			colorIv.setImageResource(R.drawable.setting_color_pink);
			break;
		case 3:
			colorIv.setImageResource(R.drawable.setting_color_random);
			break;
		default:
			break;
		}
	}

	/**
	 * Music有無を設定
	 */
	private void setMusic() {

		// Flips between 0 and 1; any other stored value becomes 0, and the image is then redrawn
		// from the new value.
		if (music == 0) {
			music = 1;
		} else {
			music = 0;
		}

		ImageView musicIv = (ImageView) findViewById(R.id.setting_music_iv);
		switch (music) {
		case 0:
			musicIv.setImageResource(R.drawable.settings_music_on);
			break;
		case 1:
			musicIv.setImageResource(R.drawable.settings_music_off);
			break;
		default:
			break;
		}
	}

	/**
	 * Sound有無を設定
	 */
	private void setSound() {

		if (sound == 0) {
			sound = 1;
		} else {
			sound = 0;
		}

		ImageView soundIv = (ImageView) findViewById(R.id.setting_sound_iv);
		switch (sound) {
		case 0:
			soundIv.setImageResource(R.drawable.settings_sound_on);
			break;
		case 1:
			soundIv.setImageResource(R.drawable.settings_sound_off);
			break;
		default:
			break;
		}
	}

	/**
	 * 色を設定
	 */
	private void setColor() {

		// Advances 0 to 1 to 2 to 3 and wraps 3 back to 0, so a saved 3 becomes 0 and shows
		// orange. A value outside 0 to 3 is left unchanged and the image is not redrawn.
		switch (color) {
		case 0:
			color++;
			break;
		case 1:
			color++;
			break;
		case 2:
			color++;
			break;
		case 3:
			color = 0;
			break;
		default:
			break;
		}

		ImageView colorIv = (ImageView) findViewById(R.id.setting_color_iv);
		switch (color) {
		case 0:
			colorIv.setImageResource(R.drawable.setting_color_orange);
			break;
		case 1:
			colorIv.setImageResource(R.drawable.setting_color_blue);
			break;
		case 2:
			colorIv.setImageResource(R.drawable.setting_color_pink);
			break;
		case 3:
			colorIv.setImageResource(R.drawable.setting_color_random);
			break;
		default:
			break;
		}
	}

}
