/*
 * Shows the caption page for one image in a full-screen, title-less web view sized to a fraction
 * of the screen. onCreate takes the image position from the launching intent, loads the caption
 * address that FileUtils builds for that position, and sizes the view, and a rotation repeats the
 * sizing. Both the on-screen back button and the hardware back key stop the client's task through
 * webViewCancel and then close the activity.
 */
package jp.co.zenlabex.app.android.am825006free;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.zenlabex.app.android.am825006free.utils.FileUtils;
import jp.co.zenlabex.app.android.customview.CustomWebViewClient;

/**
 * キャプションのView
 *
 */
public class ActivityCaption extends Activity implements CommonConst {

	private WebView webview;
	private int requestFrom;
	private int requestPosition;
	private CustomWebViewClient cwc;

	/**
	 * オーバーライドメソッド.
	 * アクティビティが呼び出されたときに呼ばれる。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.caption);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestFrom = getIntent().getIntExtra(REQUEST_EXTRA_FROM, REQUEST_FROM_TOP);
		// Position defaults to 0 when the intent carries none, so the first image's caption is
		// loaded.
		requestPosition = getIntent().getIntExtra(REQUEST_EXTRA_POSITION, 0);
		webview = (WebView) findViewById(R.id.webview);
		// Color 0 is fully transparent, so the layout behind the page shows through.
		webview.setBackgroundColor(0);

		// The empty page callbacks override whatever CustomWebViewClient does on page start and
		// page finish.
		cwc = new CustomWebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {}
			@Override
			public void onPageFinished(WebView view, String url) {}
		};
		webview.setWebViewClient(cwc);
		webview.loadUrl(FileUtils.getCaptionUrl(this, requestPosition));
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setJavaScriptEnabled(true);

		// ビューのサイズを画面に合わせて調整
		setWebViewSize();

		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				webViewCancel();
				finish();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the back key is consumed; any other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			webViewCancel();
			finish();
			ret = true;
		}
		return ret;
	}

	/**
	 * キャンセル機能.
	 */
	private void webViewCancel() {

		if (webview != null) {
			webview = null;
		}

		if (cwc != null) {
			cwc.stopTask();
		}
	}

	/**
	 * ビューのサイズを画面に合わせて調整
	 */
	private void setWebViewSize() {
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Uses 90% of the width and 75% of the height, truncated to int; a 1080x1920 display gives
		// 972x1440.
		LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(
			(int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.75));
		webview.setLayoutParams(linearparams);
	}
    
    /**
     * オーバーライドメソッド.
     * コンフィグが変更されたとき呼ばれる。
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {

    	super.onConfigurationChanged(newConfig);

		// The size is recomputed because width and height swap on rotation.
		setWebViewSize();

	}
}
