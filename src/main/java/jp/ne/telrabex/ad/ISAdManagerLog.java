package jp.ne.telrabex.ad;

import jp.ne.telrabex.tracking.ISTrackingLog;

/**
 * 広告ライブラリのログ出力（トラッキングライブラリと同じく、デバッグ時のみ出力）
 */
public class ISAdManagerLog extends ISTrackingLog {
}
