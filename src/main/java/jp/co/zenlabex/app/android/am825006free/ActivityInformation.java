/*
 * Shows an information page in a WebView with JavaScript and zoom controls enabled, picking one of
 * four URLs from CommonSetting by network state and locale. The back button and the hardware back
 * key both run webViewCancel and then finish. The ad view is shown and reloaded in portrait and
 * hidden in any other orientation.
 */
package jp.co.zenlabex.app.android.am825006free;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Locale;

import jp.co.zenlabex.app.android.customview.BAdViewEx;
import jp.co.zenlabex.app.android.customview.CustomWebViewClient;

public class ActivityInformation extends Activity implements CommonConst {

	private BAdViewEx mAdView;
	private WebView webview;
	private CustomWebViewClient cwc;
	private int requestFrom;
	private int requestPosition;

	public void onCreate(Bundle savedInstanceState) {
		CommonSetting commonSetting = new CommonSetting(getApplicationContext());
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information);

		mAdView = (BAdViewEx) findViewById(R.id.adview);
		mAdView.loadAd();

		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestFrom = getIntent().getIntExtra(REQUEST_EXTRA_FROM, REQUEST_FROM_TOP);
		requestPosition = getIntent().getIntExtra(REQUEST_EXTRA_POSITION, 0);

		webview = (WebView) findViewById(R.id.webview);
		cwc = new CustomWebViewClient();
		webview.setWebViewClient(cwc);

		// Offline URLs are used when UtilsPhotoViewer.isConnected reports no connection. Only a
		// locale equal to Locale.JAPAN (Japanese with country Japan) gets the Japanese pages;
		// every other locale, including Japanese without a country, gets the English ones.
		if (UtilsPhotoViewer.isConnected(getApplicationContext()) == true) {
			if (Locale.JAPAN.equals(getResources().getConfiguration().locale)) {
				webview.loadUrl(commonSetting.getJpInfoUrl());
			} else {
				webview.loadUrl(commonSetting.getEnInfoUrl());
			}
		} else {
			if (Locale.JAPAN.equals(getResources().getConfiguration().locale)) {
				webview.loadUrl(commonSetting.getJpInfoUrlOffline());
			} else {
				webview.loadUrl(commonSetting.getEnInfoUrlOffline());
			}
		}
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setJavaScriptEnabled(true);

		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				webViewCancel();
				finish();
			}
		});


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			webViewCancel();
			finish();

			return true;
		}
		return false;
	}

	private void webViewCancel() {
		// Drop the WebView reference and stop the client's task.
		if (webview != null) {
			webview = null;
		}

		if (cwc != null) {
			cwc.stopTask();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A return to portrait shows the ad view and reloads it; any other orientation removes it
		// from the layout with GONE.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			mAdView.setVisibility(View.VISIBLE);
			mAdView.reload();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			mAdView.setVisibility(View.GONE);
			break;
		default:
			mAdView.setVisibility(View.GONE);
			break;
		}
	}
}
