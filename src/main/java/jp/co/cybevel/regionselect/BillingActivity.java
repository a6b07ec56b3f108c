/*
 * Shows the purchase screen for the single catalog item "hard_mode" and drives its purchase
 * through BillingService, with results coming back through the inner observer. onCreate ties the
 * observer to a Handler made on the UI thread, gives the service this context, registers the
 * observer with ResponseHandler and asks whether billing is supported. The supported callback
 * enables the buy button and, until a restore has once succeeded, asks the service to restore past
 * transactions. PurchaseDatabase's hard-mode status decides whether the button shows the purchased
 * image and message. Leaving by the back key or back button picks the previous screen from the
 * "billing" extra and sets MusicPlayer.checkFlg so onPause keeps the music playing.
 */
package jp.co.cybevel.regionselect;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import jp.co.cybevel.regionselect.bill.BillingService;
import jp.co.cybevel.regionselect.bill.Consts;
import jp.co.cybevel.regionselect.bill.PurchaseDatabase;
import jp.co.cybevel.regionselect.bill.PurchaseObserver;
import jp.co.cybevel.regionselect.bill.ResponseHandler;
import jp.co.cybevel.regionselect.music.MusicPlayer;

/**
 * Handles clicks for both the buy image and the back button, telling them apart by view id in
 * onClick.
 */
public class BillingActivity extends Activity implements View.OnClickListener{
	
	/** 遷移元画面の判別値 */
	private int screenTransitionValue;
	
	/** 購入済みアイテムに関するデータベース */
	private PurchaseDatabase mPurchaseDatabase;
	
	private static final String TAG = "Region Select";
	
	/** 購入状態の変化を受け取るオブザーバ */
	private RegionSelectPurchaseObserver mRegionSelectPurchaseObserver;
	
	/** UIスレッドで処理を実行するためのハンドラ */
	private Handler mHandler;
	
	/** 購入「アプリ内課金」実行ボタン */
	private ImageView mBuyButton;
	
	/** 
	 * 購入完了後変化するメッセージ
	* Label : 購入完了後、購入メッセージに変化する 
	*/
	private TextView mMessageTv;
	
	/**
	 * Dialog ids passed to showDialog: 1 when the service cannot confirm support at start, 2 when
	 * billing is reported unsupported or a purchase request is refused.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	
	private BillingService mBillingService;
	/**
	 * Filled by onPurchaseStateChange with the id of each item reported as PURCHASED.
	 */
	private Set<String> mOwnedItems = new HashSet<String>();
	/**
	 * Sent as the developer payload of each purchase request; it stays null because nothing
	 * assigns it.
	 */
	private String mPayloadContents = null;
	private String mItemName;

	/**
	 * このアプリで販売する商品
	 */
	private static final CatalogEntry[] CATALOG = new CatalogEntry[] {
		new CatalogEntry("hard_mode", R.string.hard_mode, Managed.MANAGED)
	};

	/**
	 * Set in onCreate from the first catalog entry, so every purchase request asks for
	 * "hard_mode".
	 */
	private String mSku;
	
	/** 選択サウンド再生用 */
	private SoundPool pool;
	
	/** 音声再生フラグ */
	private int soundCheck;
	
	/** 選択サウンドのID */
	private int selectSoundId;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_bill);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The "billing" extra defaults to 1, but getExtras() is called on the intent directly, so
		// the starting intent must carry an extras bundle; ClearActivity passes 2.
		screenTransitionValue = getIntent().getExtras().getInt("billing", 1);
		// Created on the UI thread, so runnables posted to it from billing callbacks change the
		// views on that thread.
		mHandler = new Handler();
		
		//購入関連準備
		mRegionSelectPurchaseObserver = new RegionSelectPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		
		mPurchaseDatabase = new PurchaseDatabase(this);
		
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		soundCheck = pref.getInt("sound", 0);
		
		
		// setupWidgets leaves the buy button disabled; only onBillingSupported(true) enables it.
		setupWidgets();
		
		mSku = CATALOG[0].sku;
		ResponseHandler.register(mRegionSelectPurchaseObserver);
		// A false return means the request could not be sent, which is shown with the
		// cannot-connect dialog; a later answer arrives in onBillingSupported.
		if (!mBillingService.checkBillingSupported()) {
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        }
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // checkFlg is true only while this screen is moving to another of its own screens, so the
        // music is stopped and released only when the app itself is leaving the foreground.
        if(!MusicPlayer.checkFlg){
        	MusicPlayer.stop();
        	MusicPlayer.release();
        }
    }
	@Override
    protected void onResume() {
        super.onResume();
        // The pool is released in onStop, so it is rebuilt here when the screen comes back.
        if(pool == null){
        	pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        	selectSoundId = pool.load(this, R.raw.sound3, 1);
        }
        if(MusicPlayer.mp == null || !MusicPlayer.isPlaying()){
        	MusicPlayer.play(getApplicationContext(), MusicPlayer.MUSIC_MAIN);
        }
        // Reset so a later pause that does not come from a screen change stops the music.
        MusicPlayer.checkFlg = false;
        
        PurchaseDatabase purchaseDao = new PurchaseDatabase(this);
		// Checked again on every resume, so a purchase finished while the screen was hidden still
		// switches the button to its purchased state.
		if(purchaseDao.isHardStatus()){
			mHandler.post(new Runnable() {
				public void run() {
					mBuyButton.setEnabled(false);
					mBuyButton.setImageResource(R.drawable.billing_purchased);
					mMessageTv.setText(R.string.bill_purchase_text);
				}
			});
		}
    }
	@Override
	protected void onStart()
    {
        super.onStart();
        
        // Paired with the unregister in onStop, so billing results reach this screen only while it
        // is started.
        ResponseHandler.register(mRegionSelectPurchaseObserver);
        
        //購入済アイテムの読み込み
        initializeOwnedItems();
    }
	
	@Override
	protected void onStop()
    {
        super.onStop();

        if(pool != null){
        	pool.release();
        	pool = null;
        }
        ResponseHandler.unregister(mRegionSelectPurchaseObserver);
    }
	
	@Override
	protected void onDestroy()
    {
        super.onDestroy();
        
        // The database opened in onCreate is closed here, after the service no longer needs it.
        mPurchaseDatabase.close();
        
        //課金サービスとの接続を解除する
        mBillingService.unbind();
    }
	
	/**
	 * 端末の「戻る」ボタンが押下された際の処理を行う
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of the back key are consumed, but the screen change runs
		// only on ACTION_DOWN, so one press navigates once.
		final boolean handled;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//「戻る」ボタンが押下された
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				Intent intent = new Intent();
				MusicPlayer.checkFlg = true;
				// Values 1 and 2 return to ModeSelectActivity and 0 returns to TopMenuActivity;
				// any other value sets no target class.
				switch (screenTransitionValue) {
				case 1:
				case 2:
					intent.setClass(getApplicationContext(), ModeSelectActivity.class);
					break;
				case 0:
					intent.setClass(getApplicationContext(), TopMenuActivity.class);
					break;
				}
				startActivity(intent);
				finish();
			}
	        handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	/**
	 * レイアウト上のウィジェットのセットと購入済かチェック
	 */
	private void setupWidgets()
	{
		// A separate PurchaseDatabase is opened here just for the status check and closed at the
		// end of the method.
		PurchaseDatabase purchaseDao = new PurchaseDatabase(this);
		//メッセージとボタンの設定
		mBuyButton = (ImageView) findViewById(R.id.bill_iv);
		mBuyButton.setEnabled(false);
		
		mMessageTv = (TextView) findViewById(R.id.bill_text);
		
		// When already purchased, no click listener is attached, so the buy image can never start
		// a purchase.
		if(purchaseDao.isHardStatus()){ /* 購入済 */
			mBuyButton.setImageResource(R.drawable.billing_purchased);
			mMessageTv.setText(R.string.bill_purchase_text);
		}else{											/* 未購入 */
			mBuyButton.setOnClickListener(this);
		}
		findViewById(R.id.bill_btn_back).setOnClickListener(this);
		purchaseDao.close();
	}
	
	/**
	 * データベースが未初期化であれば購入履歴を復元する
	 */
	private void restoreDatabase() {
        // getPreferences is private to this activity, separate from the shared "pref" file, and
        // "db_initialized" is set only by onRestoreTransactionsResponse after RESULT_OK.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean initialized = prefs.getBoolean("db_initialized", false);
        if (!initialized) {
            mBillingService.restoreTransactions();
        }
    }
	
	/**
	 * 購入済アイテム一覧を初期化する
	 * 
	 * すでに購入済のアイテムを一覧データに追加する
	 */
	private void initializeOwnedItems() {
        // The database query runs on a new thread so that reading the cursor does not block
        // onStart.
        new Thread(new Runnable() {
            public void run() {
                doInitializeOwnedItems();
            }
        }).start();
    }

	/**
	 * 購入済アイテムをデータベースより読み込む
	 */
    private void doInitializeOwnedItems() {
        // A null cursor ends the load with nothing read.
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        if (cursor == null) {
            return;
        }
        
        final Set<String> ownedItems = new HashSet<String>();
        try {
            // getColumnIndexOrThrow throws if the cursor lacks an "_id" column; the finally block
            // still closes the cursor.
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
            }
        } finally {
            cursor.close();
        }
    }

    @Override
	public void onClick(View v) {
    	// A stored "sound" value of 0 plays the click sound; any other value stays silent.
    	if(soundCheck == 0){
			pool.play(selectSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
		switch(v.getId()){
			case R.id.bill_iv:
				// A false return means the purchase request could not be sent, shown with the
				// not-supported dialog; a successful purchase is reported later through
				// onPurchaseStateChange.
				if(!mBillingService.requestPurchase(mSku, mPayloadContents)){
					showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				}
				break;
			case R.id.bill_btn_back:
				MusicPlayer.checkFlg = true;
				Intent intent = new Intent();
				switch (screenTransitionValue) {
				case 1:
				case 2:
					intent.setClass(getApplicationContext(), ModeSelectActivity.class);
					break;
				case 0:
					intent.setClass(getApplicationContext(), TopMenuActivity.class);
					break;
				}
				startActivity(intent);
				finish();
				break;
	 	} 
	}
	
    /**
     * 購入状態の変化を受け取るオブザーバ
     *
     */
    private class RegionSelectPurchaseObserver extends PurchaseObserver {
        /**
         * Passes this activity and the UI-thread handler to PurchaseObserver.
         */
        public RegionSelectPurchaseObserver(Handler handler) {
            super(BillingActivity.this, handler);
        }

        /**
         * 購入可能であれば「購入する」ボタンを活性
         */
        @Override
        public void onBillingSupported(boolean supported) {
        	// Enables buying only when supported, and starts the restore first so an earlier
        	// purchase can be reported through onPurchaseStateChange.
        	if(supported){
        		restoreDatabase();
        		mBuyButton.setEnabled(true);
        	}else{
        		showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        	}
        }

        /**
         * 購入完了で「購入完了」ボタンに変更 それ以外は購入ボタンを活性
         */
        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
        	// PURCHASED switches the screen through the handler; any other state calls setEnabled
        	// directly and re-enables the button so the user can try again.
        	if(purchaseState == Consts.PurchaseState.PURCHASED){
        		mOwnedItems.add(itemId);
        		mHandler.post(new Runnable() {
        			//購入完了後「購入完了」ボタンとメッセージに変化させる
    				public void run() {
    					mBuyButton.setEnabled(false);
    					mBuyButton.setImageResource(R.drawable.billing_purchased);
    					mMessageTv.setText(R.string.bill_purchase_text);
    				}
    			});
        	}else{
        		mBuyButton.setEnabled(true);
        	}
        }

        /**
         * 購入リクエストの応答
         */
        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        	if(responseCode == Consts.ResponseCode.RESULT_OK || responseCode != Consts.ResponseCode.RESULT_USER_CANCELED) {
        	}
        }
        
        /**
         * 購入履歴の復元完了時に呼び出される
         * @param request 復元のリクエスト
         * @param responseCode 正常ならRESULT_OK
         */
        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // Only RESULT_OK marks the restore as done; any other code leaves the flag unset so
            // restoreDatabase asks again next time billing is reported supported.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {

                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("db_initialized", true);
                edit.commit();
            }
        }
    }
    /**
     * Holds one catalog item: its sku, the string resource for its name and whether it is managed.
     */
    private static class CatalogEntry {
        public String sku;
        public int nameId;
        public Managed managed;
        
        public CatalogEntry(String sku, int nameId, Managed managed) {
            this.sku = sku;
            this.nameId = nameId;
            this.managed = managed;
        }
    }
    
    /** 購入関連 */
    private enum Managed { MANAGED, UNMANAGED };
}
