/*
 * Shows the result of a cleared sub-stage and records it, using the mode, stage, sub-stage, turn
 * counts and score passed in the starting intent. init draws the stage numbers, turn counts and
 * stars from the numbers digit images. It writes a better turn count through CheckDao and
 * recomputes the stage's release flag in ExtraDao from the scores of all its sub-stages. Sub-stage
 * 6 hides the stage labels and the next button, and its exits go to ModeSelectActivity with mode
 * 3. The next button normally moves to the following sub-stage, but after sub-stage 5 of stage 30
 * in mode 1 it first asks the user to buy hard mode when PurchaseDatabase shows it is not yet
 * owned.
 */
package jp.co.cybevel.regionselect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.List;

import jp.co.cybevel.regionselect.bill.PurchaseDatabase;
import jp.co.cybevel.regionselect.database.CheckDao;
import jp.co.cybevel.regionselect.database.CheckDto;
import jp.co.cybevel.regionselect.database.DataBaseHelper;
import jp.co.cybevel.regionselect.database.ExtraDao;
import jp.co.cybevel.regionselect.music.MusicPlayer;

public class ClearActivity extends Activity implements View.OnClickListener {

	/** クリアスコア */
	private int score;
	
	/** クリアカウント */
	private int counter;
	
	/** 最小カウント */
	private int minCount;
	
	/** ベストカウント */
	private int history;
	
	/** ステージ番号 */
	private int stageNo;
	
	/** サブステージ番号 */
	private int subStageNo;
	
	/** モードID */
	private int modeId;
	
	/** クリア条件に必要な、サブステージのスコア合計 */
	private static int RELEASE_SCORE = 15;
	
	/**
	 * Digit images indexed by value 0 to 9, so every number drawn is split into single digits
	 * first.
	 */
	private int[] numbers = {
			R.drawable.clear_number0, R.drawable.clear_number1, R.drawable.clear_number2,
			R.drawable.clear_number3, R.drawable.clear_number4, R.drawable.clear_number5,
			R.drawable.clear_number6, R.drawable.clear_number7, R.drawable.clear_number8,
			R.drawable.clear_number9, 
	};
	
	/**
	 * Created in init, released in onStop and rebuilt in onResume if onStop cleared it.
	 */
	private SoundPool pool;
	
	/** 音声再生フラグ */
	private int soundCheck;
	
	/** 選択サウンドのID */
	private int selectSoundId;
	
	/**
	 * Each extra defaults to 0 when missing; "history" at 0 means no turn count can beat it, so
	 * nothing is written to CheckDao.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_clear);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//モードIDを引き継ぎ
		modeId = getIntent().getIntExtra("mode", 0);
		
		//ステージ番号を引き継ぎ
		stageNo = getIntent().getIntExtra("stageNo", 0);
		
		// サブステージ番号を引き継ぎ
		subStageNo = getIntent().getIntExtra("subsStageNo", 0);
		
		// 最小経過ターン数を引き継ぎ
		minCount = getIntent().getIntExtra("min", 0);
		
		//経過ターン数を引き継ぎ
		counter = getIntent().getIntExtra("count", 0);
		
		//スコアを引き継ぐ
		score = getIntent().getIntExtra("score", 0);
		
		//ベストカウントを引き継ぐ
		history = getIntent().getIntExtra("history", 0);
		
		// 画面の初期設定
		init();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // checkFlg is set true in onClick before every screen change, so music stops here only
        // when the app leaves the foreground some other way.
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
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume because init has already built the pool.
        if(pool == null){
        	pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        	selectSoundId = pool.load(this, R.raw.sound3, 1);
        }
        if(MusicPlayer.mp == null || !MusicPlayer.isPlaying()){
        	// This screen plays the game track, while the menu screens use the main one.
        	MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_GAME);
        }
        // Reset so that a pause not caused by this screen's own navigation stops the music.
        MusicPlayer.checkFlg = false;
    }
	
	@Override
	public void onClick(View v) {
		// Plays the click only when the "sound" preference is 0.
		if(soundCheck == 0){
			pool.play(selectSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
		
		MusicPlayer.checkFlg = true;
		Intent intent = new Intent();
		switch (v.getId()){
			// サブステージ選択画面へ遷移
			case R.id.clear_substageselect_iv:
				// Sub-stage 6 exits to ModeSelectActivity with mode 3; other sub-stages go back to
				// their sub-stage list in the same mode.
				if(subStageNo != 6){
					intent.setClass(getApplicationContext(), SubStageSelectActivity.class);
					
					//モードIDを引き継ぎ
					intent.putExtra("mode", modeId);
				}else{
					intent.setClass(getApplicationContext(), ModeSelectActivity.class);
					intent.putExtra("mode", 3);
				}
				
				// ステージ番号を引き継ぎ
				intent.putExtra("stageNo", stageNo);
				
				// サブステージ番号を引き継ぎ
				intent.putExtra("subsStageNo", subStageNo);
				break;
			
			// 現在のステージをやり直す
			case R.id.clear_retry_iv:
				//モードIDを引き継ぎ
				intent.putExtra("mode", modeId);
				
				// ステージ番号を引き継ぎ
				intent.putExtra("stageNo", stageNo);
				
				// サブステージ番号を引き継ぎ
				intent.putExtra("subsStageNo", subStageNo);
				
				// Retry sends the same mode, stage and sub-stage back to the play screen.
				intent.setClass(getApplicationContext(), RegionSelectActivity.class);
				break;
				
			// 次のステージへ遷移
			case R.id.clear_next_iv:
				//モードIDを引き継ぎ
				intent.putExtra("mode", modeId);
				
				// ステージ番号を引き継ぎ
				intent.putExtra("stageNo", stageNo);
				
				// サブステージ番号を引き継ぎ
				intent.putExtra("subsStageNo", subStageNo + 1);
				
				// サブステージ5の時はモードセレクト画面へ
				if(subStageNo != 5) {
					// Sub-stage 5 is the last one reached by "next", so the flow returns to mode
					// selection instead of opening a sub-stage 6 through this path.
					intent.setClass(getApplicationContext(), RegionSelectActivity.class);
				} else {
					intent.setClass(getApplicationContext(), ModeSelectActivity.class);
				}
				// Only mode 1, stage 30, sub-stage 5 can lead to the hard mode offer; any other
				// clear skips this block.
				if(1 == modeId && 30 == stageNo && 5 == subStageNo){
					PurchaseDatabase purchaseDao = new PurchaseDatabase(this);
					if(!purchaseDao.isHardStatus()){
						String btnOK = getResources().getString(R.string.clear_bill_ok);
				    	String btnNO = getResources().getString(R.string.clear_bill_no);
					    // The dialog replaces the normal navigation: return leaves the screen open
					    // until the user picks a button.
					    AlertDialog alertDialog = new AlertDialog.Builder(this)	
					    .setTitle(R.string.clear_bill_title)
					    .setMessage(R.string.clear_bill_message)
					    .setNegativeButton(btnNO, new DialogInterface.OnClickListener(){
						    public void onClick(DialogInterface dialog, int which) {
						    	// Declining goes to ModeSelectActivity without a mode extra.
						    	Intent intent = new Intent();
						    	intent.setClass(getApplicationContext(), ModeSelectActivity.class);
								startActivity(intent);
						    	finish();
						    }
					    })
					    .setPositiveButton(btnOK, new DialogInterface.OnClickListener(){
						    public void onClick(DialogInterface dialog, int which) {
						    	// Accepting opens the purchase screen with billing value 2, which
						    	// BillingActivity maps back to ModeSelectActivity when its back
						    	// action is used.
						    	Intent intent = new Intent();
						    	intent.setClass(getApplicationContext(), BillingActivity.class);
						    	intent.putExtra("billing", 2);
								startActivity(intent);
						    	finish();
						    }
					    })
					    .create();
					    alertDialog.show();
					    purchaseDao.close();
					    // Skips the startActivity below, since the dialog buttons start the next
					    // screen themselves.
					    return;
					}
					purchaseDao.close();
				}
				break;
		}
		// Every branch that reaches here has set a target class on the intent.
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
			// Navigation runs only on ACTION_DOWN, while both key events are consumed, so one
			// press leaves the screen once.
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				Intent intent = new Intent();
				
				// Same targets as the sub-stage select button in onClick, but checkFlg is not set,
				// so onPause will stop the music on this path.
				if(subStageNo != 6){
					intent.setClass(getApplicationContext(), SubStageSelectActivity.class);
					
					//モードIDを引き継ぎ
					intent.putExtra("mode", modeId);
				}else{
					intent.setClass(getApplicationContext(), ModeSelectActivity.class);
					intent.putExtra("mode", 3);
				}
				
				//ステージ番号を引き継ぎ
				intent.putExtra("stageNo", stageNo);
				
				//サブステージ番号を引き継ぎ
				intent.putExtra("subsStageNo", subStageNo);
				startActivity(intent);
				finish();
			}
	        handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	private void init(){
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		soundCheck = pref.getInt("sound", 0);
		
		// Built here rather than waiting for onResume, so onResume finds it already loaded.
		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    	selectSoundId = pool.load(this, R.raw.sound3, 1);
		
		//DBヘルパーオブジェクトを生成
		DataBaseHelper helper = new DataBaseHelper(this);
		//データベース接続オブジェクトを生成
		SQLiteDatabase db = helper.getWritableDatabase();
		//データベース操作オブジェクトを生成
		CheckDao checkDao = new CheckDao(db);
		ExtraDao extraDao = new ExtraDao(db);
		List<CheckDto> list;
		
		// Sub-stage 6 draws no stage or sub-stage numbers; the INVISIBLE views keep the layout
		// from shifting.
		if(subStageNo != 6){
			// ステージ番号の表示
			if (stageNo < 10) {
				ImageView ivStage1 = (ImageView) findViewById(R.id.clear_stage1_iv);
				// Only digits 0 to 9 are available, so a stage below 10 uses one image.
				ivStage1.setImageResource(numbers[stageNo]);
			} else {
				ImageView ivStage1 = (ImageView) findViewById(R.id.clear_stage1_iv);
				ImageView ivStage2 = (ImageView) findViewById(R.id.clear_stage2_iv);
				// Two digits: for stage 23 the first image shows 2 (23 / 10) and the second shows
				// 3 (23 % 10); stages above 99 cannot be shown.
				ivStage1.setImageResource(numbers[stageNo / 10]);
				ivStage2.setImageResource(numbers[stageNo % 10]);
			}
			
			// サブステージ番号の表示
			ImageView ivSubStage = (ImageView) findViewById(R.id.clear_substage_iv);
			ivSubStage.setImageResource(numbers[subStageNo]);
		}else{
			// INVISIBLE hides the views but keeps their layout space.
			findViewById(R.id.clear_stage1_iv).setVisibility(View.INVISIBLE);
			findViewById(R.id.clear_stage2_iv).setVisibility(View.INVISIBLE);
			findViewById(R.id.clear_substage_stage_iv).setVisibility(View.INVISIBLE);
			findViewById(R.id.clear_substage_separate_iv).setVisibility(View.INVISIBLE);
			findViewById(R.id.clear_substage_iv).setVisibility(View.INVISIBLE);
		}
		// スコアの表示
		setScore(findViewById(R.id.clear_score_ll), score);
		
		// 最小のカウント
		ImageView ivMin = (ImageView) findViewById(R.id.clear_min_iv);
		// The minimum count indexes the digit table directly, so it must be between 0 and 9.
		ivMin.setImageResource(numbers[minCount]);
				
		// 経過ターン数の表示
		if (counter < 10) {
			ImageView ivCount1 = (ImageView) findViewById(R.id.clear_count1_iv);
			ivCount1.setImageResource(numbers[counter]);
		} else {
			ImageView ivCount1 = (ImageView) findViewById(R.id.clear_count1_iv);
			ImageView ivCount2 = (ImageView) findViewById(R.id.clear_count2_iv);
			// Same split as the stage: a count of 14 shows 1 then 4.
			ivCount1.setImageResource(numbers[counter / 10]);
			ivCount2.setImageResource(numbers[counter % 10]);
		}
		
		//ベストカウントが上位
		if(counter < history){
			//クリア情報の更新。
			checkDao.updateCheck(modeId, stageNo, subStageNo, score, counter);
		}
		
		// The stage is released only if no sub-stage has a score of 0 and the scores add up to at
		// least 15; for example five sub-stages scoring 3 each total 15 and release it.
		boolean releaseFlg = true;
		int totalScore = 0;
		//全サブステージをクリアしているか確認
		list = checkDao.selectSubStageState(modeId,stageNo);
		// Read after the update above, so the current clear's better score is already counted.
		for(CheckDto dto : list){
			if(dto.getScore()==0){
				releaseFlg = false;
			}
			totalScore = totalScore + dto.getScore();
		}
		// Normal sub-stages set the release flag to true or false from the check; sub-stage 6
		// instead passes its own score to the overload of updateExtraRelease.
		if(subStageNo != 6){
			//クリアフラグがtrueかつステージ開放条件を満たしていれば
			if(releaseFlg && totalScore >= RELEASE_SCORE){
				//エクストラテーブルの開放フラグを判定
				extraDao.updateExtraRelease(modeId, stageNo, true);
			}else{
				//エクストラテーブルの開放フラグを判定
				extraDao.updateExtraRelease(modeId, stageNo, false);
			}
		}else{
			//エクストラテーブルの開放フラグを更新
			extraDao.updateExtraRelease(modeId, stageNo, score);
		}
		
		// Sub-stage 6 gets no next button and no listener, leaving only retry and back.
		if(subStageNo != 6){
			findViewById(R.id.clear_next_iv).setOnClickListener(this);
		} else {
			findViewById(R.id.clear_next_iv).setVisibility(View.INVISIBLE);
		}
			
		
		findViewById(R.id.clear_substageselect_iv).setOnClickListener(this);
		findViewById(R.id.clear_retry_iv).setOnClickListener(this);
		// The database and helper are closed once all reads and updates are done.
		db.close();
		helper.close();
	}
	
	// スコアの表示
	private void setScore(View view, int score) {

		// The view must be a ViewGroup whose children from index 2 on are star ImageViews.
		ViewGroup layout = (ViewGroup) view;

		// Children 0 and 1 are skipped; a score of 3 turns on children 2, 3 and 4 (indexes below
		// score + 2), and the remaining stars keep their layout image.
		for (int i = 0; i < layout.getChildCount(); i++) {
			// 星の表示を設定
			if (1 < i && i < score + 2) {
				ImageView iv = (ImageView) layout.getChildAt(i);
				iv.setImageResource(R.drawable.clear_star_on);
			}
		}
	}
}
