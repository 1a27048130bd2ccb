/*
 * Holds the reply of a gold point deduction: the melvozaId, the historyId the deduction was made
 * under, and the deducted amount. MelvozaPlatformGoldClient.drawPoint builds it from the reply's
 * "data" object and hands it to the caller's onSuccess.
 */
package jp.melvoza.amebasp.core.platform.gold;

import java.io.Serializable;

/**
 * アメゴールド減算実行時の結果
 */
public class DrawPointResult implements Serializable {

    // ============================================================
    // 定数
    // ============================================================

    private static final long serialVersionUID = 1L;


    // ============================================================
    // フィールド
    // ============================================================

    private String melvozaId = null;
    private String historyId = null;
    /**
     * Integer rather than int, so a reply lacking this member leaves the field null instead of
     * zero.
     */
    private Integer drawPoint = null;


    // ============================================================
    // メソッド
    // ============================================================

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
    public Integer getDrawPoint() {
        return drawPoint;
    }
    public void setDrawPoint(Integer drawPoint) {
        this.drawPoint = drawPoint;
    }

}
