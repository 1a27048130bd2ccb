/*
 * Clears every WebView cookie and then writes back those that do not belong to the given domain,
 * so only the app's own domain loses its cookies. The cookies are first read as a snapshot through
 * WebViewCookieDao, keyed by domain, then by cookie name, then by attribute name ("value",
 * "expires", "path", "secure"). Each kept cookie is rebuilt as a Set-Cookie style string and set
 * again on an http URL for its domain.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import jp.melvoza.amebasp.common.android.dao.WebViewCookieDao;
import jp.melvoza.amebasp.common.util.SafeDateFormat;

/**
 * Cookie操作 .
 */
public class CookieUtil {
	
	// Constant
	/** 指定日付のフォーマット */
	private static final String NETSCAPE_COOKIE_DATE_FORMAT = "EEE',' dd-MMM-yyyy HH:mm:ss 'GMT'";
	/** 指定ロケール */
	protected static final Locale defaultLocale = Locale.getDefault();
	/* ログ用タグ */
	private static final String TAG = CookieUtil.class.getSimpleName();
	/** 指定日付フォーマット */
	protected static final SafeDateFormat df = new SafeDateFormat(NETSCAPE_COOKIE_DATE_FORMAT);

	/*
	 * コンストラクタ
	 */
	private CookieUtil(){}

	/**
	 *
	 * Cookie削除して、ext_user_infoなど外部サイトのCookie情報の復元 .
	 *
	 * @param myDomain マイドメイン
	 * @param context 該当コンテキスト
	 */
	public static void removeCookie(String myDomain, Context context) {

		// cookie情報のクリア
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager cookieMgr = CookieSyncManager.getInstance();

		// cookie情報を取得
		WebViewCookieDao webviewCookieDao = new WebViewCookieDao(context);
		// Must be read before removeAllCookie, or there would be nothing left to restore.
		Map<String, Map<String, Map<String, Object>>> cookies = webviewCookieDao.getAllCookieDetail();

		// すべてのcookieを消す
		cookieManager.removeAllCookie();
		cookieMgr.sync();
		SystemClock.sleep(100);

		// すべてのcookie情報を復旧（自ドメイン以外の物）
		for (Map.Entry<String, Map<String, Map<String, Object>>> domainEntry : cookies.entrySet()) {
			String domainKey = domainEntry.getKey();
			Map<String, Map<String, Object>> domainValue = domainEntry.getValue();

			// 自ドメインならスルー
			// 1.自ドメインそのもの(先頭にドットがある)
			if ('.' == domainKey.charAt(0) && isMyDomain(myDomain, domainKey.substring(1))) continue;
			// 2.b.cocolog-nifty.com -> cocolog-nifty.com (トップレベルだけになる場合は比べない)
			if ('.' != domainKey.charAt(0)) {
				String withDotDomainKey = domainKey.substring(domainKey.indexOf(".")+1, domainKey.length());
				if (isMyDomain(myDomain, domainKey)
						|| (-1 != withDotDomainKey.indexOf('.') && isMyDomain(myDomain, withDotDomainKey))) continue;
			}

			for (Map.Entry<String, Map<String, Object>> nameEntry : domainValue.entrySet()) {
				String nameKey = nameEntry.getKey();
				Map<String, Object> nameValue = nameEntry.getValue();

				String url;
				if ('.' == domainKey.charAt(0)) {
					url = "http://" + domainKey.substring(1);
				} else {
					url = "http://" + domainKey;
				}

				// cookieValue : "NAME=VALUE;" +
				// "expires=Sun, 15-Jan-2012 17:01:33 GMT;" +
				// "path=/;" +
				// "secure;"

				String cookieValue = nameKey+"="+(String) nameValue.get("value");
				// expires
				Long expires = (Long) nameValue.get("expires");
				// With no stored expiry the cookie is written without one.
				if(null != expires){
					String expireString = getExpireDate(expires);
					if(expireString != null){
						cookieValue = cookieValue + "; expires=" + getExpireDate(expires);
					}
				}

				// path
				String path = (String) nameValue.get("path");
				if(null != path) cookieValue = cookieValue + "; path=" + path;

				// secure
				Integer secure = (Integer) nameValue.get("secure");
				// Stored as an integer flag; only 1 adds the secure attribute.
				if(null != secure && 1 == secure.intValue()) cookieValue = cookieValue + "; secure";

				cookieManager.setCookie(url, cookieValue);
				cookieMgr.sync();

				SpLog.d(TAG, "[cookie] url::"+url+" || name::"+nameKey);
			}
		}
	}
	/**
	 * ドメインがマイドメインそのもの、またはその上位ドメインかをラベル単位で判定する
	 * @param myDomain マイドメイン
	 * @param domain 判定するドメイン(先頭のドットなし)
	 * @return マイドメインならtrue
	 */
	private static boolean isMyDomain(String myDomain, String domain) {
		// Matching is by whole labels: "myexample.jp" does not match "example.jp" because the
		// suffix needs a dot before it.
		return myDomain.equals(domain) || myDomain.endsWith("." + domain);
	}

	/**
	 * DBに保存されたcookieの有効期限を取得する
	 * @param expireLong 有効期限(エポックミリ秒)
	 * @return 有効期限の文字列、変換できない場合はnull
	 */
	private static  String getExpireDate( long expireLong ){

		String expire_date = null;
		try {
			// エポックミリ秒からDate型へ変換
			Date date = new Date( expireLong );
			// The default locale is switched to US so day and month names come out in English, and
			// put back in the finally block even when formatting throws.
			Locale.setDefault(Locale.US);
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			expire_date=df.format(date);
		} catch (Exception e) {

		}finally{
			Locale.setDefault(defaultLocale); //復元
		}
		return expire_date;
	}
}
