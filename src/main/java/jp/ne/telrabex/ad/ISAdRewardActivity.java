/*
 * Hosts a reward portal in a WebView, with a row of five image buttons along the bottom of the
 * screen. onCreate builds the layout, sizes the icons from the screen width, builds the first
 * request URL from intent extras and loads it. The first four buttons and the three options-menu
 * items then load fixed paths through buildUrl, which reuses the host and query string of the
 * current page. ImageLoadTask fetches icon bitmaps off the UI thread: preloadMenuIcons resets
 * every icon to its normal image before the pressed one is requested with the "_on" suffix. One
 * progressDialog field is shared by showProgress, hideProgress and RewardWebViewClient, so
 * repeated calls never stack dialogs.
 */
package jp.ne.telrabex.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ISAdRewardActivity extends Activity
{
	// メニュー画像URL（番号、"_on"サフィックス）
	private static final String NAVI_IMG_URL = "http://img.adimages.example/rwd/pointmall/appside/sdk/menu_0%d%s.png";
	// リワードページURL
	private static final String REWARD_URL = "http://sdk.rewardportal.example";
	// リワードサイト内と判断するホスト
	private static final String REWARD_HOST_SUFFIX = ".rewardportal.example";

	// Webページパス
	private static final String[] PAGE_PATHS = new String[] { 
		"/",								// トップページ
		"/promotion/appPaid",				// 有料アプリ特集
		"/promotion/new",					// 新着アプリ一覧
		"/promotion/rankingAppFree/sort/3"	// ランキング（無料アプリ）
	};
	// Webメニューパス
	private static final String[] MENU_PATHS = new String[] { 
		"/promotion/history",				// 獲得の履歴
		"/promotion/terms",					// ご利用規約
		"/promotion/faq"					// よくあるご質問
	};

	// 依存オブジェクト
	private WebView webView;
	/**
	 * Built once in onCreate. buildUrl falls back to it while the WebView has no current URL yet,
	 * which is why it must be set before any button or menu item can run.
	 */
	private StringBuffer requestUrl;
	// メニューアイコン
	private ImageView menuIcon1;
	private ImageView menuIcon2;
	private ImageView menuIcon3;
	private ImageView menuIcon4;
	private ImageView menuIcon5;
	// プログレスダイアログ
	private ProgressDialog progressDialog = null;
	// メニューサイズ
	private int imageWidth = 0;
	/**
	 * Both sizes stay 0 until onCreate computes them. ImageLoadTask reads them when it runs, and
	 * ISAdUtility.getImageBitmap uses them for scaling and as part of its cache key.
	 */
	private int imageHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);		
		// The title feature must be requested before setContentView further down, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The WebView is created first because the daily cache check below calls clearCache on
		// this instance.
		webView = new WebView(this);
		// プログレス開始
		showProgress();
		
		// パラメータ取得
		Intent intent = getIntent();
		String spAppId  = intent.getStringExtra("spAppId");
		String tuid = intent.getStringExtra("tuid");
		String uid = intent.getStringExtra("uid");
		String age = ISAdUtility.convNull(intent.getStringExtra("age"));
		String gender = ISAdUtility.convNull(intent.getStringExtra("gender"));

		// キャッシュの日ごとクリア
		String today = ISAdUtility.getSystemDate();
		// getCacheDate returns "" when nothing is stored, so the first run always clears the
		// cache. ISAdUtility.start reads the same stored date and compares only its yyyyMM prefix,
		// so rewriting it here also updates what start sees.
		if (!today.equals(ISAdUtility.getCacheDate(getApplicationContext()))) {
			webView.clearCache(true);
	        ISAdUtility.setCacheDate(getApplicationContext(), today);
		}
		
		int FP = ViewGroup.LayoutParams.FILL_PARENT;
		int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

		// メインレイアウト
		RelativeLayout relativeLayout = new RelativeLayout(this);
		setContentView(relativeLayout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		// 画面幅からメニュー画像サイズを計算
		imageWidth = getWindowManager().getDefaultDisplay().getWidth() / 5;
		// Integer arithmetic: on a 720-pixel-wide display imageWidth is 144 and imageHeight is
		// 144*4/5 = 115. Five icons then span the full width at a 5:4 ratio.
		imageHeight = imageWidth * 4/5;
		
		// WebView領域
		LinearLayout upperLayout = new LinearLayout(this);
		// Bottom padding equal to the icon height keeps the WebView content clear of the icon row,
		// which is drawn over the same area.
		upperLayout.setPadding(0, 0, 0, imageHeight);
		upperLayout.addView(webView,new LinearLayout.LayoutParams(WC, WC));
		
		// メニューアイコン領域  
		LinearLayout belowLayout = new LinearLayout(this);
		belowLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams param =
			new LinearLayout.LayoutParams(WC, WC);
		belowLayout.setLayoutParams(param);
		// The row's layout fills the parent, so bottom gravity is what places the icons at the
		// bottom of the screen.
		belowLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		
		menuIcon1 = new ImageView(this);
		// Each page button first requests the normal image for all five icons and then this icon's
		// "_on" image, so the highlighted image is requested last. It then loads its page and
		// shows progress until onPageFinished hides it.
		menuIcon1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preloadMenuIcons();
				new ImageLoadTask(1, String.format(NAVI_IMG_URL, 1, "_on")).execute();
				// buildUrl keeps the current host and query string, so spAppId, uid, tuid and any
				// age or gender stay on every page.
				webView.loadUrl(buildUrl(PAGE_PATHS[0]));
				showProgress();
			}});
		
		menuIcon2 = new ImageView(this);
		menuIcon2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preloadMenuIcons();
				new ImageLoadTask(2, String.format(NAVI_IMG_URL, 2, "_on")).execute();
				webView.loadUrl(buildUrl(PAGE_PATHS[1]));
				showProgress();
			}});

		menuIcon3 = new ImageView(this);
		menuIcon3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preloadMenuIcons();
				new ImageLoadTask(3, String.format(NAVI_IMG_URL, 3, "_on")).execute();
				webView.loadUrl(buildUrl(PAGE_PATHS[2]));
				showProgress();
			}});

		menuIcon4 = new ImageView(this);
		menuIcon4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preloadMenuIcons();
				new ImageLoadTask(4, String.format(NAVI_IMG_URL, 4, "_on")).execute();
				webView.loadUrl(buildUrl(PAGE_PATHS[3]));
				showProgress();
			}});

		menuIcon5 = new ImageView(this);
		menuIcon5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preloadMenuIcons();
				new ImageLoadTask(5, String.format(NAVI_IMG_URL, 5, "_on")).execute();
				// The fifth icon opens the options menu instead of loading a page. Progress is
				// started later, in onOptionsItemSelected, once an item is chosen.
				openOptionsMenu();
			}});

		// 画像読み込み
		preloadMenuIcons();		
		// The first icon starts highlighted because the initial load is the portal root, matching
		// PAGE_PATHS[0].
		new ImageLoadTask(1, String.format(NAVI_IMG_URL, 1, "_on")).execute();
		// イメージをレイアウトに追加
		belowLayout.addView(menuIcon1);
		belowLayout.addView(menuIcon2);
		belowLayout.addView(menuIcon3);
		belowLayout.addView(menuIcon4);
		belowLayout.addView(menuIcon5);
		// レイアウトに追加
		relativeLayout.addView(upperLayout,new LinearLayout.LayoutParams(FP, FP));
		// belowLayout is added second, so it draws on top of the WebView area. Both layouts fill
		// the parent.
		relativeLayout.addView(belowLayout,new LinearLayout.LayoutParams(FP, FP));

		// age and gender went through convNull, so they can be tested against "": each is appended
		// only when non-empty. spAppId, uid and tuid are appended as given.
		requestUrl = new StringBuffer(REWARD_URL);
		requestUrl.append("?spAppId=");
		requestUrl.append(spAppId);
		requestUrl.append("&uid=");
		requestUrl.append(uid);
		requestUrl.append("&tuid=");
		requestUrl.append(tuid);
		if ("".equals(age) == false) {
			requestUrl.append("&age=");
			requestUrl.append(age);
		}
		if ("".equals(gender) == false) {
			requestUrl.append("&gender=");
			requestUrl.append(gender);
		}
		// ウェブページを読み込む
		webView.loadUrl(requestUrl.toString());
		// URLログ
		ISAdManagerLog.i("IS_AD_REWARD_URL", requestUrl.toString());
		// ページ遷移処理の設定
		webView.setWebViewClient(new RewardWebViewClient());
		webView.requestFocus();
	}
	
	// オプションメニュー生成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 3 match the cases in onOptionsItemSelected and MENU_PATHS indices 0 to 2.
		boolean ret = super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, " 獲得の履歴 ").setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 2, 0, " ご利用規約 ").setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 3, 0, " よくあるご質問 ").setIcon(android.R.drawable.ic_menu_help);
		return ret;
	}

	// オプションメニュー選択時イベント
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// プログレス開始
		showProgress();		
		// Progress is started before the switch. RewardWebViewClient.onPageFinished hides it once
		// the chosen page finishes loading.
		switch (item.getItemId()) {
	    	// 獲得の履歴
			case 1:
				webView.loadUrl(buildUrl(MENU_PATHS[0]));
				ret = true;
				break;
	    	// ご利用規約
			case 2:
				webView.loadUrl(buildUrl(MENU_PATHS[1]));
				ret = true;
				break;
			// よくあるご質問
			case 3:
				webView.loadUrl(buildUrl(MENU_PATHS[2]));
				ret = true;
				break;
		}
		// Ids other than 1 to 3 are left to the framework's default handling.
		if (!ret) {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	// Activity終了時の処理
	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown.
		webView.destroy();			
		super.onDestroy();
	}
	
	/**
	 * WebViewClient 
	 */
	private class RewardWebViewClient extends WebViewClient {
		// ページ遷移時処理
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = false;
			// Hosts ending with the portal suffix stay in the WebView, with progress shown and
			// false returned. Any other host, or a URL with no host (for example a mailto: link,
			// where getHost is null), is handed to an external ACTION_VIEW activity. Returning
			// true there stops the WebView from loading it.
			String host = Uri.parse(url).getHost();
			if (host != null && host.endsWith(REWARD_HOST_SUFFIX)) {
				// リワードサイト内遷移ならば
				// プログレス開始
				showProgress();
				ret = false;
			} else {
				// リワードサイト外ならば
				// プログレス終了
				hideProgress();
				// 外部ブラウザ起動
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				ret = true;
			}
			return ret;
		}

		// エラー時対応
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl)
		{
			// Any load error shows a non-cancelable dialog, and its only button ends the activity.
			// A failed page therefore closes the whole screen.
			AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());    
			dialog.setTitle("接続エラー");    
			dialog.setMessage("接続に失敗しました"); 
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				// ボタン押下処理
				@Override    
				public void onClick(DialogInterface dialog, int which) {
					// The WebView was constructed with this activity as its context, so the cast
					// yields this activity.
					if (webView != null) {
						Context context = webView.getContext();
						Activity activity = (Activity)context;
						activity.finish(); 
					}
				}
			});
			dialog.setCancelable(false).create().show();
		}

		// Page表示完了時処理
		@Override
		public void onPageFinished(WebView view, String url) {
			// プログレス終了
			hideProgress();			
		}
	}
	
	// Show progress dialog
	private void showProgress()
	{
		// A dialog is created only when the field is null. hideProgress nulls the field after
		// dismissing, which lets the next call create a new one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}
	
	// Hide progress dialog
	private void hideProgress()
	{
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	// Async load menu images
	private class ImageLoadTask extends AsyncTask<Object, Object, Object>
	{
		/**
		 * menuIndex 1 to 5 selects which icon receives the bitmap. showBitmap ignores any other
		 * value.
		 */
		private int menuIndex;
		private String imageUrl;
		
		/**
		 * The network fetch runs on the background thread. onPostExecute then runs on the UI
		 * thread, where touching the ImageViews is allowed.
		 */
		@Override
		protected Object doInBackground(Object... params)
		{
			return loadBitmap(null);
		}
		
		@Override
		protected void onPostExecute(Object bmp)
		{
			showBitmap((Bitmap)bmp);
		}
		
		public ImageLoadTask(int position, String url) {
			menuIndex = position;
			imageUrl = url;
		}
		
		protected Bitmap loadBitmap(Void... params) {
			// A failed fetch returns null, and that null is what showBitmap receives.
			return ISAdUtility.getImageBitmap(imageUrl, imageWidth, imageHeight);
		}
		
		protected void showBitmap(Bitmap bitmap) {
			switch (menuIndex) {
			case 1:
				menuIcon1.setImageBitmap(bitmap);
				break;
			case 2:
				menuIcon2.setImageBitmap(bitmap);
				break;
			case 3:
				menuIcon3.setImageBitmap(bitmap);
				break;
			case 4:
				menuIcon4.setImageBitmap(bitmap);
				break;
			case 5:
				menuIcon5.setImageBitmap(bitmap);
				break;
			}
		}
	}
	
	// Load all menu icons in their normal state
	private void preloadMenuIcons()
	{
		// An empty suffix gives each icon's normal-state URL. The "_on" variant is requested
		// separately by the caller.
		new ImageLoadTask(1, String.format(NAVI_IMG_URL, 1, "")).execute();
		new ImageLoadTask(2, String.format(NAVI_IMG_URL, 2, "")).execute();
		new ImageLoadTask(3, String.format(NAVI_IMG_URL, 3, "")).execute();
		new ImageLoadTask(4, String.format(NAVI_IMG_URL, 4, "")).execute();
		new ImageLoadTask(5, String.format(NAVI_IMG_URL, 5, "")).execute();
	}
	
	// Build url on the current host, keeping the current query string
	private String buildUrl(String targetUrl)
	{
		String currentUrl = webView.getUrl();
		// 最初のページがまだ表示されていなければ、読込みを指示したURLを使う
		if (currentUrl == null) {
			currentUrl = requestUrl.toString();
		}
		StringBuffer tmpUrl;
		tmpUrl = new StringBuffer();
		tmpUrl.append("http://");
		tmpUrl.append(Uri.parse(currentUrl).getHost());
		tmpUrl.append(targetUrl);
		// Everything from the first "?" to the end is carried over. A URL without "?" yields just
		// host plus path.
		if (currentUrl.indexOf("?") != -1) {
			tmpUrl.append(currentUrl.substring(currentUrl.indexOf("?"), currentUrl.length()));
		}
		return tmpUrl.toString();
	}
}
