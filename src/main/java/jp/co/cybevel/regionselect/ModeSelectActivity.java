/*
 * Shows the mode selection screen: four mode buttons (easy, normal, hard, extra) above a grid of
 * stages for the chosen mode. init reads the sound setting, the mode passed in by the caller, the
 * clear state from the database, the hard mode purchase status and the extra release flags. From
 * these it decides which mode buttons get click listeners, lock keys and new badges. Clicking a
 * mode rebuilds the grid through ImageAdapter and refreshes the button highlight. Clicking an
 * unlocked tile opens either the sub-stage screen or, in extra mode, the region screen.
 * MusicPlayer.checkFlg is shared with other screens: every in-app navigation sets it true so that
 * onPause leaves the music running, and onResume resets it to false.
 */
package jp.co.cybevel.regionselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.cybevel.regionselect.bill.PurchaseDatabase;
import jp.co.cybevel.regionselect.database.CheckDao;
import jp.co.cybevel.regionselect.database.CheckDto;
import jp.co.cybevel.regionselect.database.DataBaseHelper;
import jp.co.cybevel.regionselect.database.ExtraDao;
import jp.co.cybevel.regionselect.database.ExtraDto;
import jp.co.cybevel.regionselect.music.MusicPlayer;

/**
 * The modeId field is shared by onClick, selectModeState and ImageAdapter, so it must always hold
 * the mode whose data the current adapter loaded.
 */
public class ModeSelectActivity extends Activity implements
		View.OnClickListener{

	/** ステージ総合クリアスコア */
	private static final int SCORE_TOTAL = 15;

	/** 選択モードID */
	private int modeId;

	/** ステージ選択GridView */
	private GridView gridView;

	/** ステージNo */
	private int stageNo;

	/** サウンドプール */
	private SoundPool pool;

	/** 選択サウンドID */
	private int selectSoundId;

	/** サウンド稼働チェック 0:On 1:OFF */
	private int soundCheck;

	/**
	 * The title feature is requested before setContentView because Android rejects window feature
	 * requests once content has been set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//ウインドウのタイトル非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//レイアウト設定
		setContentView(R.layout.layout_mode_select);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// init runs after the layout is set, because it looks up views by id.
		init();
	}

	@Override
	protected void onPause(){
		super.onPause();
		// checkFlg is false when the pause comes from outside the app's own navigation, such as
		// the home key or the screen turning off. In that case the music is stopped and released;
		// in-app transitions set the flag first so playback carries over.
		if(!MusicPlayer.checkFlg){
			MusicPlayer.stop();
			MusicPlayer.release();
		}
	}


	@Override
	protected void onStop(){
		super.onStop();
		//サウンドプール
		if(pool != null){
			// The pool is released on every stop, and onResume rebuilds it when it is null.
			pool.release();
			pool = null;
		}
	}


	@Override
	protected void onResume(){
		super.onResume();

		// On first launch, init has already built the pool, so this is skipped. After onStop has
		// set the pool to null, it is recreated and sound3 is loaded again.
		if(pool == null){
			// The pool allows up to 5 simultaneous streams on the music stream.
			pool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
			//サウンドのロード
			selectSoundId = pool.load(this, R.raw.sound3, 1);
		}

		// The main track belongs to this screen. A different track that is still playing is
		// replaced, the same track keeps playing without a restart, and nothing playing starts the
		// main track.
		if(MusicPlayer.mp != null && MusicPlayer.isPlaying()){
			if(MusicPlayer.playMusicNo != MusicPlayer.MUSIC_MAIN){
				MusicPlayer.stop();
				MusicPlayer.release();
				//音楽再生
				MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_MAIN);
			}
		}else{
			//音楽再生
			MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_MAIN);
		}

		// The flag is cleared so that the next pause not caused by navigation stops the music.
		MusicPlayer.checkFlg = false;

	}

	/**
	 * Back is fully consumed: both down and up return true. Only ACTION_DOWN navigates, so the
	 * matching up event does not start the top menu a second time.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if(event.getKeyCode()== KeyEvent.KEYCODE_BACK){
			//戻るボタン処理
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				//音楽再生フラグ
				MusicPlayer.checkFlg = true;
				// 画面遷移 トップ画面に遷移
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						TopMenuActivity.class);
				startActivity(intent);
				finish();
			}
		}else{
			// Keys other than Back get the default dispatch.
			ret = super.dispatchKeyEvent(event);
		}
		return ret;

	}

	/**
	 * Shared handler for the four mode buttons and the back button. The select sound plays first
	 * for every one of them, including back.
	 */
	@Override
	public void onClick(View v) {

		//サウンド稼働OFFの場合、サウンドが鳴らない
		if(soundCheck == 0){
			// サウンドを鳴らす
			pool.play(selectSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}

		Intent intent = new Intent();
		// Each mode case sets modeId before building the adapter, because ImageAdapter's getCount
		// and getView read the outer modeId rather than their constructor argument.
		ImageAdapter imgAdapter= null;
		// クリックされたオブジェクトのIDをもとに処理を分ける
		switch (v.getId()) {
		case R.id.modeselect_easy_iv :
			//選択モードＩＤ
			modeId = 0;

			imgAdapter = new ImageAdapter(modeId);
			break;

		case R.id.modeselect_normal_iv :
			//選択モードＩＤ
			modeId = 1;

			imgAdapter = new ImageAdapter(modeId);
			break;

		case R.id.modeselect_hard_iv :

			//選択モードＩＤ
			modeId = 2;

			imgAdapter = new ImageAdapter(modeId);
			break;

		case R.id.modeselect_extra_iv :
			//選択モードＩＤ
			modeId = 3;

			imgAdapter = new ImageAdapter(modeId);
			break;

		case R.id.modeselect_back_iv :
			// 画面遷移 トップ画面に遷移
			//音楽再生フラグ
			MusicPlayer.checkFlg = true;
			intent.setClass(getApplicationContext(),
					TopMenuActivity.class);
			startActivity(intent);
			finish();
			// Returns early so the grid and highlight are not touched after finish.
			return;

		}

		//GridView設定
		gridView.setAdapter(imgAdapter);
		//選択モード状態
		selectModeState();
	}

	/**
	 * 初期化メソッド
	 */
	private void init(){
		SharedPreferences preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
		// A value of 0 means sound on and anything else means off. The default of 0 plays sounds
		// when the setting was never saved.
		soundCheck = preferences.getInt("sound", 0);

		//サウンドプール
		pool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
		//サウンドのロード
		selectSoundId = pool.load(this, R.raw.sound3, 1);

		// A missing "mode" extra falls back to 0, easy mode.
		Intent intent = getIntent();
		//選択ステージのモードＩＤ取得
		modeId = intent.getIntExtra("mode", 0);

		//gridViewの取得
		gridView = (GridView)findViewById(R.id.modeselect_grid);
		//選択ステージのモードＩＤ取得
		modeId = intent.getIntExtra("mode", 0);

		//ImageAdapterのインスタンス化
		ImageAdapter imgAdapter = new ImageAdapter(modeId);
		//GridView設定
		gridView.setAdapter(imgAdapter);

		//GridViewのスクロールリスナー
		AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		};

		//リスナーを設定
		gridView.setOnScrollListener(listener);

		// インスタンス生成
		DataBaseHelper helper = null;
		// One helper and database back all three DAOs used here. They are closed near the end of
		// init, so every query must run before that point.
		SQLiteDatabase db = null;
		CheckDao cDao = null;
		ExtraDao eDao = null;
		PurchaseDatabase pDao = null;

		// DBへの接続・初期化
		helper = new DataBaseHelper(this);
		db = helper.getWritableDatabase();
		// DAO生成
		cDao = new CheckDao(db);
		eDao = new ExtraDao(db);
		// PurchaseDatabase is built from the context rather than from the shared db.
		pDao = new PurchaseDatabase(this);

		//リリースフラグ
		boolean normalReleaseFlg = false;
		//プリファレンスからノーマルモードのクリア状態を取得
		SharedPreferences pref = getSharedPreferences("release",
				Context.MODE_PRIVATE);
		normalReleaseFlg = pref.getBoolean("r_midium", false);
		// Normal mode unlocks when easy mode has at least 40 cleared stages, or when the stored
		// r_midium flag is already true. The flag is written back so the unlock persists, and the
		// editor is committed only after the hard mode branch.
		SharedPreferences.Editor editor = pref.edit();

 		//イージーモード・クリックリスナー設定
		findViewById(R.id.modeselect_easy_iv).setOnClickListener(this);

		//選択モードのクリア状態を取得
		int clearStageCnt = cDao.selectModeState(0);

		//ノーマルモードのロック解除されたらイベントを追加
		if (clearStageCnt >= 40 || normalReleaseFlg) {
			//ノーマルモードのロック解除ステータスをプリファレンスに保存
			editor.putBoolean("r_midium", true);
			// ノーマルモードのクリックリスナーを設定
			findViewById(R.id.modeselect_normal_iv).setOnClickListener(this);

			//ノーマルモード状態 - 新ステージ
			findViewById(R.id.modeselect_normal_key_iv).setVisibility(View.INVISIBLE);
			// The first record of normal stage 1 decides the button badge: a score of 0 shows the
			// new icon.
			CheckDto checkDto = cDao.selectSubStageState(1,1).get(0);
			//ノーマルモード・新ステージ状態
			if(checkDto.getScore() == 0){
				findViewById(R.id.modeselect_normal_new_iv).setVisibility(View.VISIBLE);
			}

		}

		//ハードモード・購入状態
		if(pDao.isHardStatus()){

			// Hard mode is purchased: the shared handler is attached, the key is hidden and the
			// new badge is checked on hard stage 1, the same way as for normal.
			findViewById(R.id.modeselect_hard_iv).setOnClickListener(this);
			//ハードモード状態 - 新ステージ
			findViewById(R.id.modeselect_hard_key_iv).setVisibility(View.INVISIBLE);
			CheckDto checkDto = cDao.selectSubStageState(2,1).get(0);

			if(checkDto.getScore() == 0){
				findViewById(R.id.modeselect_hard_new_iv).setVisibility(View.VISIBLE);
			}

		}else{
			// ハードモード・未購入時のクリックリスナーを設定
			findViewById(R.id.modeselect_hard_iv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//音楽再生フラグ
					MusicPlayer.checkFlg = true;
					//画面遷移 課金画面に遷移
					Intent intent = new Intent();
					intent.setClass(ModeSelectActivity.this,
							BillingActivity.class);
					// When hard mode is not purchased, tapping it opens the billing screen with
					// billing=1 instead of showing stages. checkFlg is set first so the music
					// keeps playing.
					intent.putExtra("billing", 1);
					startActivity(intent);
					finish();
				}
			});
		}

		//編集プリファレンスコミット
		editor.commit();



		//エクストラモード・ロック解除状態
		boolean extraLockFlg = true;
		// A single released entry is enough to unlock extra mode.
		List<ExtraDto> eList = eDao.selectExtraState();

		// The loop stops at the first released entry, since one is enough to unlock extra mode.
		for (ExtraDto eDto : eList) {
			if(eDto.isReleaseFlg()){
				extraLockFlg = false;
				break;
			}
		}

		// While extra mode is locked, its key icon is shown and no click listener is attached
		// here.
		if(extraLockFlg){
			findViewById(R.id.modeselect_extra_key_iv).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.modeselect_extra_iv).setOnClickListener(this);

		}

		//エクストラモード状態 - 新ステージ
		List<ExtraDto> eliList = eDao.selectExtraState();
		// The list is queried again, and the badge shows if any entry has a score of 0, whether or
		// not that entry is released.
		for (ExtraDto eDto : eliList) {
			if(eDto.getScore() == 0){
				findViewById(R.id.modeselect_extra_new_iv).setVisibility(View.VISIBLE);
			}
		}


		//戻るボタン
		findViewById(R.id.modeselect_back_iv).setOnClickListener(this);

		// The database is closed only after every DAO read above. selectModeState then highlights
		// the mode received from the intent.
		db.close();
		helper.close();

		//選択モード状態
		selectModeState();

	}

	/**
	 * 選択モード状態
	 */
	public void selectModeState(){

		//モード一覧画像の選択状態を初期化
		((ImageView)findViewById(R.id.modeselect_easy_iv)).
		setImageResource(R.drawable.modeselect_easy_off);
		((ImageView)findViewById(R.id.modeselect_normal_iv)).
		setImageResource(R.drawable.modeselect_normal_off);
		((ImageView)findViewById(R.id.modeselect_hard_iv)).
		setImageResource(R.drawable.modeselect_hard_off);
		((ImageView)findViewById(R.id.modeselect_extra_iv)).
		setImageResource(R.drawable.modeselect_extra_off);


		//選択したモードを活性に設定
		switch (modeId) {
		// All four buttons were first reset to their off images, so exactly one ends up on. A
		// modeId outside 0–3 leaves all four off.
		case 0:
			//イージーモード
			((ImageView)findViewById(R.id.modeselect_easy_iv)).
			setImageResource(R.drawable.modeselect_easy_on);
			break;

		case 1:
			//ノーマルモード
			((ImageView)findViewById(R.id.modeselect_normal_iv)).
			setImageResource(R.drawable.modeselect_normal_on);
			break;

		case 2:
			//ハードモード
			((ImageView)findViewById(R.id.modeselect_hard_iv)).
			setImageResource(R.drawable.modeselect_hard_on);
			break;

		case 3:
			//エクストラモード
			((ImageView)findViewById(R.id.modeselect_extra_iv)).
			setImageResource(R.drawable.modeselect_extra_on);
			break;
		default:
			break;
		}
	}


	/**
	 * GridView設定クラス<br>
	 * （選択モードのステージデータを取得、設定）
	 */
	private class ImageAdapter extends BaseAdapter {

		/**
		 * Filled only for modes 0–2; it stays null in extra mode.
		 */
		private List<CheckDto> dataList;
		/**
		 * Filled only for mode 3; it stays null in the other modes.
		 */
		private List<ExtraDto> dataExtraList;


		/**
		 * Loads one mode's stage rows from a fresh helper, then closes the helper. Stage data is
		 * therefore reread each time a mode is selected.
		 */
		public ImageAdapter(int popModeId) {
			DataBaseHelper helper = null;
			SQLiteDatabase db = null;
			CheckDao cDao = null;
			ExtraDao eDao = null;

			Context ctx = getApplicationContext();
			helper = new DataBaseHelper(ctx);
			db = helper.getWritableDatabase();

			//エクストラモード以外のステージデータを取得
			if(popModeId != 3){
				cDao = new CheckDao(db);
				dataList = cDao.selectStageState(popModeId);

			//エクストラモードのステージデータを取得
			}else{
				eDao = new ExtraDao(db);
				dataExtraList = eDao.selectExtraState();
			}

			helper.close();
		}

		@Override
		public int getCount() {
			int listCount = 0;
			// Chooses the list by the outer modeId; an unknown mode yields an empty grid.
			switch (modeId) {
			case 0:
			case 1:
			case 2:
				listCount = dataList.size();
				break;
			case 3:
				listCount = dataExtraList.size();
				break;
			default:
				break;
			}

			return listCount;
		}

		/**
		 * Returns the position itself, boxed as an Integer, instead of a data row.
		 */
		@Override
		public Object getItem(int position) {
			// ポジション情報そのまま戻す
			return position;
		}

		@Override
		public long getItemId(int position) {
			// ポジション情報そのまま戻す
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			//GridViewの１スポット設定用にレイアウトのインフレート
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is not reused: every call inflates a new tile, decodes the bitmap and
			// loads the font.
			View view = inflater.inflate(R.layout.layout_grid_stage_select, null);

			// The bitmap is decoded only to size the tile frame to the pixel width and height of
			// the back icon.
			Bitmap bmp = BitmapFactory.decodeResource(
					getResources(), R.drawable.stageselect_icon_back_on);
			View frameLayout = view.findViewById(R.id.stageselect_fl);
			frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(bmp.getWidth() ,bmp.getHeight() ));


			//スコア用フォント設定
			Typeface tf = Typeface.createFromAsset(getAssets(), "font/DigifaceWide Regular.TTF");
			TextView stageNoTv = (TextView)view.findViewById(R.id.stageselect_grid_tv);
			stageNoTv.setTypeface(tf);


			//エクストラモード以外のステージ選択設定
			if(modeId != 3){
				// The position maps directly to the mode's stage list. Tile 0 is always playable,
				// while later tiles are playable only when their clear flag is set. Such a tile
				// with a score of 0 gets the new badge, and locked tiles keep their key icon and
				// get no listener.
				final  CheckDto cDto = dataList.get(position);

				//選択ステージのモードよりステージ表示
				switch (modeId) {
				case 0:
					// The label is the mode letter plus a 1-based position: position 4 in mode 1
					// gives " M5", with its leading space.
					stageNoTv.setText("E"+String.valueOf(position+1));
					break;
				case 1:
					stageNoTv.setText(" M"+String.valueOf(position+1));
					break;
				case 2:
					stageNoTv.setText("H"+String.valueOf(position+1));
					break;
				default:
					break;
				}

				//クリア、スコア表示
				TextView scoreTv = (TextView)view.findViewById(R.id.stageselect_score_tv);
				scoreTv.setTypeface(tf);
				// The score is shown out of SCORE_TOTAL; for example, a score of 7 reads "7/15".
				scoreTv.setText(cDto.getScore()+"/"+SCORE_TOTAL);

				//新ステージ表示
				if(cDto.isClearFlg() && cDto.getScore() == 0 && position != 0){
					((ImageView)view.findViewById(R.id.stageselect_new_iv)).setImageResource(R.drawable.icon_new);
				}

				/**
				 *  グリッドビューのクリックリスナー設定
				 */
				if(!cDto.isClearFlg() && position != 0 ){
					// クリア権未所持・ステージ1以外の場合
				}else{
					//鍵アイコン非表示
					view.findViewById(R.id.stageselect_key_iv).setVisibility(View.INVISIBLE);


					// The listener captures position. Tapping sets stageNo to position+1 and
					// passes it with modeId to SubStageSelectActivity.
					view.findViewById(R.id.stageselect_grid_back_iv).setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							//サウンド稼働OFFの場合、サウンドが鳴らない
							if(soundCheck == 0){
								// サウンドを鳴らす
								pool.play(selectSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
							}
							//音楽再生フラグ
							MusicPlayer.checkFlg = true;

							//選択ステージ
							stageNo = position+1;

							//画面遷移 サブステージ選択画面に遷移
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),SubStageSelectActivity.class);
							intent.putExtra("mode", modeId);
							intent.putExtra("stageNo", stageNo);
								startActivity(intent);

							finish();
						}
					});
				}

			//エクストラモードステージ選択
			}else{
				// Extra tiles are labelled from the entry's own mode and stage number, not from
				// the position. For example, mode 2 with stage 3 gives "H3".
				final ExtraDto extraDto = dataExtraList.get(position);

				//エクストラモード内のステージ選択モードよりステージ表示
				switch (extraDto.getModeId()) {
				case 0:
					stageNoTv.setText("E"+String.valueOf(extraDto.getStageNo()));
					break;
				case 1:
					stageNoTv.setText(" M"+String.valueOf(extraDto.getStageNo()));
					break;
				case 2:
					stageNoTv.setText("H"+String.valueOf(extraDto.getStageNo()));
					break;
				default:
					break;
				}

				//スコア非表示
				View viewScore = view.findViewById(R.id.stageselect_score_tv);
				// Scores are hidden in extra mode, and only released entries lose their key and
				// get a listener.
				viewScore.setVisibility(View.GONE);

				//ロック解除時処理
				if(extraDto.isReleaseFlg()){
					//新ステージ処理
					if(extraDto.getScore() == 0){
						((ImageView)view.findViewById(R.id.stageselect_new_iv)).setImageResource(R.drawable.icon_new);
					}
					//鍵アイコン非表示
					view.findViewById(R.id.stageselect_key_iv).setVisibility(View.INVISIBLE);

					/**
					 * グリッドビューのクリックリスナー設定
					 */
					view.findViewById(R.id.stageselect_grid_back_iv).setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							//サウンド稼働OFFの場合、サウンドが鳴らない
							if(soundCheck == 0){
								// サウンドを鳴らす
								pool.play(selectSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
							}
							//音楽再生フラグ
							MusicPlayer.checkFlg = true;

							//モード、ステージを取得
							int mId = extraDto.getModeId();
							int sNo = extraDto.getStageNo();

							//画面遷移 エクストラモードステージに遷移
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),RegionSelectActivity.class);
							intent.putExtra("mode", mId);
							intent.putExtra("stageNo", sNo);
							// Extra stages go straight to RegionSelectActivity with the entry's
							// mode, its stage and a fixed sub-stage number of 6, bypassing the
							// sub-stage screen.
							intent.putExtra("subsStageNo", 6);
							startActivity(intent);

							finish();
						}
					});
				}
			}
			// The view is returned whether or not a listener was attached, so locked tiles still
			// appear in the grid.
			return view;
		}
	}
}
