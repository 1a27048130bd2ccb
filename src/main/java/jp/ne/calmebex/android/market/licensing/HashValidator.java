/*
 * Holds the hash a check activity generated at its last launch and compares a given hash against
 * it.
 */
package jp.ne.calmebex.android.market.licensing;

/**
 * ハッシュ値が本物かどうかを検証するためのユーティリティクラス
 */
public class HashValidator {

	/** クラス名 */
    @SuppressWarnings("unused")
	private static final String TAG = HashValidator.class.getSimpleName();

    /**
     * Written by launchStartupActivity in either check activity; while null, isValid returns false
     * for every input.
     */
    static String expectedHash = null;

	/**
	 * ハッシュ値が本物かどうかを検証する
	 * @param hash
	 * @return trueの場合は有効なハッシュ値
	 */
	public static boolean isValid(String hash) {
		if (hash == null) {
			return false;
		}

		if (expectedHash == null) {
			return false;
		}

		return hash.equals(expectedHash);
	}

}
