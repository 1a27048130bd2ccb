/*
 * Resolves the RPC server base URL once, during class initialization, from a resource bundle
 * chosen by MelvozaOAuthConst.MODE, and fixes the RPC format suffix to json.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

import java.util.ResourceBundle;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;

/**
 * RPC通信の定数定義クラス
 *
 */
public class MelvozaSPRPCConst {

	/** 設定値のリソースバンドル */
	private static ResourceBundle configResourceBundle;

	/** melvoza-sp APIサーバーURL */
	public static final String MELVOZA_SP_SERVER_URL;

	/** RPCでのフォーマット形式 */
	public static final String RPC_FORMAT = "json";

	static {

		// Any mode other than product, staging or sap, null included, falls back to the staging
		// bundle.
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

		// 設定ファイルからURLを取得
		MELVOZA_SP_SERVER_URL = getPropertyString("MELVOZA_SP_SERVER_URL");
	}

	/**
	 * コンストラクタ
	 */
	private MelvozaSPRPCConst() {
		// 生成不可
	}

	/**
	 * 設定ファイルから値を取得します。
	 */
	private static String getPropertyString(String key) {
		// getString throws MissingResourceException for an absent key, and during static
		// initialization that aborts loading of the class; surrounding whitespace is trimmed.
		return configResourceBundle.getString(key).trim();
	}

}
