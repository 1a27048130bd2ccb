/*
 * Runs the same license check as CheckLicenseActivity, but is built on MelvozaOAuthClientActivity
 * and also receives OAuth request results. Authentication responses are posted to the handler as
 * MelvozaResponseRunnable. onSuccess and onFailure results become MelvozaSuccessRunnable or
 * MelvozaFailureRunnable; they run on the UI thread at once while the resumed flag is set, and
 * otherwise wait in pendingTask until onResume. Only one pending task is kept, so a later result
 * replaces an earlier one that has not run. The progress dialog is skipped when the configured
 * auth type is "Melvoza".
 */
package jp.ne.calmebex.android.market.licensing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import java.security.SecureRandom;
import java.util.ArrayList;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthClientActivity;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.ne.calmebex.android.market.licensing.auth.AdapterPreference;
import jp.ne.calmebex.android.market.licensing.auth.AuthenticationLibraryAdapter;
import jp.ne.calmebex.android.market.licensing.auth.AuthenticationLibraryAdapterFactory;
import jp.ne.calmebex.android.market.licensing.auth.AuthenticationRequest;
import jp.ne.calmebex.android.market.licensing.auth.AuthenticationResponse;
import jp.ne.calmebex.android.market.licensing.auth.OnAuthenticationListener;
import jp.ne.calmebex.android.market.licensing.auth.error.LicenseErrorHandler;
import jp.ne.calmebex.android.market.licensing.auth.messages.MessageSourceFactory;
import jp.ne.calmebex.android.market.licensing.util.DialogUtil;
import jp.ne.calmebex.android.market.licensing.util.HashUtil;
import jp.ne.calmebex.android.market.licensing.util.LogUtil;

public abstract class MelvozaCheckLicenseActivity extends MelvozaOAuthClientActivity implements MelvozaOAuthRequestListener, OnAuthenticationListener {

	private static final String TAG = MelvozaCheckLicenseActivity.class.getSimpleName();

	private static final String EXTRA_HASH = "jp.ne.calmebex.android.market.license.hash";
	private static final String EXTRA_ACTION = "jp.ne.calmebex.android.market.license.action";
	private static final String EXTRA_CATEGORY = "jp.ne.calmebex.android.market.license.category";

	/** ロック画面用のダイアログ */
    private ProgressDialog progressDialog = null;

    /**
     * Package-private so the response, success and failure runnables can pass it to
     * LicenseErrorHandler.
     */
    AdapterPreference adapterPreference = null;

    private AuthenticationLibraryAdapter authAdapter = null;

    private Handler handler;

    private Intent intent = null;

    /** Activityがresumeしているか。 */
    private boolean resumed = false;

    /** 保留となっているタスク。 */
    private Runnable pendingTask = null;

    /**
     * アカウント選択、認証の間ロック画面として待機画面を表示する.
     * タイムアウトは20秒.
     */
    private void showProgressDialog() {
    	// For the "Melvoza" auth type no dialog is built, and progressDialog keeps its null value.
    	if (!"Melvoza".equals(adapterPreference.getAuthType())) {
	        progressDialog = new ProgressDialog(this);
	        progressDialog.setTitle(MessageSourceFactory.getSource(adapterPreference).getLicenseCheckTitle());
	        progressDialog.setMessage(MessageSourceFactory.getSource(adapterPreference).getCheckingMessage());
	        progressDialog.setIndeterminate(true);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setCancelable(false);
	        progressDialog.setOnCancelListener(new MelvozaFinishOnCancelListener(this));
	        progressDialog.show();
	        // Schedules the 20000 ms timeout dismissal through DialogUtil.
	        DialogUtil.dismissDelayed(progressDialog, 20000L);
    	}
    }

    /**
     * ロック画面を外す.
     */
    final void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * スタートアップAPKのActivityを起動する.
     */
    final void launchStartupActivity() {
    	// Makes the copied intent explicit for the configured startup class while keeping its
    	// copied extras.
    	intent.setClass(this, adapterPreference.getStartupActivityClass());
    	String hash = generateHash();
    	// Stored before startActivity so the started activity can confirm the extra through
    	// HashValidator.isValid.
    	HashValidator.expectedHash = hash;
    	intent.putExtra(EXTRA_HASH, hash);
        startActivity(intent);
    	finish();
    }

    private String generateHash() {
    	// 推測されにくい乱数からハッシュ値を生成する
    	byte[] seed = new byte[16];
    	new SecureRandom().nextBytes(seed);
    	String hash = HashUtil.createHash(seed);
    	return hash;
    }

	@Override
	public void onAuthenticationResponse(AuthenticationResponse response) {
		// Runs the response handling on the handler's thread, where onCreate built the dialog.
		handler.post(new MelvozaResponseRunnable(this, response));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("lisence", "version:"+Version.getVersion());


        // Must run before any content is added to the window, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // -- 認証のために必要なインテント情報をコピー.
    	Intent intent = getIntent();
    	this.intent = new Intent();
    	this.intent.putExtra(EXTRA_ACTION, intent.getAction());
    	// getCategories returns null when there are none, so the extra is only added when
    	// categories exist.
    	if (intent.getCategories() != null) {
    		this.intent.putExtra(EXTRA_CATEGORY, new ArrayList<String>(intent.getCategories()));
    	}
    	this.intent.setData(intent.getData());
    	this.intent.setType(intent.getType());
    	this.intent.putExtras(intent);

        try {
        	// The settings are read first because the dialog, the adapter choice and the request
        	// all depend on them.
        	adapterPreference = AdapterPreference.newInstanceForManifestMetaData(this);
			handler = new Handler();
	        showProgressDialog();
			authAdapter = AuthenticationLibraryAdapterFactory.create(adapterPreference.getAuthType());
	        AuthenticationRequest request = new AuthenticationRequest(this, adapterPreference);
	        authAdapter.auth(request, this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			// A missing class is shown to the user through LicenseErrorHandler instead of crashing
			// the activity.
			LicenseErrorHandler.handleError(this, adapterPreference, LicenseErrorHandler.ErrorCode.CODE_ERROR_CLASS_NOT_FOUND);
		} catch (AdapterPreference.Builder.BuilderException e) {
			// Bad settings are rethrown unchecked, so creation of the activity fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null when onCreate failed before the factory returned, so nothing needs releasing.
		if (authAdapter != null) {
			LogUtil.debug(TAG, "onDestory");
			authAdapter.onDestory();
		}
	}

	@Override
	public void onFailure(Throwable e) {
		e.printStackTrace();
		Runnable task = new MelvozaFailureRunnable(this);
		// runOnUiThread runs the task at once when called on the UI thread and posts it otherwise.
		if (resumed) {
			Log.d(TAG, "onFailure runOnUiThread now.");
			runOnUiThread(task);
		} else {
			Log.d(TAG, "onFailure reserve task..");
			// Replaces any earlier task that has not run; onResume runs it later.
			pendingTask = task;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is set before the pending task runs, so results that arrive from now on run
		// directly.
		resumed = true;

		if (pendingTask != null) {
			// Runs on the UI thread because onResume does; it is cleared afterwards so it runs
			// only once.
			pendingTask.run();
			pendingTask = null;
		}
	}

	/**
	 * The flag is cleared in onStop rather than onPause, so results arriving while the activity is
	 * paused but not stopped still run at once.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// stop中に届いた結果はresumeまで保留する
		resumed = false;
	}

	@Override
	public void onSuccess(Object result) {
		// The result is passed on unchecked; MelvozaSuccessRunnable casts it to Boolean.
		Runnable task = new MelvozaSuccessRunnable(this, result);
		if (resumed) {
			Log.d(TAG, "onSuccess runOnUiThread now.");
			runOnUiThread(task);
		} else {
			Log.d(TAG, "onSuccess reserve task..");
			pendingTask = task;
		}
	}

}
