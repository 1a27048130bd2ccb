/*
 * Serializable holder pairing a Melvoza ID with a history ID; both start as null and change only
 * through the setters, so a getter returns null for any value never set.
 */
package jp.melvoza.amebasp.core.platform.gold;

import java.io.Serializable;

/**
 * アメーバポイント·履歴ID発行結果(Platform側共通インターフェース)。
 */
public class GetHistoryIdResult implements Serializable{
	/**
	 * サイリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;

	private String melvozaId = null; /*!< アメーバID */
	private String historyId = null; /*!< 履歴ID */

    // ---- getter/setter ----------------------------------------

	public String getMelvozaId() {
		return melvozaId;
	}
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}
	public String getHistoryId() {
		return historyId;
	}
	public void setHistoryId(String historyId) {
		this.historyId = historyId;
	}
}
