/*
 * Loads the platform service base URLs once, at class initialization, from the same mode-selected
 * resource bundles the RPC constants use. It also defines fixed values for the data format and for
 * the multipart file-path key. Each URL is read from its own key and trimmed.
 */
package jp.melvoza.amebasp.common.platform;

import java.util.ResourceBundle;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;

/**
 * アメーバプラットフォーム定数定義クラス
 *
 */
public class MelvozaPlatformConst {

	/** 設定値のリソースバンドル */
	private static ResourceBundle configResourceBundle;

	/** プラットフォームAPIサーバーURL */
	public static final String PLATFORM_SERVER_URL;

	/** アメーバ活動APIサーバーURL */
	public static final String MELVOZA_ACTIVITY_SERVER_URL;

	/** 報酬APIサーバーURL */
	public static final String REWARD_SERVER_URL;

	/** ライセンスAPIサーバーURL */
	public static final String LICENCE_SERVER_URL;

	/** プレミアムサーバーURL */
	public static final String PREMIUM_SERVER_URL;

	/** メンテナンス情報URL */
	public static final String MAINTENANCE_URL;

	/** Melvoza-SP API サーバーURL */
	public static final String SPAPI_SERVER_URL;

	/**
	 * データフォーマット形式 {@value}
	 */
	public static final String DATA_FORMAT = "json";

	/**
	 * マルチパートリクエスト時のユーザ情報にファイルパスをセットする場合のキー
	 * {@value}
	 */
	public static final String KEY_MULTIPART_REQUEST_FILEPATH = "MULTIPART_REQUEST_FILEPATH";

	/** ログサーバーURL */
	public static final String LOG_SERVER_URL;

	static {

		// Mode selection mirrors MelvozaSPRPCConst: product, staging and sap each pick their own
		// bundle, and any other value, null included, falls back to staging.
		if ("product".equals(MelvozaOAuthConst.MODE)) {
			// 商用環境向け設定値
			configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_product");

		} else if ("staging".equals(MelvozaOAuthConst.MODE)) {
			// ステージング環境向け設定値
			configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_staging");

		} else if ("sap".equals(MelvozaOAuthConst.MODE)) {
			// sap環境向け設定値
			configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_sap");
		} else {
			// 不明な場合はステージング
			configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_staging");
		}

		// 設定ファイルから各URLを取得
		PLATFORM_SERVER_URL = getPropertyString("PLATFORM_SERVER_URL");
		// Keys are read in order; the first missing key throws MissingResourceException, which
		// aborts class initialization, so none of these constants become usable.
		MELVOZA_ACTIVITY_SERVER_URL = getPropertyString("MELVOZA_ACTIVITY_SERVER_URL");
		REWARD_SERVER_URL = getPropertyString("REWARD_SERVER_URL");
		LICENCE_SERVER_URL = getPropertyString("LICENCE_SERVER_URL");
		PREMIUM_SERVER_URL = getPropertyString("PREMIUM_SERVER_URL");
		MAINTENANCE_URL = getPropertyString("MAINTENANCE_URL");
		SPAPI_SERVER_URL = getPropertyString("SPAPI_SERVER_URL");
		LOG_SERVER_URL = getPropertyString("LOG_SERVER_URL");
	}

	/**
	 * コンストラクタ
	 */
	private MelvozaPlatformConst() {
		// 生成不可
	}

	/**
	 * 設定ファイルから値を取得します。
	 */
	private static String getPropertyString(String key) {
		// Trimming strips stray whitespace around configured values so they can be concatenated
		// into URLs directly.
		return configResourceBundle.getString(key).trim();
	}
}
