/*
 * Shows a full-screen splash layout and moves on to the top menu either after a background thread
 * has slept 2500 ms or as soon as the screen is touched. The thread field decides which path wins:
 * the runnable navigates only if it is still the thread named there, and onPause or a touch clears
 * it. onRestart starts a fresh timer when the earlier one was cancelled.
 */
package jp.co.cybevel.regionselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * アプリ起動時のSplash画面
 *
 */
public class SplashActivity extends Activity {

	/**
	 * Also serves as a cancel flag. onPause and a touch set it to null, and a sleeping runnable
	 * that it no longer names skips navigation.
	 */
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトル非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// レイアウト設定
		setContentView(R.layout.layout_splash);
		// ステータスバー非表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// スレッド開始
		thread = new Thread(runnable);
		thread.start();
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			try {
				Thread.sleep(2500);
				if (thread == Thread.currentThread()) {
					// メニュー画面へ
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), TopMenuActivity.class);
					startActivity(intent);
					finish();
					thread = null;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), TopMenuActivity.class);
			startActivity(intent);
			finish();
			thread = null;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		thread = null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After onPause the field is null, so coming back to this screen starts a new full 2500 ms
		// wait.
		if (thread == null) {
			thread = new Thread(runnable);
			thread.start();
		}
	}

}
