/*
 * Produces a Base64 HMAC-SHA1 signature over a sequence of values using a string secret.
 * createToken keys the MAC with the UTF-8 bytes of the secret, feeds each value's bytes in order,
 * and encodes the final digest. convertObjectToByteArray decides how each value becomes bytes, and
 * any failure in the process is rethrown wrapped in a RuntimeException.
 */
package jp.melvoza.amebasp.common.game;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.arnx.jsonic.JSON;

import org.apache.commons.codec.binary.Base64;

public class SecretTokenCreator {

	private static final String ALGORITHM = "HmacSHA1";

	private SecretTokenCreator() {
	}

	public static final String createToken(String secretKey, Object... params) {
		try {
			// A null secretKey throws here, and the exception is caught below and rethrown
			// wrapped.
			Key key = new SecretKeySpec(secretKey.getBytes("UTF-8"), ALGORITHM);
			Mac mac = Mac.getInstance(key.getAlgorithm());
			mac.init(key);
			// With no params, the MAC covers nothing but the key.
			if (params == null || params.length == 0) {
			} else {
				for (Object param : params) {
					mac.update(convertObjectToByteArray(param));
				}
			}
			byte[] resultByteArray = mac.doFinal();
			// HMAC-SHA1 yields 20 bytes, so the token is always 28 Base64 characters, ending in
			// one '=' of padding.
			return new String(Base64.encodeBase64(resultByteArray));
		} catch (Exception e) {
			throw new RuntimeException("秘密鍵を使った改竄検知用のトークンを作成に失敗しました。", e);
		}
	}

	private static byte[] convertObjectToByteArray(Object obj) {
		String text = null;
		if (obj == null) {
			// Null becomes a single zero byte instead of failing.
			return new byte[] {0};
		} else if (obj instanceof byte[]) {
			// Raw bytes are fed unchanged, without any text conversion.
			return (byte[]) obj;
		} else if (obj instanceof boolean[]) {
			// Primitive arrays go through Arrays.toString, so int[]{1, 2} becomes "[1, 2]".
			text = Arrays.toString((boolean[]) obj);
		} else if (obj instanceof char[]) {
			text = Arrays.toString((char[]) obj);
		} else if (obj instanceof short[]) {
			text = Arrays.toString((short[]) obj);
		} else if (obj instanceof int[]) {
			text = Arrays.toString((int[]) obj);
		} else if (obj instanceof long[]) {
			text = Arrays.toString((long[]) obj);
		} else if (obj instanceof float[]) {
			text = Arrays.toString((float[]) obj);
		} else if (obj instanceof double[]) {
			text = Arrays.toString((double[]) obj);
		} else if (obj instanceof Object[]) {
			// Elements of an Object array are rendered by their own toString, not by the rules in
			// this method.
			text = Arrays.toString((Object[]) obj);
		} else if (obj instanceof Boolean 
				|| obj instanceof Character
				|| obj instanceof Short
				|| obj instanceof Integer
				|| obj instanceof Long
				|| obj instanceof Float
				|| obj instanceof Double
				|| obj instanceof String) {
			text = obj.toString();
		} else if (obj instanceof Date) {
			text = String.valueOf(((Date) obj).getTime()); 
		} else if (obj instanceof Timestamp) {
			text = String.valueOf(((Timestamp) obj).getTime());
		} else {
			// Any other type is serialized to JSON text with JSONIC before encoding.
			text = JSON.encode(obj);
		}
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("文字列をバイト配列に変換するのに失敗しました。", e);
		}
	}

}
