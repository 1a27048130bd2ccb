/*
 * Contract for queuing request info that failed while offline and replaying it later through a
 * given OAuth manager. waitForRetryComplete lets a caller block until that replay ends.
 */
package jp.melvoza.amebasp.common.oauth;

public interface MelvozaOAuthOfflineManager {

	/**
	 * リクエスト情報を登録する。
	 * @param requestInfo
	 */
	void registRequestInfo(MelvozaOAuthRequestInfo requestInfo);

	/**
	 * オフライン中に失敗したリクエストをリトライする。
	 * @param oauthManager
	 */
	void retryOfflineRequest(MelvozaOAuthManager oauthManager);
	
	/**
	 * リトライ完了まで待機する。
	 */
	void waitForRetryComplete();

}
