/*
 * Shows a full-screen page loaded from MelvozaPlatformConst.MAINTENANCE_URL;
 * MelvozaMaintenanceListener opens this screen on an HTTP 503 when IS_MELVOZA is false.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;

public class MelvozaMaintenanceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout linearLayout = new LinearLayout(this);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(frameLayoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		WebView webView = new WebView(this);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(linearParams);
		
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing
		// URLs to another app; the override only calls the default, which returns false so the
		// WebView loads the URL itself.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		linearLayout.addView(webView);
		webView.loadUrl(MelvozaPlatformConst.MAINTENANCE_URL);
		
		setContentView(linearLayout);
	}
}
