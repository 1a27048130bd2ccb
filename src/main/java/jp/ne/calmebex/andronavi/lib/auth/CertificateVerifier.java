/*
 * Verifies a certificate from the andronavi app against root certificates bundled as a classpath
 * resource. On success it keeps the certificate and issues a fresh random number. verifyResponse
 * then checks an XML reply that must be signed with that certificate's key, carry that number and
 * report OK. createAuthRequestValue encrypts the terminal ID, package name and number to the same
 * key. Both later calls throw until a verification has succeeded, and each success replaces the
 * certificate and the number.
 */
package jp.ne.calmebex.andronavi.lib.auth;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * andronaviアプリの証明書と応答を検証する。<br>
 * 証明書は、ライブラリに与えられた信頼するルート証明書（リソース {@link #TRUST_ANCHORS}）で
 * 署名されている場合のみ信頼する。
 */
public class CertificateVerifier {

	/** 信頼するルート証明書（PEM）のリソース名 */
	public static final String TRUST_ANCHORS = "jp/ne/calmebex/andronavi/lib/auth/trust_anchors.pem";

	/**
	 * Used only for the random number issued after each successful verification.
	 */
	private final SecureRandom random = new SecureRandom();

	/** 検証済みの証明書 */
	private X509Certificate certificate = null;

	/** andronaviアプリへ送る乱数 */
	private String randomNumber = null;

	/**
	 * 証明書を検証する
	 * @param certificate 証明書（PEMまたはBase64のDER）
	 * @return 信頼するルート証明書で署名された有効な証明書ならtrue
	 * @throws InvalidCertificateException 証明書として読めない場合
	 */
	public boolean verifyCertificate(String certificate) throws InvalidCertificateException {
		// Unparseable input throws InvalidCertificateException, while an expired or not-yet-valid
		// certificate just returns false.
		X509Certificate cert = parse(certificate);
		try {
			cert.checkValidity();
		} catch (CertificateException e) {
			return false;
		}
		// Anchors are reloaded from the resource on every call. Only those whose subject equals
		// the certificate's issuer are tried, and the first whose key verifies the signature wins.
		for (X509Certificate anchor : anchors()) {
			if (anchor.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
				try {
					cert.verify(anchor.getPublicKey());
					this.certificate = cert;
					// 128 random bits printed in base 16 give up to 32 hex digits. Leading zeros
					// are dropped, so the value can be shorter.
					this.randomNumber = new BigInteger(128, random).toString(16);
					return true;
				} catch (GeneralSecurityException e) {
					// 署名が一致しない
				}
			}
		}
		// No anchor matched, so any certificate and number from an earlier success stay in place.
		return false;
	}

	/**
	 * @return 検証済み証明書に対して発行した乱数（未検証ならnull）
	 */
	public String getRandomNumber() {
		return randomNumber;
	}

	/**
	 * andronaviアプリの応答
	 * 「&lt;response&gt;&lt;random&gt;乱数&lt;/random&gt;&lt;result&gt;OK&lt;/result&gt;&lt;signature&gt;署名&lt;/signature&gt;&lt;/response&gt;」
	 * を検証する。署名は「乱数|結果」に対する検証済み証明書の鍵のSHA256withRSA署名。
	 * @param xml 応答
	 * @return 署名が正しく、乱数が一致し、結果がOKならtrue
	 * @throws InvalidCertificateException 応答を検証できない場合
	 */
	public boolean verifyResponse(String xml) throws InvalidCertificateException {
		if (certificate == null) {
			throw new InvalidCertificateException("no verified certificate");
		}
		// Each value is the first match, trimmed; a missing element throws before any
		// cryptography.
		String random = element(xml, "random");
		String result = element(xml, "result");
		String signature = element(xml, "signature");
		try {
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(certificate.getPublicKey());
			// The signed text is random|result in UTF-8; for random 3fa9 and result OK it is
			// 3fa9|OK.
			verifier.update((random + "|" + result).getBytes("UTF-8"));
			// randomNumber is non-null here because it is set together with certificate. All three
			// conditions must hold for true.
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT))
					&& randomNumber.equals(random) && "OK".equals(result);
		} catch (GeneralSecurityException e) {
			throw new InvalidCertificateException("invalid response", e);
		} catch (IllegalArgumentException e) {
			throw new InvalidCertificateException("invalid response", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * アプリ起動要求値を作る：「端末識別子|パッケージ名|乱数」を検証済み証明書の鍵で暗号化したもの
	 * @param terminalId 端末識別子
	 * @param packageName パッケージ名
	 * @return Base64の起動要求値
	 * @throws InvalidCertificateException 証明書が検証されていない場合
	 */
	public String createAuthRequestValue(String terminalId, String packageName) throws InvalidCertificateException {
		if (certificate == null) {
			throw new InvalidCertificateException("no verified certificate");
		}
		try {
			// PKCS#1 v1.5 padding limits the plaintext to the key size in bytes minus 11, for
			// example 245 bytes for a 2048-bit key; longer input fails with a
			// GeneralSecurityException.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());
			// Example: terminal ID aa:bb:cc:dd:ee:ff, package com.example.app and random 3fa9
			// encrypt the text aa:bb:cc:dd:ee:ff|com.example.app|3fa9.
			byte[] value = cipher.doFinal((terminalId + "|" + packageName + "|" + randomNumber).getBytes("UTF-8"));
			return Base64.encodeToString(value, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new InvalidCertificateException("cannot create the request", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static X509Certificate parse(String certificate) throws InvalidCertificateException {
		try {
			// Text with a PEM BEGIN marker is read as PEM bytes. Anything else is decoded as
			// Base64 DER, and a decode error is reported as not a certificate.
			byte[] bytes = certificate.contains("-----BEGIN CERTIFICATE-----")
					? certificate.getBytes("US-ASCII") : Base64.decode(certificate, Base64.DEFAULT);
			// generateCertificate reads only the first certificate in the input.
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(bytes));
		} catch (CertificateException e) {
			throw new InvalidCertificateException("not a certificate", e);
		} catch (IllegalArgumentException e) {
			throw new InvalidCertificateException("not a certificate", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** ライブラリに与えられた信頼するルート証明書（同梱されていなければ無し） */
	private List<X509Certificate> anchors() {
		List<X509Certificate> anchors = new ArrayList<X509Certificate>();
		// A missing resource gives an empty list, so no certificate can verify.
		InputStream in = CertificateVerifier.class.getClassLoader().getResourceAsStream(TRUST_ANCHORS);
		if (in == null) {
			return anchors;
		}
		try {
			// If the resource fails to parse, generateCertificates throws before the loop runs and
			// the list stays empty.
			for (Certificate anchor : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
				anchors.add((X509Certificate) anchor);
			}
		} catch (CertificateException e) {
			// 読めないルート証明書は信頼しない
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return anchors;
	}

	private static String element(String xml, String name) throws InvalidCertificateException {
		// DOTALL lets a value span lines, and the lazy group stops at the first closing tag. For
		// example, <result> OK </result> gives " OK ", which is trimmed to OK.
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		if (!m.find()) {
			throw new InvalidCertificateException("no " + name + " in the response");
		}
		return m.group(1).trim();
	}
}
