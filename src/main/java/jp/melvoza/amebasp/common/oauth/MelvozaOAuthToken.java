/*
 * A serializable holder for an access token, a refresh token and an expiry time, set only through
 * the constructor and read through getters; there are no setters.
 */
package jp.melvoza.amebasp.common.oauth;

import java.io.Serializable;

/**
 * OAuth2のトークン情報
 */
public class MelvozaOAuthToken implements Serializable {

	private static final long serialVersionUID = 1L;

	/** アクセストークン */
	private String accessToken;

	/** リフレッシュトークン */
	private String refreshToken;

	/** 有効期限(エポックミリ秒) */
	private long expire;

	/**
	 * Takes the values without checking them; the Android manager builds one with refresh null or
	 * expiry 0 when those keys are missing.
	 */
	public MelvozaOAuthToken(String accessToken, String refreshToken, long expire) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expire = expire;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpire() {
		return expire;
	}
}
