/*
 * Base activity that receives results from the login and logout screens and completes the OAuth
 * request each screen was opened for. Each result carries a requestID extra, which is used to take
 * the pending MelvozaOAuthRequestInfo out of MelvozaOAuthRequestInfoHolder. Using that record, the
 * activity resends the request, reports failure, or reports success to the stored listener. Its
 * lifecycle methods also keep WebView cookies synchronised.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.exception.AuthorizedCancelByUserException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfoHolder;

/**
 * 認証画面/ログアウト画面からの結果を受け取るためのActivityです。<br>
 * 認証画面から戻ったときは、結果がOKならリクエストを自動リトライし、<br>
 * NGならイベントリスナーのリクエスト失敗時の処理を呼び出します。<br>
 * ログアウト画面から戻ったときは、結果がOKならイベントリスナーのリクエスト成功時の処理を呼び出します。<br>
 * また、Cookieの同期を行います。<br>
 */
public abstract class MelvozaOAuthClientActivity extends Activity {
	
	private static final String TAG = MelvozaOAuthClientActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// createInstance must run before any getInstance call, including those in onResume and
		// onPause.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
	}
	
	
	@Override
	protected void onResume() {

		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	protected void onPause() {

		super.onPause();
		// Flushes in-memory cookies to persistent storage before the activity leaves the
		// foreground.
		CookieSyncManager.getInstance().sync();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// 認証画面からの戻り
		if(requestCode == 65431) {
			
			SpLog.d(TAG, "認証画面から戻ってきました");
			
			if(data == null) {
				SpLog.d(TAG, "結果のインテントが取得できませんでした");
				return;
			}
			
			long requestID = data.getLongExtra("requestID" , -1);
			
			SpLog.d(TAG, "requestID=" + requestID);
			
			// getAndRemove takes the record out, so a second result with the same requestID finds
			// nothing and stops at the null check below.
			MelvozaOAuthRequestInfo requestInfo = MelvozaOAuthRequestInfoHolder.getInstance().getAndRemove(requestID);
			
			if(requestInfo == null) {
				SpLog.d(TAG, "認証画面から戻ってきましたが、リクエスト情報が取得できませんでした");
				return;
			}
			
			MelvozaOAuthManagerAndroidImpl.setShowLogin(false);

			
			if(resultCode == Activity.RESULT_OK) {
				
				SpLog.d(TAG, "結果コードがOKなので、自動リトライします");
				
				requestInfo.oauthManager.sendRequest(requestInfo);
				MelvozaOAuthManagerAndroidImpl.setLoginCancel(false);
			}
			else {
				
				SpLog.d(TAG, "結果コードがNGなので、イベントリスナーのリクエスト失敗時の処理を呼び出します");
				
				// The stored listener receives an AuthorizedCancelByUserException, then the
				// login-cancel flag is set, then the manager is asked to run its show-login
				// request; the cast requires the manager to be a MelvozaOAuthManagerAndroidImpl.
				requestInfo.oauthManager.callListenerOnFailure(requestInfo.listener, new AuthorizedCancelByUserException("Authorized cancel by user operation."));
				MelvozaOAuthManagerAndroidImpl.setLoginCancel(true);

				((MelvozaOAuthManagerAndroidImpl)requestInfo.oauthManager).runShowLoginRequest();
			}
		}
		// ログアウト画面からの戻り
		else if(requestCode == 65432) {
			
			SpLog.d(TAG, "ログアウト画面から戻ってきました");
			
			if(data == null) {
				SpLog.d(TAG, "結果のインテントが取得できませんでした");
				return;
			}
			
			long requestID = data.getLongExtra("requestID" , -1);
			
			SpLog.d(TAG, "requestID=" + requestID);
			
			MelvozaOAuthRequestInfo requestInfo = MelvozaOAuthRequestInfoHolder.getInstance().getAndRemove(requestID);
			
			if(requestInfo == null) {
				SpLog.d(TAG, "ログアウト画面から戻ってきましたが、リクエスト情報が取得できませんでした");
				return;
			}
			
			if(resultCode == Activity.RESULT_OK) {
				
				SpLog.d(TAG, "結果コードがOKなので、イベントリスナーのリクエスト成功時の処理を呼び出します");
				
				requestInfo.oauthManager.callListenerOnSuccess(requestInfo.listener, null);
			}
		}
	}
}
