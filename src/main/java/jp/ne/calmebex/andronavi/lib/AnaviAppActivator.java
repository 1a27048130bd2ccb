package jp.ne.calmebex.andronavi.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import jp.ne.calmebex.andronavi.lib.auth.CertificateVerifier;
import jp.ne.calmebex.andronavi.lib.auth.InvalidCertificateException;
import jp.ne.calmebex.andronavi.lib.util.AnaviLogger;
import jp.ne.calmebex.andronavi.lib.util.LocaleUtil;
import jp.ne.calmebex.andronavi.lib.util.NetworkUnavailableException;
import jp.ne.calmebex.andronavi.lib.util.SystemErrorException;

/**
 * アプリ起動機能を実現するAnaviAppActivator.
 * <p>
 * 使用する側はこのクラスの{@link #activation(Context, AnaviAppActivationListener)}メソッド
 * を呼び出す。<br> andronaviアプリが利用できない場合は、
 * 確認アラートを表示して、ユーザにインストールページを開くか否かの指定をする。
 * 処理結果はリスナを通じて通知される。
 * </p>
 */
public class AnaviAppActivator extends Activity
        implements DialogInterface.OnDismissListener {

	/**
	 * The download URL is this prefix followed by LocaleUtil.getLocale().
	 */
	private static final String DOWNLOAD_URL_PREFIX = "http://appmarket.example/app/download?locale=";

	private static final boolean DEBUG = false;

	/**
	 * ライブラリのバージョン
	 */
	private static final String LIB_VERSION = "2.0";

    /**
     * Each request to andronavi is an implicit intent with this data URI. If no installed app
     * handles it, startActivityForResult throws, and the catch blocks show the install prompt.
     */
    private static final String SCHEME_URI = "anavi://";
	/**
	 * Key on the intent built by activation(); onCreate refuses any intent whose value is not
	 * REQUEST_TYPE_ACTIVATE.
	 */
	private static final String EXTRA_REQUEST_TYPE = "request_type";

	/* 通常の呼び出し種別 */
	private static final int REQUEST_TYPE_ACTIVATE = 1;

	/* Dialog表示ID */
	private static final int DIALOG_INSTALL_PROMPT = 0;
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_SYSTEM_ERROR = 1;
	private static final int DIALOG_WIFI_ERROR = 2;
	private static final int DIALOG_AUTH_ERROR = 3;

	/* Dialogのタイトル */
	private static final String DIALOG_TITLE = "Error";

	private static final AnaviLogger LOGGER = new AnaviLogger("AnaviAppActovator");

	/* アプリが起動したことの通知を行回リスナ */
	private static AnaviAppActivationListener listener = null;

	/* インストールを表すメッセージ 0:日本語、1:英語 */
	private String activationMessages[] = {
			"本アプリをご利用いただくには最新のandronaviアプリが必要です。"
				+ "andronaviアプリのインストールをお願いいたします。",
			"The latest version of andronavi app is required."
				+ " Please install andronavi app."
		};

	/** システムエラーを表すメッセージ. 0:日本語、1:英語 */
	private String systemErrorMessages[] = {
			"システムエラーが発生しました。",
			"A system error has occurred." };

	/** 認証エラーを表すメッセージ. 0:日本語、1:英語 */
	private String authErrorMessages[] = {
			"システムエラーが発生しました。",
			"A system error has occurred." };

	/** Wi-Fi OFF を表すメッセージ. 0:日本語、1:英語 */
	private String wifiMessages[] = {
			"このアプリを利用するには、Wi-FiをONにしてください。",
			"Please turn on Wi-Fi to launch the app." };

	/* Diolagのポジティブラベル */
	private String positiveLabels[] = { "インストール", "Install" };

	/* Dialog のネガティブラベル */
	private String negativeLabels[] = { "キャンセル", "Cancel" };

	/** パッケージ名 */
	private String packageName = null;

	/**
	 * Created in the certificate step and reused in the response step, so the response step
	 * depends on the certificate step having run first in this same instance.
	 */
	private CertificateVerifier authHelper = null;

	/**
	 * 終了処理が行われた場合にtrueとなる.
	 */
	private boolean finished = false;

	private void requestCertificate() {
		// 証明書要求
		Intent certIntent = new Intent();
		certIntent.setData(Uri.parse(SCHEME_URI));
		certIntent.putExtra(AnaviConstants.EXTRA_REQ_TYPE, AnaviConstants.REQ_TYPE_CERTIFICATE);
		certIntent.putExtra(AnaviConstants.EXTRA_LIB_VERSION, LIB_VERSION);

		try {
			startActivityForResult(certIntent, AnaviConstants.REQUEST_CODE_CERTIFICATE);
		} catch (Exception e) {
			showDialog(DIALOG_INSTALL_PROMPT);
		}
	}

	private void finishWithResult(int resultCode) {
		finishActivator2(resultCode);

	}

	/**
	 * Same logic as the REQUEST_CODE_CERTIFICATE branch of onActivityResult. A missing certificate
	 * or an InvalidCertificateException gives the system error dialog, a failed verification gives
	 * the install prompt, and success sends the verifier's random number with REQ_TYPE_AUTH.
	 */
	private void handleCertificate(Intent data) {
		final String certificate = data.getStringExtra(AnaviConstants.EXTRA_CERTIFICATE);
		if (certificate == null) {
			showDialog(DIALOG_SYSTEM_ERROR);
		} else {
			/* 乱数の取得 */
			authHelper = new CertificateVerifier();

			try {
				if (authHelper.verifyCertificate(certificate)) {
					final String randomNumber = authHelper.getRandomNumber();

					// 乱数をAndronaviへ送る
					final Intent recclientIntent = new Intent();
					recclientIntent.setData(Uri.parse(SCHEME_URI));
					recclientIntent.putExtra(AnaviConstants.EXTRA_RANDOM_NUMBER, randomNumber);
					recclientIntent.putExtra(AnaviConstants.EXTRA_REQ_TYPE, AnaviConstants.REQ_TYPE_AUTH);
					recclientIntent.putExtra(AnaviConstants.EXTRA_LIB_VERSION, LIB_VERSION);

					try {
						startActivityForResult(recclientIntent, AnaviConstants.REQUEST_CODE_AUTH);
					} catch (Exception e) {
						showDialog(DIALOG_INSTALL_PROMPT);
					}
				} else {
					showDialog(DIALOG_INSTALL_PROMPT);
				}
			} catch (InvalidCertificateException e) {
				showDialog(DIALOG_SYSTEM_ERROR);
			}
		}
	}

	/**
	 * languageCode indexes the message arrays, with 0 for Japanese and 1 for English, so it must
	 * be 0 or 1. The OK button only closes the dialog, and the dismiss listener then reports
	 * failure.
	 */
	private Dialog createErrorDialog(int languageCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(DIALOG_TITLE);
		builder.setMessage(systemErrorMessages[languageCode]);
		builder.setPositiveButton("OK", new OkClickListener(this));

		return builder.create();
	}

	/**
	 * Called from InstallClickListener; uses ACTION_VIEW so whichever app handles the URL opens
	 * it.
	 */
	void openDownloadPage() {
		//ダウンロードページに飛ぶ
		Uri uri = Uri.parse(DOWNLOAD_URL_PREFIX + LocaleUtil.getLocale());
		if (DEBUG) LOGGER.d("uri = " + uri);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Same logic as the REQUEST_CODE_AUTH branch of onActivityResult: it looks up the terminal id,
	 * checks the response with the verifier from the certificate step, and sends REQ_TYPE_FINISH
	 * with the built auth request value.
	 */
	private void handleResponseData(Intent data) {
		final String authResultXml = data.getStringExtra(AnaviConstants.EXTRA_RESPONSE_DATA);
		if (authResultXml == null) {
			showDialog(DIALOG_SYSTEM_ERROR);
		} else {
			String tid = null;

			try {
				tid = LocaleUtil.getTerminalId(this);

				if (DEBUG) LOGGER.d("tid="+tid);

			} catch (NetworkUnavailableException e) {
				showDialog(DIALOG_WIFI_ERROR);
				return;
			} catch (SystemErrorException e) {
				showDialog(DIALOG_AUTH_ERROR);
				return;
			}

			try {
				if (authHelper.verifyResponse(authResultXml)) {

					//ここできたルートは正常パターン.
					//認証問題ないので抜かさせる
					final String authRequestVal = authHelper
							.createAuthRequestValue(tid, packageName);

					// アプリ起動要求
					final Intent finishIntent = new Intent();
					finishIntent.putExtra(AnaviConstants.EXTRA_PACKAGE_NAME, packageName);
					finishIntent.putExtra(AnaviConstants.EXTRA_AUTH_REQUEST_VAL, authRequestVal);
					finishIntent.putExtra(AnaviConstants.EXTRA_REQ_TYPE, AnaviConstants.REQ_TYPE_FINISH);
					finishIntent.putExtra(AnaviConstants.EXTRA_LIB_VERSION, LIB_VERSION);
					finishIntent.setData(Uri.parse(SCHEME_URI));

					try {
						startActivityForResult(finishIntent,
								AnaviConstants.REQUEST_CODE_FINISH);
					} catch (Exception e) {
						showDialog(DIALOG_INSTALL_PROMPT);
					}
				} else {
					showDialog(DIALOG_INSTALL_PROMPT);
				}
			} catch (InvalidCertificateException e) {
				showDialog(DIALOG_SYSTEM_ERROR);
			}
		}
	}

	/**
	 * Install prompt with localized labels: Install opens the download page, Cancel does nothing
	 * itself, and both close the dialog, which reports RESULT_NG through onDismiss.
	 */
	private Dialog createInstallDialog(int languageCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(DIALOG_TITLE);
		builder.setMessage(activationMessages[languageCode]);
		builder.setPositiveButton(positiveLabels[languageCode], new InstallClickListener(this));
		builder.setNegativeButton(negativeLabels[languageCode], new CancelClickListener(this));

		return builder.create();
	}

	/**
	 * アクテベーターの終了処理をする。<br>
	 *
	 * @param resultCode
	 *            結果コード
	 */
	private void finishActivator2(int resultCode) {
		if (DEBUG) LOGGER.d("finishActivator() result:" + resultCode);
		// Codes other than RESULT_OK are collapsed to RESULT_NG. For example, the raw result 1
		// from the finish step passes through as RESULT_OK (1), while a value of 3 would be
		// reported as 2.
		switch (resultCode) {
		case AnaviAppActivationListener.RESULT_OK:
			break;
		default:
			// 上記以外はすべてエラーコードとする
			resultCode = AnaviAppActivationListener.RESULT_NG;
			break;
		}

		//activationで設定されたリスナに通知
		if (DEBUG) LOGGER.d("listener = " + listener);
		if(listener!=null) {
			listener.onActivationResult(resultCode);
		}

		// Marks the result as reported, so onDestroy skips its fallback RESULT_NG.
		finished = true;
		finish();
	}

	/**
	 * Entry point for callers. It rejects null arguments, stores the listener in the static field,
	 * and launches this class as a new Activity with the caller's package name in the intent.
	 */
	public void activation(Context context, AnaviAppActivationListener listener) {
		if(context==null) {
			throw new NullPointerException("req is null.");
		}
		if(listener==null) {
			throw new NullPointerException("listener is null.");
		}

		// listener is static, so the separate Activity instance started below can see it; a later
		// activation replaces it for any run still in progress.
		this.listener = listener;

		packageName = context.getPackageName();
		if (DEBUG) LOGGER.d("packageName = "+packageName);

		Intent intent = new Intent(context, AnaviAppActivator.class);
		intent.putExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_ACTIVATE);
		intent.putExtra(AnaviConstants.EXTRA_PACKAGE_NAME, packageName);
		context.startActivity(intent);
	}

	/**
	 * Dispatches first on the result code from andronavi, then on the request code. 0
	 * (Activity.RESULT_CANCELED) gives the install prompt, 1 continues the step named by req, 2
	 * reports RESULT_NG, 3 restarts from the certificate request, and any other value gives the
	 * system error dialog.
	 */
	@Override
	protected void onActivityResult(int req, int ret, Intent data) {
		if (DEBUG) LOGGER.d("req=" + req + " ret=" + ret);
		switch (ret) {
		case 0:
			showDialog(DIALOG_INSTALL_PROMPT);
			break;
		case 1:
			if (req == AnaviConstants.REQUEST_CODE_CERTIFICATE) {

				// A reply with no library version extra is handled like a missing app: the install
				// prompt.
				if (!data.hasExtra(AnaviConstants.EXTRA_LIB_VERSION)) {
					showDialog(DIALOG_INSTALL_PROMPT);
					break;
				}

				if (DEBUG) LOGGER.d("req = REQUEST_CERTIFICATE ver "
							+ data.getStringExtra(AnaviConstants.EXTRA_LIB_VERSION));

				final String certificate = data.getStringExtra(AnaviConstants.EXTRA_CERTIFICATE);
				if (certificate == null) {
					showDialog(DIALOG_SYSTEM_ERROR);
				} else {
					/* 乱数の取得 */
					authHelper = new CertificateVerifier();

					try {
						// Verification returning false gives the install prompt, while an
						// InvalidCertificateException gives the system error dialog.
						if (authHelper.verifyCertificate(certificate)) {
							final String randomNumber = authHelper.getRandomNumber();

							// 乱数をAndronaviへ送る
							final Intent recclientIntent = new Intent();
							recclientIntent.setData(Uri.parse(SCHEME_URI));
							recclientIntent.putExtra(AnaviConstants.EXTRA_RANDOM_NUMBER, randomNumber);
							recclientIntent.putExtra(AnaviConstants.EXTRA_REQ_TYPE, AnaviConstants.REQ_TYPE_AUTH);
							recclientIntent.putExtra(AnaviConstants.EXTRA_LIB_VERSION, LIB_VERSION);

							try {
								startActivityForResult(recclientIntent,	AnaviConstants.REQUEST_CODE_AUTH);
							} catch (Exception e) {
								showDialog(DIALOG_INSTALL_PROMPT);
							}

						} else {
							showDialog(DIALOG_INSTALL_PROMPT);
						}
					} catch (InvalidCertificateException e) {
						showDialog(DIALOG_SYSTEM_ERROR);
					}
				}
			} else if (req == AnaviConstants.REQUEST_CODE_AUTH) {
				final String authResultXml = data.getStringExtra(AnaviConstants.EXTRA_RESPONSE_DATA);
				if (authResultXml == null) {
					showDialog(DIALOG_SYSTEM_ERROR);
				} else {
					String tid = null;

					try {
						// A failed terminal id lookup ends the step here:
						// NetworkUnavailableException shows the Wi-Fi dialog, and
						// SystemErrorException shows the auth error dialog.
						tid = LocaleUtil.getTerminalId(this);

						if (DEBUG) LOGGER.d("tid="+tid);

					} catch (NetworkUnavailableException e) {
						showDialog(DIALOG_WIFI_ERROR);
						return;
					} catch (SystemErrorException e) {
						showDialog(DIALOG_AUTH_ERROR);
						return;
					}

					try {
						// Uses the authHelper created in the certificate step of this instance.
						if (authHelper.verifyResponse(authResultXml)) {
							// The auth request value combines the terminal id with the package
							// name read in onCreate.
							final String authRequestVal = authHelper.createAuthRequestValue(tid, packageName);

							// アプリ起動要求
							final Intent finishIntent = new Intent();
							finishIntent.putExtra(AnaviConstants.EXTRA_PACKAGE_NAME, packageName);
							finishIntent.putExtra(AnaviConstants.EXTRA_AUTH_REQUEST_VAL, authRequestVal);
							finishIntent.putExtra(AnaviConstants.EXTRA_REQ_TYPE, AnaviConstants.REQ_TYPE_FINISH);
							finishIntent.putExtra(AnaviConstants.EXTRA_LIB_VERSION, LIB_VERSION);
							finishIntent.setData(Uri.parse(SCHEME_URI));

							try {
								startActivityForResult(finishIntent, AnaviConstants.REQUEST_CODE_FINISH);
							} catch (Exception e) {
								showDialog(DIALOG_INSTALL_PROMPT);
							}
						} else {
							showDialog(DIALOG_INSTALL_PROMPT);
						}
					} catch (InvalidCertificateException e) {
						showDialog(DIALOG_SYSTEM_ERROR);
					}
				}
			} else if (req == AnaviConstants.REQUEST_CODE_FINISH) {
				// ret is 1 here, which equals RESULT_OK, so the listener is told the run
				// succeeded.
				finishActivator2(ret);
			} else {
				showDialog(DIALOG_SYSTEM_ERROR);
			}
			break;
		case 2:
			//リスナにRESULT_NGを通知
			finishActivator2(AnaviAppActivationListener.RESULT_NG);
			break;
		case 3:
			// Result code 3 restarts the handshake from the certificate request.
			requestCertificate();
			break;
		default:
			showDialog(DIALOG_SYSTEM_ERROR);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_Light);

		// インテント未取得.
		Intent intent = getIntent();
		if (intent == null) {
			showDialog(DIALOG_SYSTEM_ERROR);
			return;
		}

		// An intent not built by activation() has no request type, so it reads as the default 0
		// and is refused with the system error dialog.
		int requestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, 0);
		if (requestType != REQUEST_TYPE_ACTIVATE){
			showDialog(DIALOG_SYSTEM_ERROR);
			return;
		}

		// The package name is read back from the intent because this is a new instance; the field
		// set in activation() belongs to the caller's instance.
		packageName = intent.getStringExtra(AnaviConstants.EXTRA_PACKAGE_NAME);
		requestCertificate();
	}

	/**
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (DEBUG) LOGGER.d("onCreateDialog() id:" + id);

		Dialog dialog = new Dialog(this);

		// Selects 0 or 1 for the message arrays used by every dialog below.
		int lang = LocaleUtil.getLanguageIndex();

		switch (id) {
		case DIALOG_INSTALL_PROMPT:
			dialog = createInstallDialog(lang);
			break;
		case DIALOG_SYSTEM_ERROR:
			dialog = createErrorDialog(lang);
			break;
		// The OK button has no listener, so it only closes the dialog, and onDismiss reports
		// RESULT_NG.
		case DIALOG_WIFI_ERROR:
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(DIALOG_TITLE)
				.setMessage(wifiMessages[lang])
				.setPositiveButton("OK", null)
				.create();
			break;
		case DIALOG_AUTH_ERROR:
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(DIALOG_TITLE)
				.setMessage(authErrorMessages[lang])
				.setPositiveButton("OK", null)
				.create();
			break;
		default:
			dialog = createErrorDialog(lang);
			break;
		}

		// Every dialog reports through onDismiss, so closing any of them, by a button or by the
		// back key, ends the run with RESULT_NG.
		dialog.setOnDismissListener(this);

		return dialog;
	}

	/**
	 * 本クラス破棄.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		if (DEBUG) LOGGER.d("isFinish() = " + finished);

		//終了処理を経ずに破棄される場合はRESULT_NGを通知する
		if(finished==false) {
			// If the Activity is destroyed without a result having been reported, the listener
			// still receives RESULT_NG.
			finishActivator2(AnaviAppActivationListener.RESULT_NG);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Reached when any dialog closes, including the install prompt after Install opened the
		// download page.
		finishActivator2(AnaviAppActivationListener.RESULT_NG);
	}
}
