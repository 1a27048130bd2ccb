/*
 * Runs on the check activity's handler thread after an authentication response arrives. It
 * dismisses the progress dialog, then maps the response code to one action: LICENSED launches the
 * startup activity, the four error codes go to LicenseErrorHandler with the matching error code,
 * SHOULD_FINISH just closes the activity, and UNDEFINED shows an alert with the response's own
 * title and message. Pressing the alert's close button or cancelling it finishes the activity
 * through the two listeners that hold this runnable.
 */
package jp.ne.calmebex.android.market.licensing;

import jp.ne.calmebex.android.market.licensing.auth.AuthenticationResponse;
import jp.ne.calmebex.android.market.licensing.auth.error.LicenseErrorHandler;
import jp.ne.calmebex.android.market.licensing.auth.messages.MessageSourceFactory;
import jp.ne.calmebex.android.market.licensing.util.CalmebexAlertDialogBuilder;

/**
 * ライセンス応答を受けてUIスレッドに実行する処理群.
 */
class LicenseResponseRunnable implements Runnable {
    /**
     * Package-private so FinishOnClickListener and ResponseDialogCancelListener can reach the
     * activity and finish it.
     */
    final CheckLicenseActivity activity;
    final AuthenticationResponse response;

    LicenseResponseRunnable(CheckLicenseActivity activity,
            AuthenticationResponse response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void run() {
        // The dialog goes first, so it is gone before an error dialog appears or the startup
        // activity takes over.
        activity.dismissProgressDialog();

        switch (response.getResponseCode()) {
        // ライセンス認証成功
            case LICENSED:
                activity.launchStartupActivity();
                break;
            // ライセンス認証失敗
            case NOT_LICENSED:
                LicenseErrorHandler.handleError(activity, activity.adapterPreference, LicenseErrorHandler.ErrorCode.CODE_NOT_LICENSED);
                break;
            // ライセンスサーバー処理エラー
            case ERROR_SERVER_CONNECTION:
                LicenseErrorHandler.handleError(activity, activity.adapterPreference, LicenseErrorHandler.ErrorCode.CODE_ERROR_SERVER);
                break;
            // ライセンスバインドエラー
            case ERROR_BIND_MARKET:
                LicenseErrorHandler.handleError(activity, activity.adapterPreference, LicenseErrorHandler.ErrorCode.CODE_ERROR_BIND_MARKET);
                break;
            // マーケット管理外の場合
            case ERROR_NOT_MARKET_MANAGED:
                LicenseErrorHandler.handleError(activity, activity.adapterPreference, LicenseErrorHandler.ErrorCode.CODE_ERROR_NOT_MARKET_MANAGED);
                break;
            // 何もせず閉じる場合
            case SHOULD_FINISH:
                activity.finish();
                break;
            // その他
            case UNDEFINED:
                // The alert's title and message come from the response itself, not from the
                // message source.
                new CalmebexAlertDialogBuilder(activity)
                        .setTitle(response.getUnDefinedErrorTitle())
                        .setMessage(response.getUnDefinedErrorMessage())
                        .setPositiveButton(MessageSourceFactory.getSource(activity.adapterPreference).getCloseLabel(),
                                new FinishOnClickListener(this))
                        .setOnCancelListener(new ResponseDialogCancelListener(this))
                        .show();
                break;
            // Any other code leaves the activity open with the progress dialog already dismissed.
            default:
                break;
        }
    }
}
