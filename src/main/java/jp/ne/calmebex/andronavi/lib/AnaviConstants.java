/*
 * Request codes, intent extra keys and request-type values shared between AnaviAppActivator and
 * the andronavi app. The REQUEST_CODE values tell onActivityResult which step a reply belongs to,
 * and the REQ_TYPE values, sent under EXTRA_REQ_TYPE, tell andronavi which step is being
 * requested.
 */
package jp.ne.calmebex.andronavi.lib;

public interface AnaviConstants {

	/**
	 * 証明書要求のリクエストコード
	 */
	int REQUEST_CODE_CERTIFICATE = 1;

	/**
	 * 認証要求のリクエストコード
	 */
	int REQUEST_CODE_AUTH = 2;

	/**
	 * アプリ起動要求のリクエストコード
	 */
	int REQUEST_CODE_FINISH = 3;


	// 呼び出し時 受け取る項目////////////////////////////////////////////////////////////////////////
	/**
	 * Activatorからの呼び出し種別
	 */
	String EXTRA_REQ_TYPE = "REQ_TYPE";

	// 証明書を共有
	String EXTRA_CERTIFICATE = "certificate";

	// 呼び出し共有 ここまで//////////////////////////////////////////////////////////////////////////
	// Andronavi へ返却////////////////////////////////////////////////////////////////////////////////
	/**
	 * Andronaviへ送る乱数
	 */
	String EXTRA_RANDOM_NUMBER = "randomNumber";

	/**
	 * 認証結果を受け取る。
	 */
	String EXTRA_RESPONSE_DATA = "responseData";

	/**
	 * 起動するアプリのパッケージ名
	 */
	String EXTRA_PACKAGE_NAME = "packageName";

	/**
	 * 認証要求値
	 */
	String EXTRA_AUTH_REQUEST_VAL = "authRequestVal";
	/**
	 * Sent with every request; a certificate reply without it makes the activator show the install
	 * prompt.
	 */
	String EXTRA_LIB_VERSION = "lib_version";
	// Andronavi へ送信 ここまで//////////////////////////////////////////////////////////////////////////////////////


	/**
	 * エクストラで使用する型情報
	 */
	int REQ_TYPE_CERTIFICATE = 1;
	int REQ_TYPE_AUTH = 2;
	int REQ_TYPE_FINISH = 3;
}
