/*
 * Delivers one license reply, made of its code, signed data and signature, to the checker callback
 * that is waiting for it. When run, it cancels that handler's timeout, passes the reply and the
 * checker's policy to the callback, and then finishes the handler.
 */
package jp.ne.calmebex.android.market.licensing.auth.handler;

import android.util.Log;

/**
 * レスポンス処理タスク
 */
class ResponseTask implements Runnable {
    final LicenseChecker.ResponseHandler owner;  // the handler being monitored
    final String signedData;
    final String signature;
    final int responseCode;

    /**
     * コンストラクタ
     * @param owner ハンドラー
     * @param responseCode レスポンスコード
     * @param signedData 署名されたデータ
     * @param signature 署名データ
     */
    ResponseTask(LicenseChecker.ResponseHandler owner, 
    		int responseCode,String signedData, String signature) {
        this.owner = owner;
        this.responseCode = responseCode;
        this.signedData = signedData;
        this.signature = signature;
    }

    @Override
    public void run() {
        Log.i(LicenseChecker.TAG, "Received response.");
        // クライアントが処理待ちの場合のみ、処理を行う
        if (owner.licenseChecker.pendingHandlers.contains(owner.callback)) {
            owner.cancelTimeout();
            owner.callback.handleResponse(
                    owner.licenseChecker.policy, responseCode, signedData, signature);
            owner.licenseChecker.finishHandler(owner.callback);
        }
    }
}
