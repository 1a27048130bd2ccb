/*
 * Decides whether this app may be used. If the LicenseStore policy already allows access, the
 * callback is told at once. Otherwise a Request with a random nonce is queued, the market
 * licensing service is bound, and each queued request is sent with its own ResponseHandler.
 * Replies are posted to a main-thread Handler; Request.handleResponse checks them against the
 * nonce and package name, records them with the policy, and calls allow, deny or handleError on
 * the AdapterCallback. The queue, the pending set and the service reference are guarded by the
 * checker's lock, and the service is unbound once nothing is pending.
 */
package jp.ne.calmebex.android.market.licensing.auth.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import jp.ne.calmebex.android.market.licensing.auth.status.LicenseStore;

/**
 * マーケットのライセンスサービスに問い合わせ、結果をポリシーに渡して利用可否を判定する
 */
public class LicenseChecker implements ServiceConnection {

	static final String TAG = "LicenseChecker";

	/** ライセンスサービスのアクション */
	private static final String SERVICE_ACTION = "com.android.vending.licensing.ILicensingService";
	/** マーケットのパッケージ */
	private static final String SERVICE_PACKAGE = "com.android.vending";
	/** 応答待ちのタイムアウト */
	private static final int TIMEOUT_MS = 10 * 1000;

	// サーバーの応答コード
	private static final int LICENSED = 0x0;
	/**
	 * Together with LICENSED above, these are the values handleResponse switches on; any other
	 * code is treated as not licensed.
	 */
	private static final int NOT_LICENSED = 0x1;
	private static final int LICENSED_OLD_KEY = 0x2;
	private static final int ERROR_NOT_MARKET_MANAGED = 0x3;
	private static final int ERROR_SERVER_FAILURE = 0x4;
	private static final int ERROR_OVER_QUOTA = 0x5;
	private static final int ERROR_CONTACTING_SERVER = 0x101;
	private static final int ERROR_INVALID_PACKAGE_NAME = 0x102;
	private static final int ERROR_NON_MATCHING_UID = 0x103;

	private final Context context;
	/**
	 * Holds the stored decision. allowAccess is asked before every request and again after each
	 * licensed or server-error outcome.
	 */
	final LicenseStore policy;
	/**
	 * Seeded from griefSeed. Each checkAccess that misses the cache draws one int from it as the
	 * nonce.
	 */
	private final SecureRandom random;
	private final String packageName;
	/**
	 * Bound to the main looper, so timeouts and posted replies run on the UI thread, whatever
	 * thread calls in.
	 */
	private final Handler handler;

	/**
	 * Null until onServiceConnected, and set back to null on disconnect or cleanup. checkAccess
	 * binds again whenever it finds it null.
	 */
	private ILicensingService service;

	/**
	 * Requests sent to the service that are not yet finished; when finishHandler empties this set,
	 * the service is unbound.
	 */
	final Set<Request> pendingHandlers = new HashSet<Request>();
	/**
	 * Requests waiting for the connection; runChecks drains them in FIFO order.
	 */
	private final Queue<Request> checksInQueue = new LinkedList<Request>();

	/**
	 * @param context コンテキスト
	 * @param policy ライセンス状態の保存と判定を行うポリシー
	 * @param griefSeed リプレイ攻撃を防ぐための乱数生成シード
	 */
	public LicenseChecker(Context context, LicenseStore policy, String griefSeed) {
		this.context = context;
		this.policy = policy;
		// griefSeed must not be null; getBytes uses the platform default charset.
		this.random = new SecureRandom(griefSeed.getBytes());
		this.packageName = context.getPackageName();
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 利用可否を確認する。キャッシュが有効な場合は問い合わせずに許可する。
	 * @param callback 結果の通知先
	 */
	public synchronized void checkAccess(AdapterCallback callback) {
		// A cached allow skips everything: no nonce, no binding, and the callback runs
		// synchronously on the calling thread.
		if (policy.allowAccess()) {
			Log.i(TAG, "Using cached license response");
			callback.allow();
			return;
		}
		// The nonce travels with the request and is later compared with field 1 of the signed
		// reply in parse.
		Request request = new Request(callback, random.nextInt(), packageName);
		// Any checkAccess that finds service null calls bindService, even while an earlier bind is
		// still pending. The request waits in the queue for onServiceConnected.
		if (service == null) {
			Log.i(TAG, "Binding to licensing service.");
			boolean bound;
			try {
				// The intent is pinned to the market package; BIND_AUTO_CREATE starts the service
				// if it is not running.
				bound = context.bindService(new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE), this,
						Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				// The request is dropped without being queued and the callback hears
				// MISSING_PERMISSION.
				callback.handleError(ApplicationErrorType.MISSING_PERMISSION);
				return;
			}
			// Only a successful bind queues the request; otherwise the callback hears
			// COULD_NOT_BIND_SERVICE.
			if (bound) {
				checksInQueue.offer(request);
			} else {
				Log.e(TAG, "Could not bind to service.");
				callback.handleError(ApplicationErrorType.COULD_NOT_BIND_SERVICE);
			}
		} else {
			// Already connected: queue the request and send it right away on this thread.
			checksInQueue.offer(request);
			runChecks();
		}
	}

	private void runChecks() {
		Request request;
		// Each request enters pendingHandlers and has its timeout armed before the remote call, so
		// a fast reply or timeout still finds it pending.
		while ((request = checksInQueue.poll()) != null) {
			try {
				Log.i(TAG, "Calling checkLicense on service for " + request.packageName);
				ResponseHandler responseHandler = new ResponseHandler(this, request);
				pendingHandlers.add(request);
				responseHandler.startTimeout();
				// The answer comes back later through the ResponseHandler passed as the listener.
				service.checkLicense(request.nonce, request.packageName, responseHandler);
			} catch (RemoteException e) {
				Log.w(TAG, "RemoteException in checkLicense call.", e);
				// On RemoteException the request is answered at once as a server error and removed
				// from the pending set.
				clearTimeout(request);
				finishHandler(request);
			}
		}
	}

	/**
	 * 応答が得られなかった場合：サーバーエラーとしてポリシーに判定させる
	 */
	synchronized void clearTimeout(Request request) {
		// Records SERVER_ERROR without data and lets the policy decide, so a missing answer is
		// handled like ERROR_SERVER_FAILURE in handleResponse.
		policy.processServerResponse(LicenseStore.PolicyResponse.SERVER_ERROR, null);
		if (policy.allowAccess()) {
			request.callback.allow();
		} else {
			request.callback.deny();
		}
	}

	/**
	 * 処理待ちから外し、待ちがなくなればサービスを解放する
	 */
	synchronized void finishHandler(Request request) {
		// Request keeps identity equality, so only this exact instance is removed; removing an
		// absent one changes nothing.
		pendingHandlers.remove(request);
		if (pendingHandlers.isEmpty()) {
			cleanupService();
		}
	}

	private void cleanupService() {
		if (service != null) {
			try {
				// unbindService throws IllegalArgumentException if the connection is no longer
				// registered. That is logged, and service is cleared either way.
				context.unbindService(this);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Unable to unbind from licensing service (already unbound)");
			}
			service = null;
		}
	}

	/**
	 * チェックを中止し、サービスを解放する
	 */
	public synchronized void destroy() {
		cleanupService();
		// A null token removes every callback and message posted to this Handler, which drops all
		// armed timeouts and any replies not yet delivered.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
		// Converts the binder to the AIDL interface and immediately sends every request queued
		// while binding.
		service = ILicensingService.Stub.asInterface(binder);
		runChecks();
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		Log.w(TAG, "Service unexpectedly disconnected.");
		// Only the reference is dropped. Queued and pending requests stay, and the next
		// checkAccess binds again.
		service = null;
	}

	/**
	 * 1回分の問い合わせ（nonceと結果の通知先）
	 */
	static class Request {
		/**
		 * Immutable per-request state; each instance is tracked separately in pendingHandlers.
		 */
		final AdapterCallback callback;
		final int nonce;
		final String packageName;

		Request(AdapterCallback callback, int nonce, String packageName) {
			this.callback = callback;
			this.nonce = nonce;
			this.packageName = packageName;
		}

		/**
		 * サーバーの応答をポリシーに反映し、結果を通知する
		 */
		void handleResponse(LicenseStore policy, int responseCode, String signedData, String signature) {
			LicenseStore.ResponseData data = null;
			// Only the three licence answers carry signed data. If parse returns null because the
			// data is missing or does not echo this nonce and package, the answer is recorded and
			// denied as NOT_LICENSED.
			if (responseCode == LICENSED || responseCode == NOT_LICENSED || responseCode == LICENSED_OLD_KEY) {
				data = parse(signedData);
				if (data == null) {
					Log.e(TAG, "Response does not match the request.");
					deny(policy, LicenseStore.PolicyResponse.NOT_LICENSED, null);
					return;
				}
			}
			switch (responseCode) {
			case LICENSED:
			case LICENSED_OLD_KEY:
				// LICENSED_OLD_KEY is handled exactly like LICENSED, and the policy still has the
				// last word through allowAccess.
				policy.processServerResponse(LicenseStore.PolicyResponse.LICENSED, data);
				if (policy.allowAccess()) {
					callback.allow();
				} else {
					callback.deny();
				}
				break;
			case NOT_LICENSED:
				deny(policy, LicenseStore.PolicyResponse.NOT_LICENSED, data);
				break;
			// Transient failures are recorded as SERVER_ERROR with no data, and the policy decides
			// from its stored state whether access is still allowed.
			case ERROR_CONTACTING_SERVER:
			case ERROR_SERVER_FAILURE:
			case ERROR_OVER_QUOTA:
				policy.processServerResponse(LicenseStore.PolicyResponse.SERVER_ERROR, null);
				if (policy.allowAccess()) {
					callback.allow();
				} else {
					callback.deny();
				}
				break;
			// These three codes bypass the policy entirely, so nothing is recorded for them.
			case ERROR_INVALID_PACKAGE_NAME:
				callback.handleError(ApplicationErrorType.INVALID_PACKAGE_NAME);
				break;
			case ERROR_NON_MATCHING_UID:
				callback.handleError(ApplicationErrorType.NON_MATCHING_UID);
				break;
			case ERROR_NOT_MARKET_MANAGED:
				callback.handleError(ApplicationErrorType.NOT_MARKET_MANAGED);
				break;
			// An unrecognised code is recorded as NOT_LICENSED without data and then denied.
			default:
				Log.e(TAG, "Unknown response code for license check.");
				deny(policy, LicenseStore.PolicyResponse.NOT_LICENSED, null);
				break;
			}
		}

		/**
		 * The policy sees the outcome before the callback runs.
		 */
		private void deny(LicenseStore policy, LicenseStore.PolicyResponse response, LicenseStore.ResponseData data) {
			policy.processServerResponse(response, data);
			callback.deny();
		}

		/**
		 * 応答データ「応答コード|nonce|パッケージ名|バージョン|ユーザID|時刻[:VT=有効期限]」を読み、
		 * この問い合わせへの応答でなければnullを返す
		 */
		private LicenseStore.ResponseData parse(String signedData) {
			// A null payload counts as a mismatch.
			if (signedData == null) {
				return null;
			}
			String main = signedData;
			String extras = "";
			// Only the first colon splits. Everything after it is the extras string, and with no
			// colon extras stays empty.
			int index = signedData.indexOf(':');
			if (index >= 0) {
				main = signedData.substring(0, index);
				extras = signedData.substring(index + 1);
			}
			// split takes a regex, so the pipe is escaped.
			String[] fields = main.split("\\|");
			// Example: for nonce 42 and package com.example.app, the data
			// 0|42|com.example.app|3|uid|1300000000:VT=1400000000 yields six fields. fields[1] is
			// 42 and fields[2] matches the package, so parsing goes on with extras VT=1400000000.
			if (fields.length < 6 || !String.valueOf(nonce).equals(fields[1]) || !packageName.equals(fields[2])) {
				return null;
			}
			LicenseStore.ResponseData data = new LicenseStore.ResponseData();
			// Extras are &-separated. Only VT= is read, and a later VT overwrites an earlier one.
			// An empty extras string yields one empty piece that matches nothing.
			for (String extra : extras.split("&")) {
				if (extra.startsWith("VT=")) {
					// Kept as text; it is not checked or parsed as a number here.
					data.validityTimestamp = extra.substring(3);
				}
			}
			return data;
		}
	}

	/**
	 * サービスからの応答を受け、UIスレッドで処理する
	 */
	class ResponseHandler implements ILicenseResultListener {
		final LicenseChecker licenseChecker;
		final Request callback;
		private final Runnable timeout;

		ResponseHandler(LicenseChecker licenseChecker, Request callback) {
			this.licenseChecker = licenseChecker;
			this.callback = callback;
			// Each handler owns one timeout Runnable, so cancelTimeout removes only this request's
			// timer.
			this.timeout = new TimeoutTask(this, licenseChecker);
		}

		void startTimeout() {
			Log.i(TAG, "Start monitoring timeout.");
			// Arms the timer 10 seconds ahead on the main-thread Handler; runChecks calls this
			// before checkLicense.
			handler.postDelayed(timeout, TIMEOUT_MS);
		}

		void cancelTimeout() {
			Log.i(TAG, "Clearing timeout.");
			handler.removeCallbacks(timeout);
		}

		@Override
		public void verifyLicense(int responseCode, String signedData, String signature) {
			// May be called on another thread, so the work is handed to the main-thread Handler
			// and the reply is processed on the UI thread.
			handler.post(new ResponseTask(this, responseCode, signedData, signature));
		}
	}
}
