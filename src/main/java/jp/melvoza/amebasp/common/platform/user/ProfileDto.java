/*
 * Serializable bean holding a single user id string, which is null until setMelvozaId is called;
 * there is no validation.
 */
package jp.melvoza.amebasp.common.platform.user;

import java.io.Serializable;

/**
 * プロフィール情報を格納するクラス
 * @see MelvozaPlatformUserClient
 */
public class ProfileDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String melvozaId = null;

	public String getMelvozaId() {
		return melvozaId;
	}
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}
}
