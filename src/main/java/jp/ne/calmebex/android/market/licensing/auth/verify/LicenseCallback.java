package jp.ne.calmebex.android.market.licensing.auth.verify;

/**
 * Declares the three outcomes of a license check: allowed, refused, or failed with an ErrorCode
 * and optional ErrorDetails. LicenseChecker reports these and LicenseAdapter turns them into
 * authentication responses. The details can be null, as when the bind step finds the market app
 * missing.
 */
public interface LicenseCallback {
    public enum ErrorCode {
        /** 接続失敗 */
        ALML_CONNECT_ERROR,
        /** サーバーエラー */
        ALML_SERVER_ERROR,
        /** メンテナンス中 */
        ALML_SERVER_MAINTENANCE,
        /** 認証エラー */
        ALML_AUTH_ERROR,
        /** 更新中 */
        ALML_UPDATING,
        /** バージョンアップが必要 */
        ALML_NEED_VERSION_UP,
        /** 不正アクセス */
        ALML_ILLEGAL_ACCESS,
        /** 入力エラー */
        ALML_INPUT_ERROR,
        /** 捕捉コードエラー */
        ALML_CAPTCHA_ERROR,
        /** 「au one Marketアプリ」側で予期しないエラー発生 */
        ALML_MARKET_APP_DISCONNECT,
        /** アプリケーション側でエラー発生 */
        ALML_APPLICATION_ERROR,
        /** 未定義のエラーコード */
        ALML_UNKNOWN_ERROR,
        /** パーミッションエラー */
        ALML_PERMISSION_ERROR,
        /** 「au one Marketアプリ」が未インストール */
        ALML_MARKET_APP_NOTHING
    }

    public void onLicensed();

    public void onNotLicensed();
    void onError(ErrorCode errorCode, ErrorDetails errorDetails);
}
