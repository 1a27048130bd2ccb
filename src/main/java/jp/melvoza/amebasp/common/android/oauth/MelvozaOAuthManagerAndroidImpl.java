/*
 * Provides the Android storage and UI hooks for the OAuth manager. Tokens and the logged-in user's
 * id go into one private SharedPreferences file, under keys prefixed with the client id.
 * Authorization starts MelvozaOAuthLoginActivity for a result with REQUEST_CODE_LOGIN. The
 * login-screen flags and the queue of waiting request ids are static and guarded by the class
 * lock, so all instances share them. A request that arrives while the screen is showing is queued.
 * runShowLoginRequest re-opens the screen for queued ids only if setShowLogin(false) was called
 * first; otherwise the ids are queued again.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.exception.AuthorizedCancelByUserException;
import jp.melvoza.amebasp.common.oauth.AbstractMelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthOfflineManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfoHolder;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthToken;

/**
 * Androidプラットフォーム用の、AbstractMelvozaOAuthManagerの実装クラスです。<br>
 * トークン情報とログインユーザのアメーバIDは、クライアントIDごとにアプリのプリファレンスに保存します。
 */
public class MelvozaOAuthManagerAndroidImpl extends AbstractMelvozaOAuthManager {

	private static final String TAG = MelvozaOAuthManagerAndroidImpl.class.getSimpleName();

	/** 認証画面のリクエストコード */
	static final int REQUEST_CODE_LOGIN = 65431;

	/** 保存先のプリファレンス名 */
	private static final String PREFS_NAME = "jp.melvoza.amebasp.common.oauth";
	/**
	 * Key suffixes appended to the client id, for example client id abc gives the key
	 * abc.accessToken, so each client's values are stored apart.
	 */
	private static final String KEY_ACCESS_TOKEN = ".accessToken";
	private static final String KEY_REFRESH_TOKEN = ".refreshToken";
	private static final String KEY_EXPIRE = ".expire";
	private static final String KEY_MELVOZA_ID = ".melvozaId";

	/** 認証画面を表示中か */
	private static boolean showLogin = false;

	/** 認証画面がキャンセルされたか */
	private static boolean loginCancel = false;

	/** 認証画面の表示中に届いた、認証待ちのリクエストID */
	private static final List<Long> waitingRequestIds = new ArrayList<Long>();

	/**
	 * Supplies the application context for preferences and connectivity, the UI thread, and the
	 * caller that receives the login result.
	 */
	private final Activity activity;

	public MelvozaOAuthManagerAndroidImpl(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Takes the same class lock as the queue, so resetting the flag cannot interleave with
	 * showOAuthAuthorizeDisplay's check-and-set.
	 */
	public static synchronized void setShowLogin(boolean show) {
		showLogin = show;
	}

	public static synchronized void setLoginCancel(boolean cancel) {
		loginCancel = cancel;
	}

	/**
	 * 認証画面の表示中に待たせたリクエストを処理します。<br>
	 * 認証がキャンセルされた場合は、それらのリクエストも失敗を通知します。
	 */
	public void runShowLoginRequest() {
		// The queue is copied and cleared under the lock, and then processed outside it, so the
		// requests can call back into showOAuthAuthorizeDisplay without holding the lock.
		List<Long> ids;
		synchronized (MelvozaOAuthManagerAndroidImpl.class) {
			ids = new ArrayList<Long>(waitingRequestIds);
			waitingRequestIds.clear();
		}
		for (Long id : ids) {
			// Ids whose request info is no longer held are skipped.
			MelvozaOAuthRequestInfo requestInfo = MelvozaOAuthRequestInfoHolder.getInstance().getAndRemove(id);
			if (requestInfo == null) {
				continue;
			}
			// The cancel flag is read for each queued request, so all of them get the same outcome
			// unless it changes during the loop.
			if (loginCancel) {
				callListenerOnFailure(requestInfo.listener,
						new AuthorizedCancelByUserException("Authorized cancel by user operation."));
			} else {
				// Only the first of several queued ids opens a screen, because that call sets
				// showLogin; the rest go back into the queue.
				showOAuthAuthorizeDisplay(id);
			}
		}
	}

	private SharedPreferences getPreferences() {
		// The application context is used, so the preferences file does not depend on which
		// activity holds this manager.
		return activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, which means a null info, counts as offline.
		return info != null && info.isConnected();
	}

	@Override
	public MelvozaOAuthToken getOAuthToken() {
		SharedPreferences prefs = getPreferences();
		String accessToken = prefs.getString(getClientId() + KEY_ACCESS_TOKEN, null);
		// A missing access token means no stored token, whatever the refresh and expiry keys hold.
		if (accessToken == null) {
			return null;
		}
		// A missing refresh token comes back as null, and a missing expiry comes back as 0.
		return new MelvozaOAuthToken(accessToken, prefs.getString(getClientId() + KEY_REFRESH_TOKEN, null),
				prefs.getLong(getClientId() + KEY_EXPIRE, 0));
	}

	@Override
	public void deleteOAuthToken() {
		// Removes only the three token keys; the stored user id stays until doLogout.
		getPreferences().edit().remove(getClientId() + KEY_ACCESS_TOKEN).remove(getClientId() + KEY_REFRESH_TOKEN)
				.remove(getClientId() + KEY_EXPIRE).commit();
	}

	@Override
	public String getLoginUserMelvozaId() {
		return getPreferences().getString(getClientId() + KEY_MELVOZA_ID, null);
	}

	@Override
	public void showOAuthAuthorizeDisplay(final long requestId) {
		// The check and the set happen under one lock, so two concurrent calls cannot both open
		// the login screen.
		synchronized (MelvozaOAuthManagerAndroidImpl.class) {
			if (showLogin) {
				// 表示中の認証画面が閉じるまで待たせる
				waitingRequestIds.add(requestId);
				return;
			}
			showLogin = true;
		}
		SpLog.d(TAG, "認証画面を表示します requestID=" + requestId);
		// Runs on the UI thread because startActivityForResult is called from here, whatever
		// thread the request came from.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, MelvozaOAuthLoginActivity.class);
				// The result handler can match the outcome to its request through this id.
				intent.putExtra("requestID", requestId);
				intent.putExtra("clientId", getClientId());
				intent.putExtra("clientSecret", getClientSecret());
				intent.putExtra("scope", getScope());
				intent.putExtra("applicationScheme", MelvozaOAuthConst.APPLICATION_SCHEME);
				activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
			}
		});
	}

	@Override
	protected void setOAuthToken(MelvozaOAuthToken token) {
		// Written together in one synchronous commit.
		getPreferences().edit().putString(getClientId() + KEY_ACCESS_TOKEN, token.getAccessToken())
				.putString(getClientId() + KEY_REFRESH_TOKEN, token.getRefreshToken())
				.putLong(getClientId() + KEY_EXPIRE, token.getExpire()).commit();
	}

	@Override
	protected void persistLoginUserMelvozaId(String melvozaId) {
		getPreferences().edit().putString(getClientId() + KEY_MELVOZA_ID, melvozaId).commit();
	}

	@Override
	protected void doLogout() {
		// Tokens are removed first, and then the user id is removed in a second commit.
		deleteOAuthToken();
		getPreferences().edit().remove(getClientId() + KEY_MELVOZA_ID).commit();
	}

	@Override
	protected MelvozaOAuthOfflineManager getOfflineManager() {
		// The offline manager is looked up per call, keyed by the application context and the
		// client id.
		return MelvozaOAuthOfflineManagerAndroidImpl.getInstance(activity.getApplicationContext(), getClientId());
	}
}
