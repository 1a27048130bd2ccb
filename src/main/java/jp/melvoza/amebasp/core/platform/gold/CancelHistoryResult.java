/*
 * Holds the reply of a gold transaction cancel: the melvozaId and the historyId of the cancelled
 * transaction. MelvozaPlatformGoldClient.cancelHistory fills it by mapping the reply's "data"
 * object through ClassUtil.adjustObjectType. Both fields stay null until set.
 */
package jp.melvoza.amebasp.core.platform.gold;

import java.io.Serializable;

/**
 * アメゴールド取引キャンセル実行時の結果
 */
public class CancelHistoryResult implements Serializable {

    // ============================================================
    // 定数
    // ============================================================

    private static final long serialVersionUID = 1L;


    // ============================================================
    // フィールド
    // ============================================================

    private String melvozaId = null;
    private String historyId = null;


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


}
