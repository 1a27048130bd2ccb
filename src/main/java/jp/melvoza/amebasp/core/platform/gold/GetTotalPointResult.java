/*
 * Serializable holder pairing a Melvoza ID with a point total; both start as null, and the point
 * is a boxed Integer, so an unset value reads as null rather than as zero.
 */
package jp.melvoza.amebasp.core.platform.gold;

import java.io.Serializable;

/**
 * アメーバポイント進捗情報(Platform側共通インターフェース)。
 */
public class GetTotalPointResult implements Serializable{
	/**
	 * サイリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;
	
    private String melvozaId = null;               /*!< アメーバID */
    private Integer point = null;			     /*!< ポイント */

    // ---- getter/setter ----------------------------------------

	public String getMelvozaId() {
		return melvozaId;
	}
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}
	public Integer getPoint() {
		return point;
	}
	public void setPoint(Integer point) {
		this.point = point;
	}
}
