/*
 * Serializable holder for the new-message check, built by
 * MelvozaPlatformMessageClient.hasNewMessage from the response's message entry; the flag is a
 * string, and both fields stay null until set.
 */
package jp.melvoza.amebasp.core.platform.message;

import java.io.Serializable;

/**
 * メッセージ新着有無結果(Platform側共通インターフェース)。
 */
public class HasNewMessageResult implements Serializable{
	/**
	 * サイリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;
	
    private String melvozaId = null;				/*!< アメーバID */
    private String hasNewMessage = null;		/*!< 新着有無 */

    // ---- getter/setter ----------------------------------------

	public String getMelvozaId() {
		return melvozaId;
	}
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}
	public String getHasNewMessage() {
		return hasNewMessage;
	}
	public void setHasNewMessage(String hasNewMessage) {
		this.hasNewMessage = hasNewMessage;
	}
}
