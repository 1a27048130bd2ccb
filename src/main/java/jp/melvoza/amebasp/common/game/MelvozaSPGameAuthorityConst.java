/*
 * Holds game identity values, loaded once at class initialisation from the melvozaSPGame resource
 * bundle. Values are trimmed. A missing key, or a non-numeric GAME_ID, yields null instead of an
 * exception, but a missing bundle makes class initialisation fail.
 */
package jp.melvoza.amebasp.common.game;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MelvozaSPGameAuthorityConst {

	private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("melvozaSPGame");

	/**
	 * Null when the key is absent or the trimmed text is not a valid long; for example, " 42 "
	 * gives 42.
	 */
	public static final Long GAME_ID = getPropertyStringOrNullByLong("GAME_ID");

	public static final String GAME_KEY = getPropertyStringOrNull("GAME_KEY");

	public static final String GAME_SECRET = getPropertyStringOrNull("GAME_SECRET");

	private MelvozaSPGameAuthorityConst() {
	}

	private static String getPropertyString(String key) {
		return resourceBundle.getString(key).trim();
	}

	private static String getPropertyStringOrNull(String key) {
		String value = null;
		try {
			value = resourceBundle.getString(key).trim();
		} catch (MissingResourceException e) {
		}
		return value;
	}

	private static Long getPropertyStringOrNullByLong(String key) {
		Long value = null;
		try {
			value = Long.parseLong(resourceBundle.getString(key).trim());
		} catch (MissingResourceException e) {
		} catch (NumberFormatException e) {
		}
		return value;
	}

}
