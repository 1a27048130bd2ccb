package jp.ne.calmebex.android.market.licensing.auth.status;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import jp.ne.calmebex.android.market.licensing.auth.handler.ObfuscationException;

/**
 * パッケージ名と端末IDから作った鍵でAES暗号化する難読化
 */
public class DeviceObfuscator implements Obfuscator {

	private static final String UTF8 = "UTF-8";
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	/**
	 * Every encrypt and decrypt uses this same IV, so equal plaintexts under one key give equal
	 * Base64 output.
	 */
	private static final byte[] IV = { 16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74 };
	/** 復号結果の検証用ヘッダ */
	private static final String HEADER = "jp.ne.calmebex.android.market.licensing.DeviceObfuscator-1|";

	/**
	 * Derived once per instance and used in both directions, so the salt, package name and device
	 * ID must match those used when the data was written.
	 */
	private final SecretKey key;

	/**
	 * @param salt 鍵生成のsalt
	 * @param packageName パッケージ名
	 * @param deviceId 端末ID
	 */
	public DeviceObfuscator(byte[] salt, String packageName, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// 1024 iterations and a 256-bit output; the package name and device ID are joined
			// without a separator to form the password.
			PBEKeySpec spec = new PBEKeySpec((packageName + deviceId).toCharArray(), salt, 1024, 256);
			key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			// A missing algorithm is rethrown unchecked, so construction never yields an instance
			// without a key.
			throw new RuntimeException("Invalid environment", e);
		}
	}

	@Override
	public String obfuscate(String original) {
		if (original == null) {
			return null;
		}
		try {
			// A new Cipher for each call, so no Cipher state is shared between calls on this
			// instance.
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
			// NO_WRAP produces a single line of Base64 with no line breaks.
			return Base64.encodeToString(cipher.doFinal((HEADER + original).getBytes(UTF8)), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	@Override
	public String unobfuscate(String obfuscated) throws ObfuscationException {
		if (obfuscated == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));
			// A malformed Base64 string makes decode throw IllegalArgumentException, which is
			// caught below.
			String result = new String(cipher.doFinal(Base64.decode(obfuscated, Base64.DEFAULT)), UTF8);
			// The header check catches a wrong key or altered data that still happened to decrypt
			// with valid padding.
			if (!result.startsWith(HEADER)) {
				throw new ObfuscationException("Header not found (invalid data or key):" + obfuscated);
			}
			return result.substring(HEADER.length());
		} catch (IllegalArgumentException e) {
			throw new ObfuscationException(e.getMessage() + ":" + obfuscated);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		} catch (GeneralSecurityException e) {
			throw new ObfuscationException(e.getMessage() + ":" + obfuscated);
		}
	}
}
