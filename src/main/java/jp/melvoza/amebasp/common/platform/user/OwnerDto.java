/*
 * Holds one owner entry from the getOwner response, a single melvozaId that is filled in by JSON
 * conversion.
 */
package jp.melvoza.amebasp.common.platform.user;

import java.io.Serializable;

/**
 * getOwner APIのリスト結果を格納するクラス
 * @see MelvozaPlatformUserClient
 */
public class OwnerDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String melvozaId = null;
	
	public String getMelvozaId() {
		return melvozaId;
	}
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}
}
