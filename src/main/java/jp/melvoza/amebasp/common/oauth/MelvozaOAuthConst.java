/*
 * Loads OAuth and server settings once, at class initialisation, from two resource bundles:
 * melvozaSP for app-wide values, and a config bundle chosen by MODE. Static initialisers run in
 * textual order, so the static block must stay after MODE and before every field that reads
 * configResourceBundle. An absent key makes getPropertyString throw, and non-numeric timeout text
 * makes parsing throw; either one fails class initialisation.
 */
package jp.melvoza.amebasp.common.oauth;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MelvozaOAuthConst {

	public static final String CHARCODE = "UTF-8";

	private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("melvozaSP");

	/**
	 * サーバーの接続先モード。<br>
	 */
	public static final String MODE = getPropertyString(resourceBundle, "MODE");

	/**
	 * Amebaデバイスかどうかを指定するフラグ。
	 */
	public static final boolean IS_MELVOZA = Boolean.parseBoolean(getPropertyString(resourceBundle, "IS_MELVOZA"));

	/**
	 * This is assigned only by the static block below, and the fields declared after that block
	 * depend on it already being set.
	 */
	private static ResourceBundle configResourceBundle;

	static {
		// For example, MODE "sap" loads melvozaSPConfig_sap, while "Product" (comparison is
		// case-sensitive) or any unknown value falls back to staging.
		if ("product".equals(MODE)) {
			configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_product");
		} else if ("staging".equals(MODE)) {
			configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_staging");
		} else if ("sap".equals(MODE)) {
			configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_sap");
		} else {
			// modeの指定がない場合はステージングを使用
			configResourceBundle = ResourceBundle.getBundle("melvozaSPConfig_staging");
		}
	}

	public static final String APPLICATION_SCHEME = getPropertyString(resourceBundle, "APPLICATION_SCHEME");

	public static final String USER_AGENT = getPropertyString(resourceBundle, "USER_AGENT");

	public static final String OAUTH_SERVER_URL = getPropertyString(configResourceBundle, "OAUTH_SERVER_URL");

	/**
	 * The token path from the bundle is appended to the server URL as-is, with no separator
	 * inserted.
	 */
	public static final String OAUTH_TOKEN_URL = (OAUTH_SERVER_URL + getPropertyString(configResourceBundle, "OAUTH_TOKEN_URL"));

	public static final String MELVOZA_CLIENT_ID = getPropertyString(resourceBundle, "MELVOZA_CLIENT_ID");

	public static final String MELVOZA_CLIENT_SECRET = getPropertyString(resourceBundle, "MELVOZA_CLIENT_SECRET");

	public static final String MELVOZA_SCOPE = getPropertyString(configResourceBundle, "MELVOZA_SCOPE");

	public static final String AMEGOLD_CLIENT_ID = getPropertyString(resourceBundle, "AMEGOLD_CLIENT_ID");

	public static final String AMEGOLD_CLIENT_SECRET = getPropertyString(resourceBundle, "AMEGOLD_CLIENT_SECRET");

	public static final String AMEGOLD_SCOPE = getPropertyString(configResourceBundle, "AMEGOLD_SCOPE");

	public static final String SPPOINT_SCOPE = getPropertyString(configResourceBundle, "SPPOINT_SCOPE");

	/**
	 * The value is trimmed and then parsed, so " 30000 " is accepted but "30s" makes class
	 * initialisation fail.
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT = Integer.parseInt(getPropertyString(configResourceBundle, "DEFAULT_CONNECTION_TIMEOUT"));

	public static final int DEFAULT_SOCKET_TIMEOUT = Integer.parseInt(getPropertyString(configResourceBundle, "DEFAULT_SOCKET_TIMEOUT"));

	private MelvozaOAuthConst() {
	}

	private static String getPropertyString(ResourceBundle resourceBundle, String key) {
		return resourceBundle.getString(key).trim();
	}

	private static String getPropertyStringOrNull(ResourceBundle resourceBundle, String key) {
		String value = null;
		try {
			value = resourceBundle.getString(key).trim();
		} catch (MissingResourceException e) {
		}
		return value;
	}

}
