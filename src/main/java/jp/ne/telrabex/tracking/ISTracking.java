/*
 * Collects app and device details into one shared instance, then builds GET tracking URLs for
 * action and quit events and sends them on a background AsyncTask. start must run first. It sets
 * the Context, the ConnectivityManager and every query field that sendActionTracking and
 * sendQuitTracking read, so calling a tracking method before start throws on the null context or
 * manager. A per-event flag in SharedPreferences is written only after an HTTP 200, so each event
 * is sent at most once. A stored first-start timestamp gates the delayed variants, and a uid
 * created on the first start is persisted and reused afterwards.
 */
package jp.ne.telrabex.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * Eagerly created singleton. All state sits in instance fields that start writes and the senders
 * read, so every caller shares one set of device values and one uid.
 */
public class ISTracking {

	// ISTrackingインスタンス
	private static final ISTracking sInstance = new ISTracking();
	
	// コンテキスト
	private Context context;

	// SDKバージョン
	private final String sdkVersion = "1.6";

	// Preferences関連
	private final String prefsName = "ISTrackingPrefrences";
	/**
	 * Holds the stored referrer. start keeps it only when its URL-decoded form contains
	 * referrerMarker; otherwise it is sent as an empty utmrk.
	 */
	private final String referrerKey = "ISTrackingReferrer";
	private final String referrerMarker = "affiliate";
	/**
	 * The uid and first-start timestamp are each written only when absent, so the first start
	 * fixes both for later runs.
	 */
	private final String uidKey = "ISTrackingUid";
	private final String timestampKey = "ISTrackingTimestampFirst";
	/**
	 * Each prefix is joined with a result_id to form one sent-flag key per event, e.g.
	 * "ISActionTrackingFlag_40". A stored long of 1 means the server already accepted that event.
	 * Action and quit flags use separate prefixes, so one result_id can be sent once as each kind.
	 */
	private final String actionFlagPrefix = "ISActionTrackingFlag_";
	private final String quitFlagPrefix = "ISQuitTrackingFlag_";

	// URLパラメータ設定
	private final String rimgKey = "rimg";
	/**
	 * Action URLs carry all of these query keys, starting with rimg. Quit URLs omit rimg, value
	 * and utmrk.
	 */
	private final String merchantKey = "m";
	private final String resultIdKey = "result_id";
	private final String verifyKey = "verify";
	private final String valueKey = "value";
	private final String utmrkKey = "utmrk";
	private final String uiKey = "ui";

	// 送信情報設定
	private final String libraryVersionKey = "is_tracking_sdk_library_version";
	/**
	 * Both URL builders append these keys in the same order, after the event-specific keys.
	 */
	private final String appIdKey = "is_app_id";
	private final String merchantNameKey = "is_merchant_name";
	private final String appPackageKey = "app_package";
	private final String appVersionNameKey = "app_version_name";
	private final String appVersionCodeKey = "app_version_code";
	private final String deviceNameKey = "device_name";
	private final String brandKey = "brand";
	private final String deviceModelKey = "device_model";
	private final String manufacturerKey = "manufacturer";
	private final String productKey = "product";
	private final String osVersionKey = "os_version";
	private final String fwVersionKey = "fw_version";
	private final String countryKey = "country";
	private final String langKey = "lang";
	private final String androidIdKey = "android_id";

	// AndroidManifest メタデータキー
	private final String appIdMetaKey = "IS_APP_ID";
	/**
	 * Names read from the application's manifest meta-data in start. A missing entry leaves appId
	 * or merchantName as an empty string.
	 */
	private final String merchantNameMetaKey = "IS_MERCHANT_NAME";

	// デフォルト値
	private final long defaultActionId = 40;
	/**
	 * Default result_ids are 40 for the no-argument and delayed action calls and 41 for
	 * quitTracking(), so each of those calls maps to one fixed sent-flag key.
	 */
	private final long quitActionId = 41;
	/**
	 * 20 * 60 * 1000 = 1,200,000 ms. The delayed action calls send only after this much time has
	 * passed since the stored first-start timestamp.
	 */
	private final long minIntervalMillis = 20 * 60 * 1000;
	private final String charsetName = "UTF-8";
	/**
	 * The builders append "?" and the query straight onto these base strings.
	 */
	private final String actionUrl = "https://sp.affiliate.example/isatWeasel.cgi";
	private final String quitUrl = "https://sp.affiliate.example/trackQuit.cgi";

	// 端末情報変数
	private String rimgValue = "OFF";
	/**
	 * All of these start empty and are filled by start. If start stops partway, URLs still carry
	 * every key, with empty values for whatever it did not reach. Values from Build, Locale and
	 * PackageInfo are URL-encoded in start; the rest are appended as stored.
	 */
	private String referrer = "";
	private String appId = "";
	private String merchantName = "";
	private String uid = "";
	private String packageName = "";
	private String versionName = "";
	private String versionCode = "";
	private String deviceName = "";
	private String brand = "";
	private String deviceModel = "";
	private String manufacturer = "";
	private String product = "";
	private String osVersion = "";
	private String fwVersion = "";
	private String country = "";
	private String language = "";
	private String androidId = "";
	/**
	 * deviceId and macAddress are never put into a URL; they only feed the uid choice in start.
	 */
	private String deviceId = "";
	private String macAddress = "";

	// トラッキング関連
	private TrackingTask trackingTask;
	/**
	 * Assigned in start only while null, so a second start keeps the first manager. Both senders
	 * dereference it.
	 */
	private ConnectivityManager connectivityManager;

	/**
	 * Private, so getInstance is the only way to reach the object.
	 */
	private ISTracking() {
	}

	/**
	 * インスタンス取得
	 * @return
	 */
	public static final ISTracking getInstance(){
		return sInstance;
	}
	
	/**
	 * 初期化
	 */
	public final void start(Context cntxt) {
		// One try wraps every step. An exception anywhere, such as NameNotFoundException from the
		// package lookup, is logged and leaves later fields at their previous values.
		try{
			// Each call replaces the stored Context. Later preference reads and the background
			// task use the latest one.
			context = cntxt;
			PackageManager mgr = context.getPackageManager();
			ApplicationInfo appinfo = mgr.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if(connectivityManager == null){
				connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
	
			// メタデータが無くても端末情報の取得は続ける
			Bundle metaData = (appinfo.metaData == null) ? new Bundle() : appinfo.metaData;
			// IS_APP_ID取得
			appId = nullToEmpty(metaData.getString(appIdMetaKey));
			// IS_MERCHANT_NAME取得
			merchantName = nullToEmpty(metaData.getString(merchantNameMetaKey));
	
			// デバッグモード判定
			ISTrackingLog.setDebug(false);
			// Debug logging follows the app's debuggable flag. It is reset to false first, so each
			// start decides it afresh.
			if ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				ISTrackingLog.setDebug(true);
			}
	
			// Preferencesインスタンス生成
			SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			// One editor serves both the uid and timestamp writes below. Each commit writes
			// synchronously.
			SharedPreferences.Editor editor = preferences.edit();
	
			// referrer判定
			referrer = nullToEmpty(preferences.getString(referrerKey, ""));
			// The referrer is stored and sent still encoded, but it is tested in decoded form. For
			// example, "src%3Daffiliate" decodes to "src=affiliate" and is kept. A malformed
			// percent sequence makes decode throw, which ends start in the outer catch before the
			// device fields are filled.
			if (URLDecoder.decode(referrer, charsetName).indexOf(referrerMarker) < 0) {
				referrer = "";
			}
	
			// パッケージ名
			packageName = nullToEmpty(context.getPackageName());
	
			// アプリのバージョン情報
			PackageInfo packageInfo = mgr.getPackageInfo(context.getPackageName(), 0);
			// Version values are encoded here so the builders can append them as-is; versionCode
			// 12 becomes "12".
			if (packageInfo != null) {
				versionName = URLEncoder.encode(nullToEmpty(packageInfo.versionName), charsetName);
				versionCode = URLEncoder.encode(String.valueOf(packageInfo.versionCode), charsetName);
			}
			// 端末情報
			brand = URLEncoder.encode(nullToEmpty(android.os.Build.BRAND), charsetName);
			// URLEncoder uses form encoding, so a model such as "Pixel 7" is sent as "Pixel+7".
			deviceName = URLEncoder.encode(nullToEmpty(android.os.Build.DEVICE), charsetName);
			deviceModel = URLEncoder.encode(nullToEmpty(android.os.Build.MODEL), charsetName);
			manufacturer = URLEncoder.encode(nullToEmpty(android.os.Build.MANUFACTURER), charsetName);
			product = URLEncoder.encode(nullToEmpty(android.os.Build.PRODUCT), charsetName);
	
			// 端末システム情報
			osVersion = URLEncoder.encode(nullToEmpty(android.os.Build.VERSION.RELEASE), charsetName);
			// The SDK level is sent as text, e.g. 33 becomes "33".
			fwVersion = URLEncoder.encode(Long.toString(android.os.Build.VERSION.SDK_INT), charsetName);
	
			// Country情報
			country = URLEncoder.encode(nullToEmpty(Locale.getDefault().getCountry()), charsetName);
			// Locale values are captured when start runs; a later locale change is not sent until
			// start runs again.
			language = URLEncoder.encode(nullToEmpty(Locale.getDefault().getLanguage()), charsetName);
	
			// Android ID取得
			androidId = nullToEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	
			// デバイスID取得
			try {
				// The inner try isolates this step. A SecurityException or a missing telephony
				// service is logged, deviceId keeps its earlier value, and start continues.
				TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
				String telephony = telephonyManager.getDeviceSoftwareVersion();
				// getDeviceId is asked only when getDeviceSoftwareVersion returns non-null;
				// otherwise deviceId is set empty.
				if(telephony != null){
					deviceId = nullToEmpty(telephonyManager.getDeviceId());
				}else{
					deviceId = "";
				}
			} catch (Exception ex) {
				ISTrackingLog.e("IS_TRACKING_LOG", "TelephonyManager Exception=" + ex.toString());
			}
	
			// MACアドレス取得
			try {
				// The same isolation applies here. A null connection info throws, is logged, and
				// macAddress keeps its earlier value.
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				macAddress = nullToEmpty(wifiManager.getConnectionInfo().getMacAddress());
			} catch (Exception ex) {
				ISTrackingLog.e("IS_TRACKING_LOG", "WifiManager Exception=" + ex.toString());
			}
	
			// uidの決定(Preferencesにuidがあれば採用する)
			uid = nullToEmpty(preferences.getString(uidKey, ""));
			// This runs only when no uid is stored. The source is chosen in order: deviceId, then
			// macAddress, then androidId with a random suffix. Each is reduced to an MD5 hex
			// string.
			if (uid.length() == 0) {
				if (deviceId.length() == 0) {
					// In the fallback, nextInt(99999) yields 0 to 99998, padded to five digits; 42
					// gives "<md5>_00042". The random part is why this uid must be persisted
					// rather than recomputed.
					if (macAddress.length() == 0) {
						// androidIdとmd5でuidを生成
						uid = md5(androidId) + "_" + String.format("%05d", new SecureRandom().nextInt(99999));
					} else {
						// macAddressのmd5でuidを生成
						uid = md5(macAddress);
					}
				} else {
					// deviceIdのmd5を設定
					uid = md5(deviceId);
				}
				// uid保存
				editor.putString(uidKey, uid).commit();
			}
			// Preferencesに無ければ現在のタイムスタンプを保存
			if (!preferences.contains(timestampKey)) {
				// Only the first start that reaches this point writes the value.
				// trackIfIntervalElapsed measures from it.
				editor.putLong(timestampKey, System.currentTimeMillis()).commit();
			}
			
		}catch(Exception e){
			// Any failure above ends here. The caller gets no signal, and later calls use whatever
			// fields were set.
			ISTrackingLog.e("IS_TRACKING_LOG", "start Method Exception=" + e.toString());
		}

	}

	/**
	 * UID生成(MD5)
	 */
	private final String md5(final String s) {
	    // Hashes the string's bytes in the platform default charset. Each byte is masked to 0 to
	    // 255 and left-padded, so 0x0A becomes "0a" and a digest is 32 lowercase hex characters.
	    // Any exception, including a null input, returns "".
	    try {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        // Create Hex String
	        StringBuilder hexString = new StringBuilder();
	        for (int i=0; i<messageDigest.length; i++) {
	        	String h = Integer.toHexString(0xFF & messageDigest[i]);
	        	while (h.length() < 2)
	        		h = "0" + h;
				hexString.append(h);
	        }
	        return hexString.toString();
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	/**
	 * アクショントラッキング判定
	 * @param result_id
	 * @return
	 */
	private final boolean isActionTracked(long result_id) {
		// A flag counts as set only when the stored long is exactly 1; a missing key reads as 0.
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getLong(actionFlagPrefix + result_id, 0) == 1;
	}

	/**
	 * 離脱トラッキング判定
	 * @param result_id
	 * @return
	 */
	private final boolean isQuitTracked(long result_id) {
		// The quit flag is checked the same way, under its own prefix.
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getLong(quitFlagPrefix + result_id, 0) == 1;
	}

	/**
	 * GETリクエスト送信（HTTP 200で成功）
	 */
	private boolean sendGetRequest(String trackUrl){
		
		// Returns true only for status 200. Exceptions, including 20-second connect or read
		// timeouts, return false.
		boolean ret = false;
		BufferedReader br = null;
		InputStream is = null;
		HttpURLConnection http = null;
		StringBuffer response = new StringBuffer();

		try {
			Log.d("IS_TRACKING_URL", "url=" + trackUrl);

			// 接続実行
			URL url = new URL(trackUrl);
			http = (HttpURLConnection) url.openConnection();
			http.setConnectTimeout(20000);
			http.setReadTimeout(20000);
			http.setRequestMethod("GET");
			// Redirects are not followed, so a 3xx response counts as a failure.
			http.setInstanceFollowRedirects(false);
			http.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
			http.connect();

			// レスポンスバッファ
			is = http.getInputStream();
			int status = http.getResponseCode();
			br = new BufferedReader(new InputStreamReader(is));
			// The body is read to the end only so it can be logged; the result depends on the
			// status alone.
			while (true) {
				String responseLine = br.readLine();
				if (responseLine == null) {
					break;
				}
				response.append(responseLine);
			}
			Log.d("IS_TRACKING_HTTP_STATUS", "http_status=" + status);
			Log.d("IS_TRACKING_HTTP_RESPONSE", "http_response=" + response.toString());

			if (status == HttpURLConnection.HTTP_OK) {
				ret = true;
			} else {
				Log.e("IS_TRACKING_LOG", "http_error_status=" + status);
			}
		} catch (Exception e) {
			Log.e("IS_TRACKING_LOG", e.toString());
		} finally {
			// Each close is guarded on its own, so a failing close does not skip the disconnect.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {}
			}
			if (http != null) {
				try {
					http.disconnect();
				} catch (Exception e) {}
			}
		}
		return ret;
	}

	// ---------------------------------------------------------------------
	// アクショントラッキング
	// ---------------------------------------------------------------------

	/**
	 * アクショントラッキング（Public）
	 */
	public final void actionTracking() {
		// Uses result_id 40 and value 0, so repeated calls after one success send nothing.
		sendActionTracking(defaultActionId, 0);
	}

	/**
	 * アクショントラッキング（result_id,PublicのAPI）
	 * 
	 * @param result_id
	 */
	public final void actionTracking(long result_id) {
		sendActionTracking(result_id, 0);
	}

	/**
	 * アクショントラッキング（result_id,value,PublicのAPI）
	 * 
	 * @param result_id,value
	 */
	public final void actionTracking(long result_id, long value) {
		sendActionTracking(result_id, value);
	}

	/**
	 * 遅延アクショントラッキング（Public）
	 */
	public final void actionDelayedTracking() {
		// Delayed variants always use result_id 40; only value can vary.
		trackIfIntervalElapsed(defaultActionId, 0);
	}

	/**
	 * 遅延アクショントラッキング（value,PublicのAPI）
	 */
	public final void actionDelayedTracking(long value) {
		trackIfIntervalElapsed(defaultActionId, value);
	}

	/**
	 * 遅延アクショントラッキング判定
	 * 
	 * @param result_id
	 * @param value
	 */
	private void trackIfIntervalElapsed(long result_id, long value) {

		// 初回起動からの経過時間判定
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// If no timestamp is stored, it reads as 0, so the elapsed time equals the current epoch
		// time and the send proceeds.
		long timestampfirst = preferences.getLong(timestampKey, 0);
		long timestampCurrent = System.currentTimeMillis();

		// For example, a call 15 minutes after the first start gives 900,000 < 1,200,000, so it
		// logs "(15)" and sends nothing. Nothing is queued, so the caller must call again later.
		if ((timestampCurrent - timestampfirst) >= minIntervalMillis) {
			sendActionTracking(result_id, value);
		} else {
			ISTrackingLog.d("IS_TRACKING_LOG", "Not After 20 Minutes (" + ((timestampCurrent - timestampfirst) / 60000) + ")");
		}
	}

	/**
	 * アクショントラッキング(result_id,value)
	 * 
	 * @param result_id
	 * @param value
	 */
	private void sendActionTracking(long result_id, long value) {
		// トラッキングURL生成
		StringBuffer trackUrl = new StringBuffer(actionUrl);

		// アクショントラッキング送信済みの場合
		if (isActionTracked(result_id)) {
			// Once the flag is set, every later call for this result_id stops here without network
			// use.
			ISTrackingLog.i("IS_TRACKING_LOG", "ActionTracking Completed:result_id=" + result_id);
		} else {
			// With no available network nothing is sent or queued, and the flag stays unset, so a
			// later call retries.
			NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
			// ネットワークが利用可能チェック
			if (networkinfo != null && networkinfo.isAvailable()) {
				// The query is built with plain appends. Fields encoded in start go in as stored,
				// while merchantName, referrer, appId, packageName, androidId and uid go in as
				// held.
				try {
					// パラメータ付与
					trackUrl.append("?");
					// rimg
					trackUrl.append(rimgKey);
					trackUrl.append("=");
					trackUrl.append(rimgValue);

					// m
					trackUrl.append("&");
					trackUrl.append(merchantKey);
					trackUrl.append("=");
					trackUrl.append(merchantName);

					// result_id
					trackUrl.append("&");
					trackUrl.append(resultIdKey);
					trackUrl.append("=");
					trackUrl.append(result_id);

					// value
					trackUrl.append("&");
					trackUrl.append(valueKey);
					trackUrl.append("=");
					trackUrl.append(value);

					// utmrk
					trackUrl.append("&");
					trackUrl.append(utmrkKey);
					trackUrl.append("=");
					trackUrl.append(referrer);

					// is_app_id
					trackUrl.append("&");
					trackUrl.append(appIdKey);
					trackUrl.append("=");
					trackUrl.append(appId);

					// is_merchant_name
					trackUrl.append("&");
					trackUrl.append(merchantNameKey);
					trackUrl.append("=");
					trackUrl.append(merchantName);

					// app_package
					trackUrl.append("&");
					trackUrl.append(appPackageKey);
					trackUrl.append("=");
					trackUrl.append(packageName);

					// android_id
					trackUrl.append("&");
					trackUrl.append(androidIdKey);
					trackUrl.append("=");
					trackUrl.append(androidId);

					// app_version_name
					trackUrl.append("&");
					trackUrl.append(appVersionNameKey);
					trackUrl.append("=");
					trackUrl.append(versionName);

					// app_version_code
					trackUrl.append("&");
					trackUrl.append(appVersionCodeKey);
					trackUrl.append("=");
					trackUrl.append(versionCode);

					// device_name
					trackUrl.append("&");
					trackUrl.append(deviceNameKey);
					trackUrl.append("=");
					trackUrl.append(deviceName);

					// brand
					trackUrl.append("&");
					trackUrl.append(brandKey);
					trackUrl.append("=");
					trackUrl.append(brand);

					// device_model
					trackUrl.append("&");
					trackUrl.append(deviceModelKey);
					trackUrl.append("=");
					trackUrl.append(deviceModel);

					// manufacturer
					trackUrl.append("&");
					trackUrl.append(manufacturerKey);
					trackUrl.append("=");
					trackUrl.append(manufacturer);

					// product
					trackUrl.append("&");
					trackUrl.append(productKey);
					trackUrl.append("=");
					trackUrl.append(product);

					// os_version
					trackUrl.append("&");
					trackUrl.append(osVersionKey);
					trackUrl.append("=");
					trackUrl.append(osVersion);

					// fw_version
					trackUrl.append("&");
					trackUrl.append(fwVersionKey);
					trackUrl.append("=");
					trackUrl.append(fwVersion);

					// country
					trackUrl.append("&");
					trackUrl.append(countryKey);
					trackUrl.append("=");
					trackUrl.append(country);

					// lang
					trackUrl.append("&");
					trackUrl.append(langKey);
					trackUrl.append("=");
					trackUrl.append(language);

					// is_tracking_sdk_library_version
					trackUrl.append("&");
					trackUrl.append(libraryVersionKey);
					trackUrl.append("=");
					trackUrl.append(sdkVersion);

					// verify
					trackUrl.append("&");
					// The same uid is sent three times, under verify, ui and the uidKey name.
					trackUrl.append(verifyKey);
					trackUrl.append("=");
					trackUrl.append(uid);

					// ui
					trackUrl.append("&");
					trackUrl.append(uiKey);
					trackUrl.append("=");
					trackUrl.append(uid);
					
					// ISTrackingUid
					trackUrl.append("&");
					trackUrl.append(uidKey);
					trackUrl.append("=");
					trackUrl.append(uid);

					// トラッキング実行
					trackingTask = new TrackingTask(trackUrl.toString(), actionFlagPrefix + result_id);
					// The flag key passed to the task is prefix plus result_id, and it is written
					// only after a 200. isActionTracked runs before any task finishes, so two
					// quick calls can both start tasks; doInBackground rechecks under a lock.
					trackingTask.execute();
				} catch (Exception e) {
					ISTrackingLog.e("IS_TRACKING_LOG", "ActionTrack Exception" + e.toString());
				}
			} else {
				ISTrackingLog.i("IS_TRACKING_LOG", "ActionTracking Network Is Not Available");
			}
		}
	}

	// ---------------------------------------------------------------------
	// 離脱トラッキング
	// ---------------------------------------------------------------------

	/**
	 * 離脱トラッキング（Public）
	 */
	public final void quitTracking() {
		// Uses result_id 41, so after one success later calls send nothing.
		sendQuitTracking(quitActionId);
	}

	/**
	 * 離脱トラッキング（result_id,PublicのAPI）
	 * 
	 * @param result_id
	 */
	public final void quitTracking(long result_id) {
		sendQuitTracking(result_id);
	}

	/**
	 * 離脱トラッキング(result_id)
	 * 
	 * @param result_id
	 */
	private void sendQuitTracking(long result_id) {
		// トラッキングURL生成
		StringBuffer trackUrl = new StringBuffer(quitUrl);

		// 離脱トラッキング送信済みの場合
		if (isQuitTracked(result_id)) {
			ISTrackingLog.i("IS_TRACKING_LOG", "QuitTracking Completed!:result_id=" + result_id);
		} else {
			// The same network rule as the action path applies: with no network nothing is sent
			// and the quit flag stays unset.
			NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
			// ネットワークが利用可能チェック
			if (networkinfo != null && networkinfo.isAvailable()) {
				try {
					// パラメータ付与
					trackUrl.append("?");

					// m
					trackUrl.append(merchantKey);
					trackUrl.append("=");
					trackUrl.append(merchantName);

					// result_id
					trackUrl.append("&");
					trackUrl.append(resultIdKey);
					trackUrl.append("=");
					trackUrl.append(result_id);

					// is_app_id
					trackUrl.append("&");
					trackUrl.append(appIdKey);
					trackUrl.append("=");
					trackUrl.append(appId);

					// is_merchant_name
					trackUrl.append("&");
					trackUrl.append(merchantNameKey);
					trackUrl.append("=");
					trackUrl.append(merchantName);

					// app_package
					trackUrl.append("&");
					trackUrl.append(appPackageKey);
					trackUrl.append("=");
					trackUrl.append(packageName);

					// android_id
					trackUrl.append("&");
					trackUrl.append(androidIdKey);
					trackUrl.append("=");
					trackUrl.append(androidId);

					// app_version_name
					trackUrl.append("&");
					trackUrl.append(appVersionNameKey);
					trackUrl.append("=");
					trackUrl.append(versionName);

					// app_version_code
					trackUrl.append("&");
					trackUrl.append(appVersionCodeKey);
					trackUrl.append("=");
					trackUrl.append(versionCode);

					// device_name
					trackUrl.append("&");
					trackUrl.append(deviceNameKey);
					trackUrl.append("=");
					trackUrl.append(deviceName);

					// brand
					trackUrl.append("&");
					trackUrl.append(brandKey);
					trackUrl.append("=");
					trackUrl.append(brand);

					// device_model
					trackUrl.append("&");
					trackUrl.append(deviceModelKey);
					trackUrl.append("=");
					trackUrl.append(deviceModel);

					// manufacturer
					trackUrl.append("&");
					trackUrl.append(manufacturerKey);
					trackUrl.append("=");
					trackUrl.append(manufacturer);

					// product
					trackUrl.append("&");
					trackUrl.append(productKey);
					trackUrl.append("=");
					trackUrl.append(product);

					// os_version
					trackUrl.append("&");
					trackUrl.append(osVersionKey);
					trackUrl.append("=");
					trackUrl.append(osVersion);

					// fw_version
					trackUrl.append("&");
					trackUrl.append(fwVersionKey);
					trackUrl.append("=");
					trackUrl.append(fwVersion);

					// country
					trackUrl.append("&");
					trackUrl.append(countryKey);
					trackUrl.append("=");
					trackUrl.append(country);

					// lang
					trackUrl.append("&");
					trackUrl.append(langKey);
					trackUrl.append("=");
					trackUrl.append(language);

					// is_tracking_sdk_library_version
					trackUrl.append("&");
					trackUrl.append(libraryVersionKey);
					trackUrl.append("=");
					trackUrl.append(sdkVersion);

					// verify
					trackUrl.append("&");
					trackUrl.append(verifyKey);
					trackUrl.append("=");
					trackUrl.append(uid);

					// ui
					trackUrl.append("&");
					trackUrl.append(uiKey);
					trackUrl.append("=");
					trackUrl.append(uid);

					// ISTrackingUid
					trackUrl.append("&");
					trackUrl.append(uidKey);
					trackUrl.append("=");
					trackUrl.append(uid);

					// トラッキング実行
					trackingTask = new TrackingTask(trackUrl.toString(), quitFlagPrefix + result_id);
					// Uses quitFlagPrefix, so this flag is independent of any action flag for the
					// same result_id.
					trackingTask.execute();
				} catch (Exception e) {
					ISTrackingLog.e("IS_TRACKING_LOG", "QuitTrack Exception" + e.toString());
				}
			} else {
				ISTrackingLog.i("IS_TRACKING_LOG", "QuitTracking Network Is Not Available");
			}
		}
	}

	/**
	 * トラッキング送信（Async処理クラス）
	 */
	private class TrackingTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The URL and preference key for one send. An empty trackName skips both the recheck and
		 * the flag write.
		 */
		private String trackUrl = "";
		private String trackName = "";

		public TrackingTask(final String trackUrl, final String trackName) {
			this.trackUrl = trackUrl;
			this.trackName = trackName;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// 同じトラッキングを並行して送らないよう、送信済みの確認から送信フラグの更新までを排他する
			synchronized (ISTracking.this) {
				// Locking on the outer instance makes check, send and mark one step across tasks.
				// A second task for the same key waits, finds the flag, and returns true without
				// sending. The lock is held during the request, so tasks run one after another.
				SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				if (trackName.length() > 0 && preferences.getLong(trackName, 0) == 1) {
					return true;
				}
				boolean ret = sendGetRequest(trackUrl);
				// 送信フラグの更新
				if (ret && trackName.length() > 0) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong(trackName, 1);
					editor.commit();
				}
				return ret;
			}
		}

	}

	/**
	 * Lets start treat absent metadata, preferences and Build values as empty strings.
	 */
	private String nullToEmpty(final String str) {
		String rtnStr = str;
		if (str == null) rtnStr = "";
		return rtnStr;
	}
}
