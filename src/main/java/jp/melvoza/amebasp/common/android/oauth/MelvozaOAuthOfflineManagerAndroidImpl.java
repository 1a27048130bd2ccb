/*
 * Keeps OAuth requests made while offline in a per-client store and later resends them one at a
 * time on a background thread. getInstance creates one instance per client ID and keeps it in a
 * static map. registRequestInfo saves a request only when a login user ID exists.
 * retryOfflineRequest loads the stored IDs for that user and client, resends each through the
 * given manager, and blocks on a latch until the listener's onSuccess or onFailure counts it down.
 * The isBusy flag, guarded by the instance monitor, keeps a second replay from starting and lets
 * waitForRetryComplete block until the running one ends.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthOfflineManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;

/**
 * Androidプラットフォーム用の、MelvozaOAuthOfflineManagerの実装クラスです。
 * 
 */
class MelvozaOAuthOfflineManagerAndroidImpl implements MelvozaOAuthOfflineManager {

	/** TAG */
	private static final String TAG = MelvozaOAuthOfflineManagerAndroidImpl.class
			.getSimpleName();

	/** コンテキスト */
	private final Context context;

	/** クライアントID */
	private final String clientId;

	/** リクエスト情報のDAO */
	private final OfflineRequestInfoDao dao;

	/** リトライ処理を行っているかどうか */
	private volatile boolean isBusy = false;

	/**
	 * Keyed by client ID; the context passed on the first call for a client is the one kept, and
	 * later contexts for that client are ignored.
	 */
	private static final Map<String, MelvozaOAuthOfflineManagerAndroidImpl> instanceMap = new HashMap<String, MelvozaOAuthOfflineManagerAndroidImpl>();

	private MelvozaOAuthOfflineManagerAndroidImpl(final Context context,
			final String clientId) {
		this.context = context;
		this.clientId = clientId;
		this.dao = new OfflineRequestInfoDao(context);
	}

	/**
	 * Static synchronized, so two threads asking for the same new client ID cannot both create and
	 * store an instance.
	 */
	public static synchronized MelvozaOAuthOfflineManagerAndroidImpl getInstance(
			final Context context, final String clientId) {
		MelvozaOAuthOfflineManagerAndroidImpl selfInstance = instanceMap
				.get(clientId);
		if (selfInstance == null) {
			selfInstance = new MelvozaOAuthOfflineManagerAndroidImpl(context,
					clientId);
			instanceMap.put(clientId, selfInstance);
		}

		return selfInstance;
	}

	/**
	 * オフラインリクエストのリトライを行います。
	 */
	public void retryOfflineRequest(final MelvozaOAuthManager oauthManager) {

		// Stored rows are looked up by user ID, so without a logged-in user there is nothing to
		// match.
		final String melvozaId = oauthManager.getLoginUserMelvozaId();
		if (melvozaId == null) {
			return;
		}

		final List<Integer> idList;
		// Checking isBusy, loading IDs and setting isBusy under one lock means a concurrent caller
		// either sees busy and returns or runs after this block.
		synchronized (this) {
			// 2重にリトライは起動しない
			if (isBusy) {
				return;
			}
			idList = dao.searchIdListByMelvozaIdAndClientId(melvozaId, clientId);
			if (idList == null || idList.isEmpty()) {
				return;
			}
			// Set only when there is work, so an empty or null list leaves isBusy false and
			// waitForRetryComplete returns at once.
			isBusy = true;
		}

		Thread thread = new Thread(new Runnable() {
			public void run() {

				try {
					for (Integer id : idList) {
						// A fresh latch of count 1 per request; the listener counts it down once
						// in a finally, so requests go out strictly one after another in
						// creation-date order.
						final CountDownLatch latch = new CountDownLatch(1);

						// 取得したリクエスト情報を使い、再通信をスレッドを別にして行う。通信が終わるまで、スレッドを待機させ中断する
						MelvozaOAuthRequestInfo retryRequestInfo;
						MelvozaOAuthRequestInfo dbRequestInfo = dao.selectById(id);
						// Rows come back with no manager or listener, so the request is rebuilt
						// with the live manager and a listener bound to this row ID and latch.
						retryRequestInfo = new MelvozaOAuthRequestInfo(
								oauthManager, dbRequestInfo.url,
								dbRequestInfo.httpMethod, dbRequestInfo.parameterMap,
								dbRequestInfo.fileParameterMap,
								dbRequestInfo.inputDto,
								new RetryOfflineRequestListener(id, latch), null);

						oauthManager.sendRequest(retryRequestInfo);

						try {
							latch.await();
						} catch (InterruptedException e) {
							SpLog.d(TAG, "\u30a4\u30d9\u30f3\u30c8\u30ea\u30b9\u30ca\u30fc\u304c\u547c\u3073\u51fa\u3055\u308c\u308b\u307e\u3067\u5f85\u3063\u3066\u3044\u308b\u9593\u306b\u3001\u5272\u308a\u8fbc\u307f\u304c\u767a\u751f\u3057\u307e\u3057\u305f", e);
							// Stops the remaining IDs; their rows stay in the table for a later
							// retry, and the finally still clears isBusy.
							return;
						}
					}
				} finally {
					// Runs on normal end, interrupt or exception alike, so isBusy is cleared and
					// every thread in waitForRetryComplete is woken.
					synchronized (MelvozaOAuthOfflineManagerAndroidImpl.this) {
						isBusy = false;
						MelvozaOAuthOfflineManagerAndroidImpl.this.notifyAll();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * リクエスト情報を登録します。
	 */
	public synchronized void registRequestInfo(MelvozaOAuthRequestInfo requestInfo) {

		SpLog.d(TAG, "\u30aa\u30d5\u30e9\u30a4\u30f3\u7528\u30ea\u30af\u30a8\u30b9\u30c8\u60c5\u5831\u3092\u767b\u9332\u3057\u307e\u3059");

		// アカウントがとれていないユーザーのためのリクエスト情報は、DBに登録しない
		if (requestInfo.oauthManager.getLoginUserMelvozaId() != null) {
			dao.insert(requestInfo);
		}
	}

	/**
	 * リクエストのリトライが完了するまで待機します。
	 */
	public void waitForRetryComplete() {
		synchronized (this) {
			// The flag is rechecked after each wake, since wait may return before the worker
			// finishes; an interrupt is logged and the wait goes on.
			while (isBusy) {
				try {
					wait();
				} catch (InterruptedException e) {
					SpLog.d(TAG, "\u51e6\u7406\u304c\u7d42\u4e86\u3059\u308b\u307e\u3067\u5f85\u3063\u3066\u3044\u308b\u9593\u306b\u3001\u5272\u308a\u8fbc\u307f\u304c\u767a\u751f\u3057\u307e\u3057\u305f", e);
				}
			}
		}
	}

	/**
	 * オフラインリクエストのリトライ完了リスナーです。
	 * 
	 */
	private class RetryOfflineRequestListener implements
			MelvozaOAuthRequestListener {

		/**
		 * Row ID in the offline table that this listener deletes when the request needs no further
		 * retry.
		 */
		private final int id;

		private final CountDownLatch latch;

		public RetryOfflineRequestListener(int id, CountDownLatch latch) {
			this.id = id;
			this.latch = latch;
		}

		public void onSuccess(Object result) {
			try {
				// Delete sits in try so the countDown in finally still runs if it throws;
				// otherwise the worker thread would wait forever.
				dao.deleteById(id);
			} finally {
				latch.countDown();
			}
		}

		public void onFailure(Throwable e) {
			try {
				if (e instanceof BadResponseCodeException) {

					BadResponseCodeException bre = (BadResponseCodeException) e;
					int responseCode = bre.getResponseCode();

					SpLog.d(TAG, "responseCode=" + responseCode);

					// Bounds are exclusive: 201 to 299, e.g. 204, delete the row, while 200 and
					// 300 take the else branch.
					if (responseCode > 200 && responseCode < 300) {

						// 200系の場合（レスポンスが成功しているので）、DBからリクエスト情報を削除
						SpLog.d(TAG, "\u30ec\u30b9\u30dd\u30f3\u30b9\u6210\u529f(" + responseCode
								+ ")\u306a\u306e\u3067\u3001DB\u304b\u3089\u524a\u9664\u3057\u307e\u3059");
						dao.deleteById(id);

					} else {

						SpLog.d(TAG, "\u30aa\u30d5\u30e9\u30a4\u30f3\u51e6\u7406\u306e\u30ea\u30c8\u30e9\u30a4\u306b\u5931\u6557\u3057\u307e\u3057\u305f", e);

						// Only 400 and 405 are dropped here; any other code, e.g. 500, keeps the
						// row for the next retry.
						if (responseCode == 400 || responseCode == 405) {
							// リトライしても成功しないレスポンスコードなので、DBから削除
							SpLog.d(TAG, "\u4f55\u5ea6\u30ea\u30c8\u30e9\u30a4\u3057\u3066\u3082\u99c4\u76ee\u306a\u30ec\u30b9\u30dd\u30f3\u30b9\u30b3\u30fc\u30c9\u306a\u306e\u3067\u3001DB\u304b\u3089\u524a\u9664\u3057\u307e\u3059");
							dao.deleteById(id);
						}
					}
				} else {
					// Any other kind of failure only logs, so the row stays stored.
					SpLog.d(TAG, "\u30aa\u30d5\u30e9\u30a4\u30f3\u51e6\u7406\u306e\u30ea\u30c8\u30e9\u30a4\u306b\u5931\u6557\u3057\u307e\u3057\u305f", e);
				}
			} finally {
				latch.countDown();
			}
		}

	}

}
