/*
 * Serializable holder for the outcome of sending a message, built by
 * MelvozaPlatformMessageClient.sendMessage from the response's message entry; it records the
 * sender and recipient Melvoza IDs, both null until set.
 */
package jp.melvoza.amebasp.core.platform.message;

import java.io.Serializable;

/**
 * メッセージ送信結果(Platform側共通インターフェース)。
 */
public class SendMessageResult implements Serializable{
	/**
	 * サイリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;
	
    private String fromMelvozaId = null;				/*!< 送信元アメーバID */
    private String toMelvozaId = null;				/*!< 送信先アメーバID */

    // ---- getter/setter ----------------------------------------

	public String getFromMelvozaId() {
		return fromMelvozaId;
	}
	public void setFromMelvozaId(String fromMelvozaId) {
		this.fromMelvozaId = fromMelvozaId;
	}
	public String getToMelvozaId() {
		return toMelvozaId;
	}
	public void setToMelvozaId(String toMelvozaId) {
		this.toMelvozaId = toMelvozaId;
	}

}
