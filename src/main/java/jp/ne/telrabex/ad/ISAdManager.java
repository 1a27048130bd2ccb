/*
 * Fetches a JSON ad list over HTTP and turns each entry into an ISAdContent with its image already
 * loaded. One shared instance holds the callback and the query settings (row, page, image size,
 * sort). start should run first so the callback is set and ISAdUtility is started; without a
 * callback, a list is still built but delivered to no one. actionInternetAdView builds the query
 * on the calling thread, downloads and decodes on a new thread, then posts the list, possibly
 * empty, to the main looper.
 */
package jp.ne.telrabex.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 広告マネージャー：アプリIDとトラッキングUIDで広告リストを取得し、画像を読み込んで通知する
 */
public class ISAdManager {

	/**
	 * Eagerly created single instance, so every caller shares the settings below.
	 */
	private static final ISAdManager INSTANCE = new ISAdManager();

	/** 広告リストのURL */
	private static final String AD_LIST_URL = "http://ad.affiliate.example/sdk/adList";

	/**
	 * Set by start and copied once at the beginning of each request.
	 */
	private ISAdManagerCallback callback;
	/**
	 * Sent unchanged as query parameters. clearPage resets only page back to 1.
	 */
	private int row = 1;
	private int page = 1;
	/**
	 * Size passed to ISAdUtility.getImageBitmap for every ad; both stay 0 until setImageSize is
	 * called.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;
	private int sort = 9;

	private ISAdManager() {
	}

	public static ISAdManager getInstance() {
		return INSTANCE;
	}

	/** 取得ページを先頭に戻す */
	public void clearPage() {
		page = 1;
	}

	/**
	 * 開始処理
	 * @param cntxt コンテキスト
	 * @param cb 広告リストの通知先
	 */
	public void start(Context cntxt, ISAdManagerCallback cb) {
		callback = cb;
		ISAdUtility.getInstance().start(cntxt);
	}

	/**
	 * Setters affect only later calls to actionInternetAdView, because each call copies or formats
	 * these values before its thread starts.
	 */
	public void setRow(int row) {
		this.row = row;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setImageSize(int width, int height) {
		this.imageWidth = width;
		this.imageHeight = height;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * 広告リストをバックグラウンドで取得し、UIスレッドでコールバックに渡す
	 * @param type 広告タイプ
	 */
	public void actionInternetAdView(final int type) {
		// Callback and size are snapshotted here, so setter calls made while the thread runs
		// cannot change a request already under way.
		final ISAdManagerCallback cb = callback;
		final Handler handler = new Handler(Looper.getMainLooper());
		final int width = imageWidth;
		final int height = imageHeight;
		final String url;
		try {
			ISAdUtility utility = ISAdUtility.getInstance();
			url = AD_LIST_URL + "?app_id=" + URLEncoder.encode(utility.getAppId(), "UTF-8")
					+ "&uid=" + URLEncoder.encode(utility.getTrackingUid(), "UTF-8")
					+ "&type=" + type + "&row=" + row + "&page=" + page + "&sort=" + sort;
		} catch (Exception e) {
			ISAdManagerLog.e("IS_AD_LIST_URL", e.getMessage());
			// Any exception while building the URL ends the request before the thread starts, so
			// the callback is never invoked for it.
			return;
		}
		// Network and image work run off the main thread, where Android forbids network access.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ISAdContent> contents = new ArrayList<ISAdContent>();
				try {
					// A failed download or parse stops the loop. Ads added before the failure are
					// kept and still delivered.
					JSONArray ads = new JSONObject(get(url)).getJSONArray("ads");
					for (int i = 0; i < ads.length(); i++) {
						JSONObject ad = ads.getJSONObject(i);
						// Entries whose bitmap comes back null are skipped, so the list can be
						// shorter than the ads array.
						Bitmap bitmap = ISAdUtility.getImageBitmap(ad.getString("imageUrl"), width, height);
						if (bitmap != null) {
							contents.add(new ISAdContent(bitmap, ad.getString("linkUrl")));
						}
					}
				} catch (Exception e) {
					ISAdManagerLog.e("IS_AD_LIST", e.getMessage());
				}
				// Posting to the main looper makes the callback run on the UI thread, even when
				// the list is empty.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (cb != null) {
							cb.onAdContentListDownloaded(contents);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Blocking GET that returns the body decoded as UTF-8. Any status other than 200 throws, and
	 * the finally block disconnects in every case.
	 */
	private static String get(String url) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 20-second limits bound how long the worker thread can wait on connect or read.
			http.setConnectTimeout(20000);
			http.setReadTimeout(20000);
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("ad list status " + http.getResponseCode());
			}
			InputStream in = http.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			http.disconnect();
		}
	}
}
