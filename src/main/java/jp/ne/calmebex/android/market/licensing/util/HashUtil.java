/*
 * Hashes bytes with SHA-256 and returns 64 lowercase hex characters.
 */
package jp.ne.calmebex.android.market.licensing.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ハッシュ値を生成するユーティリティ
 */
public class HashUtil {

	/**
	 * SHA-256ハッシュ値を16進文字列で返す
	 * @param data 元データ
	 * @return ハッシュ値
	 */
	public static String createHash(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
				// b & 0xff maps the signed byte into 0–255 so that %02x prints two digits; for
				// example, byte -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
