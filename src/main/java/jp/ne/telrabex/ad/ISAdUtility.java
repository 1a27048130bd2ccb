/*
 * Provides shared helpers for the ad code. A singleton, once start has a context, sets debug
 * logging from the app's debuggable flag and clears the bitmap cache when the stored cache date is
 * from a different month. It also lazily resolves an app id from manifest metadata and a
 * persistent tracking id. Static helpers hash strings to lowercase hex MD5, turn null into "",
 * format today as yyyyMMdd, and read and write that date in shared preferences. They also fetch,
 * scale and cache images over HTTP. ISAdRewardActivity rewrites the same stored date daily, and
 * the bitmap cache is a static map keyed by URL and target size.
 */
package jp.ne.telrabex.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * iSpaceAd Utility Class
 */
public final class ISAdUtility
{
	/**
	 * getAppId and getTrackingUid dereference context, so start must run first. Before that, their
	 * catch blocks log the error and they return the current field value.
	 */
	private static final ISAdUtility INSTANCE = new ISAdUtility();
	private Context context;
	private String appId = "";
	private String trackingUid = "";
	
	/**
	 * bitmap cache
	 */
	private static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	
	/**
	  * Singleton Instance Creation
	  */
	private ISAdUtility() {		
	}
	
	protected static ISAdUtility getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Start ISAdUtility
	 * 
	 * @param cntxt  application context
	 */
	protected void start(Context cntxt)
	{
		try
		{
			context = cntxt;
			// ApplicaitonInfo取得
	        PackageManager mgr = context.getPackageManager();
	        ApplicationInfo appinfo
	        	= mgr.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        
	        // The debug flag is reset on every start and turned on only when the app is built
	        // debuggable.
	        ISAdManagerLog.setDebug(false);
	        if(0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)){
	        	ISAdManagerLog.setDebug(true);
	        }

			// 月ごとのキャッシュクリア
			String thisMonth = "";
			String today = ISAdUtility.getSystemDate();
			if (today.length() > 0) {
				// The first six characters of yyyyMMdd are yyyyMM, so the comparison below is by
				// month.
				thisMonth = today.substring(0, 6);
			}
			String cacheDate = ISAdUtility.getCacheDate(context);
			if (cacheDate.length() > 0) {
				cacheDate = cacheDate.substring(0, 6);
			}
			// An empty stored date, as on first run, never equals the current month. The cache is
			// then cleared and today's date recorded.
			if (!thisMonth.equals(cacheDate)) {
		        clearCache();
		        ISAdUtility.setCacheDate(context, today);
			}
	        
		} catch (Exception e) {
			// Any failure, such as the package lookup throwing, is logged, and the remaining steps
			// are skipped.
			ISAdManagerLog.e("IS_AD_UTILITY_INIT_EXCEPTION", e.getMessage());
		}
	}
	
	/**
	 * get app id
	 * 
	 * @return app id
	 */
	protected String getAppId()
	{
		try{
			// The metadata is read once and then the field is returned. If IS_APP_ID is absent,
			// appId stays "" and the lookup repeats on the next call.
			if (appId == "" || appId == null) {
		        PackageManager mgr = context.getPackageManager();
		        ApplicationInfo appinfo
		        	= mgr.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		        appId = convNull(appinfo.metaData.getString("IS_APP_ID"));
			}
		} catch(Exception e) {
			ISAdManagerLog.e("IS_GET_APP_ID", e.getMessage());
		}
		return appId;
	}
	
	/**
	 * get trakingUid
	 * 
	 * @return trakingUid
	 */
	protected String getTrackingUid()
	{
		try{
			// Resolution order: the stored id first; otherwise the MD5 of the telephony device id,
			// else of the Wi-Fi MAC, else of the Android ID plus "_" and a random five-digit
			// suffix. The result is saved so later calls and restarts reuse it.
			if (trackingUid == "" || trackingUid == null) {
				// 使う前にトラッキングUID生成
				SharedPreferences preferences = context.getSharedPreferences("ISTrackingPrefrences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				trackingUid = convNull(preferences.getString("ISTrackingUid", ""));
				// トラッキングUIDが既に存在しない場合
				if(trackingUid.length() == 0)
				{
					String device_id = "";
					// 電話機もしくは携帯端末か？
					// (androidエミュレータの場合デバイスIDの取得で例外発生)
					try {
						TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
						// A null device software version is taken to mean no telephony, so the
						// device-id step is skipped.
						if(tm.getDeviceSoftwareVersion() != null )
						{
							// Device IDを取得
							device_id = convNull(tm.getDeviceId());
						}
						else
						{
							device_id = "";
						}
					} catch (Exception ex) {
						ISAdManagerLog.e("IS_TRACKING_LOG", "TelephonyManager Exception=" + ex.toString());
					}
					
					
					if(device_id.length() == 0) // 電話機端末、または携帯端末ではない場合
					{
						// WiFi有効時のMacアドレスを取得
						String mac_address = "";
						// (androidエミュレータの場合WiFiマネージャの取得で例外発生)
						try {
							WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
							mac_address = convNull(wifiManager.getConnectionInfo().getMacAddress());
						} catch (Exception ex) {
							ISAdManagerLog.e("IS_TRACKING_LOG", "WifiManager Exception=" + ex.toString());
						}

						if(mac_address.length() == 0) // 電話機端末かタブレット端末か判断できない場合
						{
							// Android ID
							String android_id = convNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
							// 必ず取得できるAndroid IDを使用するためエラー終了を想定しない。
							trackingUid = ISAdUtility.md5(android_id) + "_" + String.format("%05d", new SecureRandom().nextInt(99999));
						} else {
							// mac address
							trackingUid = ISAdUtility.md5(mac_address);
						}
					} else {
						// IMEI
						trackingUid = ISAdUtility.md5(device_id); 
					}
					// commit writes synchronously, so the id is persisted before this method
					// returns.
					editor.putString("ISTrackingUid", trackingUid).commit();
				}	
			}
		} catch (Exception e){
			ISAdManagerLog.e("IS_GET_TRAKING_UID", e.getMessage());
		}
		return trackingUid;
	}
	
	// MD5変換
	public static final String md5(String prm)
	{
		try{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(prm.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuilder hexString = new StringBuilder();
			for (int i=0;i<messageDigest.length;i++){
				// Masking with 0xFF turns signed bytes into 0 to 255, e.g. byte -1 becomes "ff".
				// Padding turns 10 ("a") into "0a", so the result is always 32 hex characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// 一桁の場合先頭に0を追加
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();
    	}
	    catch(Exception e){
	    	e.printStackTrace();
		}
	    // Reached only when hashing throws, for example on a null input; callers then get "".
	    return "";
	}
	
	protected static String convNull(String str) {
		String rtnStr = str;
		if(str == null) {
			rtnStr = "";
		}
		return rtnStr;
	}
	
	protected static String getSystemDate()
	{
	    Date date = new Date(System.currentTimeMillis()); 
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	    dateFormat.setLenient(false);
	    String nowDate =  dateFormat.format(date);
	    return nowDate;
	}

	protected static String getCacheDate(Context context)
	{
		String cacheDate = "";
		try {
	        SharedPreferences pref
	        	= context.getSharedPreferences("ISCacheDatePrefrence", Context.MODE_WORLD_READABLE);
	        // getCacheDate and setCacheDate share this file and key. Missing data or an error
	        // yields "".
	        cacheDate = convNull(pref.getString("ISCacheDate", null));
		} catch (Exception e) {
			ISAdManagerLog.e("IS_GET_CACHE_DATE", e.getMessage());
		}
		return cacheDate;
	}
	
	protected static void setCacheDate(Context context, String today)
	{
		SharedPreferences pref
			= context.getSharedPreferences("ISCacheDatePrefrence", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ISCacheDate", today);
		editor.commit();
	}
	
	/**
	 * 画像取得
	 * @param url
	 * @param maxWidth
	 * @param maxHeight
	 * @return bitmap
	 */
	protected static Bitmap getImageBitmap(String url,int maxWidth, int maxHeight)
	{
		InputStream input = null;
		Bitmap image = null;
		HttpClient httpClient = null;
		// 縮小後の画像をキャッシュするため、サイズもキーに含める
		String cacheKey = url + "#" + maxWidth + "x" + maxHeight;
		try
		{
			image = BitmapCache.get(cacheKey);
			if (image == null) {
				// create HttpClient
				httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				HttpResponse response = httpClient.execute(request);
						
				// get Response
				HttpEntity entity = response.getEntity();
				// The whole response body is buffered in memory before decoding.
				BufferedHttpEntity httpEntity = new BufferedHttpEntity(entity);
				input = httpEntity.getContent();
				
				// optimized resizing
				if (maxWidth == 0 && maxHeight == 0) {
					// Scaling is skipped only when both limits are 0. Otherwise the image is
					// stretched to exactly maxWidth by maxHeight, without keeping its aspect
					// ratio.
					image = BitmapFactory.decodeStream(input);
				} else {
					image = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(input), maxWidth, maxHeight, true);
				}
				
				BitmapCache.put(cacheKey, image);
			}
		}
		catch (Exception e)
		{
			// The finally block still runs after this return, closing the stream and shutting down
			// the client.
			return image;
		}
		finally
		{
			try {
				// Close failures are swallowed, including the case where no stream was ever
				// opened.
				input.close();
			} catch (Exception ex) {
			}
			input = null;
			if (httpClient != null) {
				// Each fetch creates its own client, so its connections are released here.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return image;
	}
	
	/**
	 * トータルキャッシュクリア
	 */
	public static void clearCache()
	{
		// The map is replaced rather than emptied. BitmapCache reads the static field on every
		// call, so it sees the new map at once.
		bitmapCache = null;
		bitmapCache = new HashMap<String, Bitmap>();
	}
	
	/**
	  * イメージキャッシュ
	  */
	private static class BitmapCache
	{
		public static Bitmap get(String key) {
			return bitmapCache.containsKey(key) ? bitmapCache.get(key) : null;
		}
		public static void put(String key, Bitmap image) {
			bitmapCache.put(key, image);
		}
	}
}
