/*
 * Runs a swipeable tutorial of five images, with back, next and end buttons, and leaves it for
 * another screen. onCreate wires an ImageSwitcher, whose views come from makeView, to a
 * GestureDetector; flings and button clicks both go through movePage, which keeps the page index
 * in range and sets which buttons show. The integer extra stored under Const.RS_SCREEN chooses
 * where the end button and the Back key lead. Before either one leaves, it sets
 * MusicPlayer.checkFlg, so that onPause keeps the shared background music playing; onResume clears
 * the flag again.
 */
package jp.co.cybevel.regionselect;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import jp.co.cybevel.regionselect.constant.Const;
import jp.co.cybevel.regionselect.music.MusicPlayer;

/**
 * Also serves as the view factory of its own ImageSwitcher and as the click listener of all three
 * buttons.
 */
public class TutorialActivity extends Activity implements ViewSwitcher.ViewFactory, View.OnClickListener {

	//画面種別
	private int screen = 0;

	//チュートリアル画像
	private ImageSwitcher is;

	//現在のページ
	private int page = 0;

	//チュートリアル画像リスト
	private int[] tutorialImages = {
			R.drawable.tutorial1,
			R.drawable.tutorial2,
			R.drawable.tutorial3,
			R.drawable.tutorial4,
			R.drawable.tutorial5,
	};

	//SoundPool
	private SoundPool pool;
	//選択音のID
	private int selectSoundId;
	//オプションのサウンドのチェック
	private int soundCheck = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//タイトルバーを隠す
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//レイアウト読み込み
        setContentView(R.layout.layout_tutorial);

		//　全画面表示。ステータスバーを消す 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//ImageSwitcherの取得
		is = (ImageSwitcher)findViewById(R.id.tutorial_main_is);
		//表示用ビューの生成元を設定する
		is.setFactory(this);
		//1ページ目の画像を設定する
		is.setImageResource(tutorialImages[page]);

		//スワイプを可能にする
		detector = new GestureDetector(this, gestureListener);
		is.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});

		//画面種別の取得
		Intent intent = getIntent();
		// With 0 or no extra, both exits lead to TopMenuActivity; with 1, they lead to the stage
		// screens.
		screen = intent.getIntExtra(Const.RS_SCREEN, 0);

		findViewById(R.id.tutorial_back_iv).setOnClickListener(this);
		findViewById(R.id.tutorial_next_iv).setOnClickListener(this);
		findViewById(R.id.tutorial_end_iv).setOnClickListener(this);
		//最初は戻るボタン消す
		findViewById(R.id.tutorial_back_iv).setVisibility(View.INVISIBLE);
		//最後だけ使う
		findViewById(R.id.tutorial_end_iv).setVisibility(View.INVISIBLE);

		SharedPreferences pref = 
				getSharedPreferences(Const.PREF_SETTING, MODE_PRIVATE);
		// With no saved value this reads SOUND_ON, so click sounds play by default.
		soundCheck =
				pref.getInt(Const.SET_SOUND, Const.SOUND_ON);

		//サウンドプールの生成
        pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        selectSoundId = pool.load(this, R.raw.sound3, 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//サウンド停止
		if(!MusicPlayer.checkFlg) {
			MusicPlayer.stop();
			MusicPlayer.release();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		//SoundPoolを破棄
		if (null != pool) {
		    pool.release();
		    pool = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//SoundPoolが破棄されている時は再生成
		if(pool == null) {
			pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			selectSoundId = pool.load(this, R.raw.sound3, 1);
		}

		//音の再生
        if(MusicPlayer.mp == null || !MusicPlayer.isPlaying()) {
        	//音の再生
    		MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_MAIN);
        }
		MusicPlayer.checkFlg = false;
	}

	@Override
	public View makeView() {
		// ImageSwitcher calls this for each of its two child views. Each one fills the parent on
		// black and scales the image to fit the centre.
		ImageView v = new ImageView(this); 
		v.setBackgroundColor(0xFF000000); 
		v.setScaleType(ImageView.ScaleType.FIT_CENTER); 
		v.setLayoutParams(new FrameLayout.LayoutParams( 
				FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.FILL_PARENT)); 
		return v; 
	}

	@Override
	public void onClick(View v) {
		if(soundCheck == Const.SOUND_ON) {
			pool.play(selectSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
		}
		switch (v.getId()) {
		case R.id.tutorial_back_iv:
			//戻るボタン
			movePage(false);
			break;
		case R.id.tutorial_next_iv:
			//進むボタン
			movePage(true);
			break;
		case R.id.tutorial_end_iv:
			//終了ボタン
			MusicPlayer.checkFlg = true;
			Intent intent = new Intent();
			// Values other than 0 and 1 set no target class.
			if(screen == 1) {
				intent.setClass(this, RegionSelectActivity.class);
			} else if(screen == 0) {
				intent.setClass(this, TopMenuActivity.class);
			}
			// The next screen always opens in easy mode at stage 1, substage 1.
			intent.putExtra(Const.MODE_ID, Const.MODE_EASY);
			intent.putExtra(Const.STAGE_NO, 1);
			intent.putExtra(Const.SUBSTAGE_NO, 1);
			startActivity(intent);
			finish();
			break;
		}
	}

	//フリック用変数
	private GestureDetector detector;

	/**
	 * フリック処理
	 */
	private GestureListener gestureListener = new GestureListener();

	//フリック処理
	protected class GestureListener implements
	GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the touch stream, so the detector goes on to receive the moves
			// that make up a fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, 
				float velocityX, float velocityY) {
			// Only horizontal order counts, not speed. If e2 is to the right, the user swiped
			// rightward and goes back a page; equal x values count as forward.
			if (e1.getX() < e2.getX()) {
				//左から右へのフリック
				if ( page != 0) {
					movePage(false);
				}
			} else {
				//右から左へのフリック
				if (page != tutorialImages.length-1 ) {
					movePage(true);
				}
			}
			// The checks on the page index mean a fling past either end neither moves nor replays
			// the slide animation.
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, 
				float distanceX, float distanceY)
		{
			return false;
		}
		@Override
		public void onShowPress(MotionEvent event) {
		}
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}
	}

	//キー制御を行う(戻るボタン)
	public boolean dispatchKeyEvent(KeyEvent e) {

		// Both the press and the release of Back are consumed. Only the press navigates, so the
		// screen changes once per press.
		boolean r = true;
		//戻るボタン
		if(e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(e.getAction() == KeyEvent.ACTION_DOWN) {
				Intent intent = new Intent();
				MusicPlayer.checkFlg = true;
				if(screen == 1) {
					// From the stage screens, Back returns to SubStageSelectActivity, while the
					// end button goes to RegionSelectActivity.
					intent.setClass(this, SubStageSelectActivity.class);
				} else if(screen == 0) {
					intent.setClass(this, TopMenuActivity.class);
				}
				intent.putExtra(Const.MODE_ID, Const.MODE_EASY);
				intent.putExtra(Const.STAGE_NO, 1);
	            startActivity(intent);
	            finish();
			}
		} else {
			r = super.dispatchKeyEvent(e);
		}
		return r;
	}

	//ページをめくる
	public void movePage(boolean flg) {

		// True moves forward, with the new image sliding in from the right. False moves backward,
		// with it sliding in from the left.
		if(flg) {
			//画像送り
			if(page < tutorialImages.length-1) {
				page++;
			} else {
				// Clamps at the last index, so the image and its animation are still set again
				// when already on the last page.
				page = tutorialImages.length-1;
			}
			is.setInAnimation(this, R.anim.move_in_right);
    		is.setOutAnimation(this, R.anim.move_out_left);
    		is.setImageResource(tutorialImages[page]);
		} else {
			//画像戻し
			if(page > 0) {
				page--;
			} else {
				page = 0;
			}
			is.setInAnimation(this, R.anim.move_in_left);
    		is.setOutAnimation(this, R.anim.move_out_right);
    		is.setImageResource(tutorialImages[page]);
		}

		// For example, with five images, going forward from page 3 gives page 4. That is the last
		// page, so next is hidden and end is shown.
		if(page == 0) {
			findViewById(R.id.tutorial_back_iv).setVisibility(View.INVISIBLE);
			findViewById(R.id.tutorial_next_iv).setVisibility(View.VISIBLE);
			findViewById(R.id.tutorial_end_iv).setVisibility(View.INVISIBLE);
		} else if(page > 0 && page < tutorialImages.length - 1) {
			findViewById(R.id.tutorial_back_iv).setVisibility(View.VISIBLE);
			findViewById(R.id.tutorial_next_iv).setVisibility(View.VISIBLE);
			findViewById(R.id.tutorial_end_iv).setVisibility(View.INVISIBLE);
		} else if(page == tutorialImages.length - 1) {
			findViewById(R.id.tutorial_back_iv).setVisibility(View.VISIBLE);
			findViewById(R.id.tutorial_next_iv).setVisibility(View.INVISIBLE);
			findViewById(R.id.tutorial_end_iv).setVisibility(View.VISIBLE);
		}
	}
}
