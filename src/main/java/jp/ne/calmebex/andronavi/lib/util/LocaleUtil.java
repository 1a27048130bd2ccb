/*
 * Static helpers that cannot be instantiated. They give the default locale as text, a 0 or 1 index
 * that picks Japanese or other messages, and the Wi-Fi MAC address used as the terminal ID.
 */
package jp.ne.calmebex.andronavi.lib.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * ロケールと端末情報のユーティリティ
 */
public class LocaleUtil {

	/** 言語インデックス：日本語 */
	public static final int LANGUAGE_JAPANESE = 0;
	/** 言語インデックス：日本語以外 */
	public static final int LANGUAGE_OTHER = 1;

	private LocaleUtil() {
	}

	/**
	 * ダウンロードページに渡すロケール
	 * @return 端末のロケール（例：ja_JP）
	 */
	public static String getLocale() {
		return Locale.getDefault().toString();
	}

	/**
	 * メッセージ配列のインデックス
	 * @return 日本語なら0、それ以外は1
	 */
	public static int getLanguageIndex() {
		// Only language codes are compared, so ja_JP and plain ja both give LANGUAGE_JAPANESE and
		// every other language gives LANGUAGE_OTHER.
		return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage()) ? LANGUAGE_JAPANESE : LANGUAGE_OTHER;
	}

	/**
	 * 端末識別子（Wi-FiのMACアドレス）
	 * @param context コンテキスト
	 * @return 端末識別子
	 * @throws NetworkUnavailableException Wi-FiがOFFの場合
	 * @throws SystemErrorException 取得できない場合
	 */
	public static String getTerminalId(Context context) throws NetworkUnavailableException, SystemErrorException {
		try {
			// The Wi-Fi service is requested from the application context.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Wi-Fi being off is reported separately, as NetworkUnavailableException.
			if (!wifi.isWifiEnabled()) {
				throw new NetworkUnavailableException("Wi-Fi is off");
			}
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			// Null connection info, a null MAC and an empty MAC all count as no ID.
			if (mac == null || mac.length() == 0) {
				throw new SystemErrorException("no terminal id");
			}
			return mac;
		} catch (RuntimeException e) {
			// Unchecked failures, such as a SecurityException or a null WifiManager, are rethrown
			// as SystemErrorException carrying the exception's text.
			throw new SystemErrorException(String.valueOf(e));
		}
	}
}
