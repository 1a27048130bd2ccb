/*
 * Contract for the component that holds OAuth client credentials and the token, and sends HTTP and
 * RPC requests on behalf of platform clients. Request methods return void and report their results
 * through a MelvozaOAuthRequestListener, with an optional converter that turns the response text
 * into the listener's type. MelvozaSPLogClient calls setOAuthClientInfo and then a
 * WithoutAuthority GET variant.
 */
package jp.melvoza.amebasp.common.oauth;

import java.io.InputStream;
import java.util.Map;

public interface MelvozaOAuthManager {

	/**
	 * アメーバOAuthマネージャがオンラインかどうかを返します。
	 */
	boolean isOnline();

	/**
	 * MelvozaSPLogClient calls this immediately before each request, so the credentials and scope
	 * are chosen per call.
	 */
	void setOAuthClientInfo(String clientId, String clientSecret, String scope);

	/**
	 * コードを使用して、OAuth2のアクセストークンを設定します。
	 */
	void setOAuthTokenByCode(String code);

	/**
	 * OAuth2のアクセストークンを返却します。
	 * @return
	 */
	MelvozaOAuthToken getOAuthToken();

	/**
	 * OAuth2のアクセストークン削除
	 */
	void deleteOAuthToken();

	/**
	 * OAuth2のアクセストークンが有効かどうかを返します。
	 * @return
	 */
	boolean isAvailableOAuthToken();

	String getScope();

	String getTerminalId();

	/**
	 * MelvozaSPLogClient sends this value as the id parameter of the activity log.
	 */
	String getLoginUserMelvozaId();

	String getOAuthAuthorizeURL();

	String getClientId();

	String getApplicationVersionName();

	String getClientSecret();

	/**
	 * Takes its request ID as a long, the same type that MelvozaOAuthRequestInfoHolder.regist
	 * returns.
	 */
	void showOAuthAuthorizeDisplay(long requestId);

	/**
	 * リクエスト時のコネクションタイムアウト
	 * @return
	 */
	int getConnectionTimeout();

	/**
	 * リクエスト時のソケットタイムアウト
	 * @return
	 */
	int getSocketTimeout();

	/**
	 * リクエスト時のコネクションタイムアウトを設定
	 * @param timeout
	 */
	void setConnectionTimeout(int timeout);

	/**
	 * リクエスト時のソケットタイムアウトを設定
	 * @param timeout
	 */
	void setSocketTimeout(int timeout);

	<T> T createRPCProxy(Class<T> serviceInterface, String serviceURL, boolean showProgress, MelvozaOAuthRequestListener listener) throws IllegalArgumentException;

	<T> T createRPCProxyWithoutAuthority(Class<T> serviceInterface, String serviceURL, MelvozaOAuthRequestListener listener) throws IllegalArgumentException;

	/**
	 * The varargs params are arguments for the remote method named by methodName; only the variant
	 * with authority takes a showProgress flag.
	 */
	void sendRPCRequest(String url, String methodName, boolean showProgress, MelvozaOAuthRequestListener listener, Object... params);

	void sendRPCRequestWithoutAuthority(String url, String methodName, MelvozaOAuthRequestListener listener, Object... params);


	/**
	 * Reports completion through a Void listener, in the same way login does.
	 */
	void logout(MelvozaOAuthRequestListener<Void> listener);

	/**
	 * 初回ログイン用Activity表示
	 * @param listener
	 */
	void login(MelvozaOAuthRequestListener<Void> listener);

	/**
	 * Takes a prebuilt MelvozaOAuthRequestInfo bundling the manager, URL, numeric HTTP method,
	 * parameters, files, RPC input, listener and converter. MelvozaOAuthOfflineManager registers
	 * this same type for retry.
	 */
	void sendRequest(MelvozaOAuthRequestInfo requestInfo);

	/**
	 * The listener and converter are raw types, so the caller must make the converter's output
	 * match the listener's type; MelvozaSPLogClient passes a null converter.
	 */
	void sendGetRequest(String url, Map<String, String> parameterMap, MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter converter);

	void sendDeleteRequest(String url, Map<String, String> parameterMap, MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter converter);
	/**
	 * MelvozaOAuthOfflineManager takes request info and this manager type for replaying requests
	 * that failed offline; the WithOfflineRetry methods are the ones named for that.
	 */
	void sendGetRequestWithOfflineRetry(String url, Map<String, String> parameterMap, MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter converter);

	void sendGetRequestWithoutAuthority(String url, Map<String, String> parameterMap, MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter converter);

	void sendPostRequest(String url, Map<String, String> parameterMap, MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter converter);

	void sendPostRequestWithOfflineRetry(String url, Map<String, String> parameterMap, MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter converter);

	void sendPostRequestWithoutAuthority(String url, Map<String, String> parameterMap, MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter converter);

	void sendPutRequest(String url, Map<String, String> parameterMap, MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter converter);

	/**
	 * This is the same PUT with the body given as a byte array, while the next method takes it as
	 * an InputStream.
	 */
	void sendPutRequestByByteArray(String url, Map<String, String> parameterMap, byte[] body, MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter converter);

	void sendPutRequestByInputStream(String url, Map<String, String> parameterMap, InputStream body, MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter converter);

	/**
	 * File parts are keyed by parameter name. The longer overload below adds fileName, mimeType
	 * and encode, which this one omits.
	 */
	void sendMultipartRequestByByteArray(String url, Map<String, String> parameterMap, Map<String, byte[]> fileParameterMap, MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter converter);

	void sendMultipartRequestByByteArray(String url, Map<String, String> parameterMap, Map<String, byte[]> fileParameterMap, String fileName, String mimeType, String encode,
			MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter converter);

	/**
	 * This mirrors the byte-array multipart pair, but the file contents are supplied as
	 * InputStreams.
	 */
	void sendMultipartRequestByInputStream(String url, Map<String, String> parameterMap, Map<String, InputStream> fileParameterMap, MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter converter);

	void sendMultipartRequestByInputStream(String url, Map<String, String> parameterMap, Map<String, InputStream> fileParameterMap, String fileName, String mimeType, String encode,
			MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter converter);

	/**
	 * 成功時のレスポンスをリスナーに返す
	 * @param listener
	 * @param result
	 */
	void callListenerOnSuccess(MelvozaOAuthRequestListener listener, Object result);

	/**
	 * 失敗時のレスポンスをリスナーに返す
	 * @param listener
	 * @param e
	 */
	void callListenerOnFailure(MelvozaOAuthRequestListener listener, Throwable e);

}
