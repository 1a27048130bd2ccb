package jp.ne.calmebex.android.market.licensing.auth.handler;

/**
 * ライセンスチェック結果のコールバック
 */
public interface AdapterCallback {

	/** 利用を許可する */
	public void allow();

	/** 利用を許可しない */
	public void deny();

	/**
	 * アプリケーション側のエラー
	 * @param errorType エラー種別
	 */
	public void handleError(ApplicationErrorType errorType);
}
