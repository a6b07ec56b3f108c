/*
 * Shows the help text in a font loaded from assets and returns to TopMenuActivity from either the
 * back button or the back key. It shares the app's background music through MusicPlayer: screen
 * changes set checkFlg so onPause keeps the music playing, and onResume restarts the main track if
 * nothing is playing. A SoundPool for the click sound is built in onCreate, released in onStop and
 * rebuilt in onResume.
 */
package jp.co.cybevel.regionselect;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.cybevel.regionselect.music.MusicPlayer;

public class HelpActivity extends Activity implements View.OnClickListener {
	
	/** 選択サウンド再生用 */
	private SoundPool pool;

	/** 音声再生フラグ */
	private int soundCheck;
	
	/** 選択サウンドのID */
	private int selectSoundId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// タイトルバーを表示しない
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// レイアウトを指定
		setContentView(R.layout.layout_help);

		//フルスクリーンを設定
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// リスナ登録
		findViewById(R.id.help_btn_back).setOnClickListener(this);
		
		//フォントを取得
		Typeface font = Typeface.createFromAsset(getAssets(), "font/DigifaceWide Regular.TTF");
		//タイトルと本文のテキストに適用
		((TextView) findViewById(R.id.help_title)).setTypeface(font);
		((TextView) findViewById(R.id.help_text)).setTypeface(font);
		
		// プリファレンスを取得
		SharedPreferences pref = getSharedPreferences("pref",
			MODE_PRIVATE);
		
		//音声の使用/未使用を取得する
		soundCheck = pref.getInt("sound", 0);
		
		// Built here, so the first onResume finds it ready and does not build a second pool.
		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    	selectSoundId = pool.load(this, R.raw.sound3, 1); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops and releases the music only for a pause not caused by this screen's own
		// navigation.
		if(!MusicPlayer.checkFlg){
        	MusicPlayer.stop();
        	MusicPlayer.release();
        }
	}

	@Override
	protected void onStop(){
		super.onStop();
		if(pool != null){
        	pool.release();
        	pool = null;
        }
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(pool == null){
        	pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        	selectSoundId = pool.load(this, R.raw.sound3, 1);
        }
		// Starts the main track only when no player exists or it has stopped, so returning from
		// another screen does not restart the music.
		if(MusicPlayer.mp == null || !MusicPlayer.isPlaying()){
        	MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_MAIN);
        }
        MusicPlayer.checkFlg = false;
	}

	@Override
	public void onClick(View v) {
		// A stored "sound" value of 0 enables the click sound.
		if(soundCheck == 0){
			pool.play(selectSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
		// Set before leaving so the coming onPause keeps the music running.
		MusicPlayer.checkFlg = true;
		
		Intent intent = new Intent();
		// 押されたボタンにより画面遷移
		switch (v.getId()) {
		case R.id.help_btn_back:
			intent.setClass(getApplicationContext(), TopMenuActivity.class);
			break;
		}
		startActivity(intent);
		finish();
	}
	
	/**
	 * 端末の「戻る」ボタンが押下された際の処理を行う
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final boolean handled;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//「戻る」ボタンが押下された
			// Navigates only on ACTION_DOWN, while both events of the back key are consumed, so
			// one press leaves once.
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				MusicPlayer.checkFlg = true;
				Intent intent = new Intent();
		    	intent.setClass(getApplicationContext(), TopMenuActivity.class);
				startActivity(intent);
				finish();
			}
	        handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
}
