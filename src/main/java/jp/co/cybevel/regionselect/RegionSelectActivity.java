/*
 * Hosts one RegionSelectView in the region_select_layout frame and connects it to lifecycle, menu
 * and back-key events. onCreate reads mode, stage and sub-stage from the launching Intent, then
 * init builds a fresh view, sets its question and, when the sub-stage is not 6, its stored
 * history. onPause snapshots the view into saveData, which onRestart and the retry item feed back
 * into init. Leaving through the menu or back key sets MusicPlayer.checkFlg so onPause does not
 * stop the music.
 */
package jp.co.cybevel.regionselect;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import jp.co.cybevel.regionselect.database.CheckDao;
import jp.co.cybevel.regionselect.database.DataBaseHelper;
import jp.co.cybevel.regionselect.dto.SaveData;
import jp.co.cybevel.regionselect.music.MusicPlayer;
import jp.co.cybevel.regionselect.view.RegionSelectView;

/**
 * モード別のSelectViewの作成を行う
 */
public class RegionSelectActivity extends Activity {
	/** ゲームView */
	private RegionSelectView regionSelectView;
	/** セーブデータ */
	private SaveData saveData;
	/** 難易度ID */
	private int modeId;
	/** ステージNo */
	private int stageNo;
	/** サブステージNo */
	private int subStageNo;

	/**
	 * Activityの作成
	 *	下記の作成を行う
	 *	１．スクリーンスリープ無効
	 *	２．レイアウトの読み込み
	 *	３．フルスクリーン化
	 *	４．ボリューム操作を端末のボリュームに合わせる
	 *	５．背景の透明化
	 *	６．難易度ID、ステージNo、サブステージNoの取得
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// スクリーンスリープ無効
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The title feature must be requested before setContentView, since Android rejects window
		// features once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.layout_region_select);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// 背景の透明化
		this.getWindow().setFormat(PixelFormat.TRANSPARENT);

		// Intentの取得
		modeId = this.getIntent().getIntExtra("mode", 0);
		stageNo = this.getIntent().getIntExtra("stageNo", 0);
		// The key is "subsStageNo", the same key the navigation intents below write, so both sides
		// must change together.
		subStageNo = getIntent().getIntExtra("subsStageNo", 0);

		// A null argument makes init build the question from the Intent values instead of a
		// snapshot.
		init(null);
	}

	/**
	 * onResumeの処理
	 *	Activityのリジュームを行う場合、BGMを再生する
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The game track is only restarted when another track is playing, so returning to this
		// screen does not restart its own music.
		if(null != MusicPlayer.mp && MusicPlayer.isPlaying()) {
			if(MusicPlayer.playMusicNo != MusicPlayer.MUSIC_GAME) {
				MusicPlayer.stop();
				MusicPlayer.release();
				MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_GAME);
			}
		} else {
			MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_GAME);
		}
		// Clearing the flag here means any later pause not caused by this screen's own navigation
		// stops the music.
		MusicPlayer.checkFlg = false;
	}

	/**
	 * onPauseの処理
	 *	1.問題の状況を保存し、アニメーションの終了を待つ
	 *	2.Activityポーズによる停止の場合MPを破棄
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// The snapshot is taken before waiting, so onRestart replays the state at the moment of
		// pausing.
		saveData = regionSelectView.saveSituation();

		// 10回待つ
		for(int i = 0; i < 10; i++) {
			// アニメーションが終了してれば抜け出す。されてなければ、待つ
			if(regionSelectView.isExecuteAnimation()) {
				// Each pass sleeps 100 ms, so the pause blocks for at most about one second; an
				// interrupt only ends that sleep early.
				try {
					Thread.sleep(100);
				} catch(InterruptedException e) {
				}
			} else {
				break;
			}
		}


		// Music survives only when navigation set checkFlg and the animation finished within the
		// wait; otherwise it is stopped and released.
		if(!MusicPlayer.checkFlg || regionSelectView.isExecuteAnimation()) {

			MusicPlayer.stop();
			MusicPlayer.release();
		}
		System.gc();
	}

	/**
	 * onStopの処理
	 *	Activtyが停止した場合の処理
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * onRestartの処理
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the view from the snapshot taken in the last onPause.
		init(saveData);
	}

	/**
	 * Optionsメニュー作成
	 *	Optionsメニュー表示
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);

		String back = getResources().getString(R.string.back);
		String retry = this.getResources().getString(R.string.retry);
		// IDs 1 and 2 are the values matched in onOptionsItemSelected.
		menu.add(0, 1, 0, back);
		menu.add(0, 2, 0, retry);
		return ret;
	}

	/**
	 * Optionsメニュー選択
	 *	Optionsメニューの項目を選択された時の処理
	 *	1.戻るボタン
	 *	2.再挑戦ボタン
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = new Intent();
		// Selections during an animation are ignored but still passed to the superclass.
		if (!regionSelectView.isExecuteAnimation()) {
			// アニメーションが終了してれば
			switch (item.getItemId()) {
			case 1:
				// 戻るボタンが押されたら前のActivityへ
				MusicPlayer.checkFlg = true;
				// Sub-stage 6 returns to ModeSelectActivity with mode 3; every other sub-stage
				// returns to SubStageSelectActivity with the current mode.
				if(subStageNo != 6) {
					intent.setClass(getApplicationContext(), SubStageSelectActivity.class);
					intent.putExtra("mode", modeId);
				} else {
					intent.setClass(getApplicationContext(), ModeSelectActivity.class);
					intent.putExtra("mode", 3);
				}
				intent.putExtra("stageNo", stageNo);
				intent.putExtra("subsStageNo", subStageNo);
				startActivity(intent);
				finish();
				break;
			case 2:
				// 再挑戦ボタンが押されたらもう一回
				FrameLayout frame = (FrameLayout) findViewById(R.id.region_select_layout);
				frame.removeView(regionSelectView);
				// The data returned by restartStage goes through init, where setSituation replays
				// it on the new view.
				saveData = regionSelectView.restartStage();
				init(saveData);
				break;
			default:
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * ボタンイベントの処理
	 *	1.バックキーが押されたら前の画面に戻る
	 *	（アニメーション中およびクリア時は無効）
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean ret = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 戻るボタンが押されたら戻る
			if (!regionSelectView.isExecuteAnimation()) {
				// Only ACTION_DOWN navigates; the matching ACTION_UP, or a press after the stage
				// is cleared, is consumed with no effect.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (!regionSelectView.isClearCheck()) {

						MusicPlayer.checkFlg = true;

						Intent intent =new Intent();
						if(subStageNo != 6) {
							intent.setClass(getApplicationContext(), SubStageSelectActivity.class);
							intent.putExtra("mode", modeId);
						} else {
							intent.setClass(getApplicationContext(), ModeSelectActivity.class);
							intent.putExtra("mode", 3);
						}
						intent.putExtra("stageNo", stageNo);
						intent.putExtra("subsStageNo", subStageNo);
						startActivity(intent);
						finish();
					}
				}
			} else {
				// During an animation the back key returns false without reaching the superclass.
				ret = false;
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * 初期化処理
	 *	ゲームViewを作成し、問題と履歴をセットする。
	 *	1.セーブデータがある場合、問題の状況を再現する
	 *	2.サブステージNoが6以外の場合、履歴をセットする
	 */
	private void init(SaveData saveData) {

		DataBaseHelper dbHelper = new DataBaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		CheckDao checkDao = new CheckDao(db);

		//１画面となるレイアウトを作成
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.region_select_layout);
		// Clearing the frame keeps repeated init calls, from restart or retry, from stacking
		// views.
		mainLayout.removeAllViews();

		regionSelectView = new RegionSelectView(this);
		mainLayout.addView(regionSelectView);
		//問題の作成

		if(saveData != null) {
			regionSelectView.setQuestion(saveData.getModeId(), saveData.getStageNo(), saveData.getSubStageNo());
			//問題の状況を再現していく
			regionSelectView.setSituation(saveData);
		} else {
			regionSelectView.setQuestion(modeId, stageNo, subStageNo);
		}
		// History is looked up with the activity's fields, not the snapshot's values.
		if(subStageNo != 6) {
			//履歴の状況をセット
			int history = checkDao.selectHistory(modeId, stageNo, subStageNo);
			regionSelectView.setHistory(history);
		}

		this.setContentView(mainLayout);

		// The database is opened anew on each init and closed once the history has been read.
		db.close();
		dbHelper.close();
	}
}
