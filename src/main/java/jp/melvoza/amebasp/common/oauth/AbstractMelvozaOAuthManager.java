/*
 * Sends OAuth2-authorized and unauthorized HTTP requests and turns their responses into listener
 * callbacks. Each public send method builds a MelvozaOAuthRequestInfo. The authorized path goes
 * through checkOAuthAndSendRequest, which checks that the device is online and that the token is
 * valid before sendRequest starts a worker thread. The unauthorized path starts its thread
 * directly. On that thread, sendRequestInternal first drains queued offline requests, then builds
 * a GET, POST, PUT, DELETE, multipart or JSON-RPC request, runs it, and on a 401 refreshes the
 * token and retries once or falls back to the authorization display. Token exchanges go through
 * sendOAuthTokenGetRequest, and subclasses persist the result through setOAuthToken. The volatile
 * isOfflineRetrying flag keeps offline retries from overlapping.
 */
package jp.melvoza.amebasp.common.oauth;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;

import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.exception.OfflineServerCallException;
import jp.melvoza.amebasp.common.exception.ServerCallException;
import jp.melvoza.amebasp.common.exception.UnauthorizedException;
import jp.melvoza.amebasp.common.oauth.rpc.JsonRPCSerializer;
import jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto;
import jp.melvoza.amebasp.common.oauth.rpc.RPCProxyInvocationHandler;
import jp.melvoza.amebasp.common.oauth.rpc.RPCSerializer;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.platform.user.MelvozaPlatformUserClient;
import jp.melvoza.amebasp.common.platform.user.ProfileDto;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MelvozaSPのOAuth2関連の操作やWEBAPIリクエストのHTTP通信及びレスポンスのデータ変換のためのクラスです。<br>
 * <br>
 * 本クラスはAmebaOAuthManagerインターフェースの抽象的な実装を提供します。<br>
 * OAuthトークン情報の永続化処理およびオフライン管理ロジックを実装する実体クラスは、本クラスを継承し固有の実装を行う必要があります。
 *
 */
public abstract class AbstractMelvozaOAuthManager implements
		MelvozaOAuthManager {

    /** ロガー */
    private static final Log log = LogFactory.getLog(AbstractMelvozaOAuthManager.class);

	/** HTTPメソッド識別子:GET */
	private static final int HTTP_METHOD_GET = 1;
	/** HTTPメソッド識別子:POST */
	private static final int HTTP_METHOD_POST = 2;
	/** HTTPメソッド識別子:PUT */
	private static final int HTTP_METHOD_PUT = 3;
	/** HTTPメソッド識別子:DELETE */
	private static final int HTTP_METHOD_DELETE = 4;

	/** マルチパートリクエストの送信データパラメータに対する「name」の指定として必ず使用するキー文字列 */
	private static final String KEY_FILEPART_NAME = "FILEPART_NAME";
	/** マルチパートリクエストの送信データパラメータに対する「Content-Type」の指定として必ず使用するキー文字列 */
	private static final String KEY_FILEPART_CONTENT_TYPE = "FILEPART_CONTENT_TYPE";
	/** マルチパートリクエストの送信データパラメータに対する「charset」の指定として必ず使用するキー文字列 */
	private static final String KEY_FILEPART_CHARSET = "FILEPART_CHARSET";
	/** マルチパートリクエストの送信データパラメータに対する「name」のデフォルト値 */
	private static final String FILEPART_NAME_DEFAULT = "dataFile";

	/** HTTPヘッダキー名:認証OAuthスコープ情報 */
	private static final String KEY_OAUTH_SCOPE = "AMEBASP_OAUTH_SCOPE";

    /** HTTPヘッダキー名:端末識別子 */
    private static final String KEY_TERMINAL_ID = "AMEBASP_TERMINAL_ID";

	/** OAuthクライアント情報:クライアントID */
	private String clientId = MelvozaOAuthConst.MELVOZA_CLIENT_ID;
	/** OAuthクライアント情報:クライアントシークレット */
	private String clientSecret = MelvozaOAuthConst.MELVOZA_CLIENT_SECRET;
	/** OAuthクライアント情報:スコープ */
	private String scope = MelvozaOAuthConst.MELVOZA_SCOPE;

	/** WEBAPI実行時のコネクションタイムアウト時間 */
	private int connectionTimeout = MelvozaOAuthConst.DEFAULT_CONNECTION_TIMEOUT;

	/** WEBAPI実行時のソケットタイムアウト時間 */
	private int socketTimeout = MelvozaOAuthConst.DEFAULT_SOCKET_TIMEOUT;

	/** オフラインリクエストのリトライ処理実行中かを識別するステータスフラグ */
	protected volatile boolean isOfflineRetrying = false;

	/**
	 * ログイン処理(認可画面を表示)を行います。<br>
     * <br>
     * 引数で指定したレスポンスリスナに対して、通信の成否に応じて下記のメソッドが呼び出されます。<br>
     * ・成功：onSuccess()の呼び出し<br>
     * ・失敗：onFailure()の呼び出し<br>
     * 失敗時に渡される例外の種別は次に示すとおりです。<br>
     * OfflineServerCallException：ネットワーク未接続の場合(正常動作)<br>
     * BadResponseCodeException：サーバからのレスポンスコードが200以外の場合(予期しないエラー)<br>
     * UnauthorizedException：サーバからのレスポンスコードが401の場合<br>
     * ServerCallException：上記以外の各種エラー<br>
	 *
	 * @param listener レスポンスリスナ
	 */
	@Override
	public void login(MelvozaOAuthRequestListener<Void> listener) {
		// A null URL marks this as a login. If the stored token is usable, sendRequest reports
		// success at once and starts the offline retry; otherwise the request is registered and
		// the authorization display is shown.
		checkOAuthAndSendRequest(null, HTTP_METHOD_GET, null, null, null,
				false, listener, null);
	}

	/**
	 * ログアウト処理を行います。<br>
	 * <br>
	 * このメソッドはリクエストを送信しません。
	 * 
	 * @param listener レスポンスリスナ
	 */
	@Override
	public void logout(MelvozaOAuthRequestListener<Void> listener) {
		// No network call happens here: any Throwable from the subclass's doLogout, errors
		// included, is reported through onFailure instead of being thrown.
		try {
			doLogout();
			callListenerOnSuccess(listener, null);
		} catch (Throwable e) {
			callListenerOnFailure(listener, e);
		}
	}

	/**
	 * Like every authorized send method, this returns immediately; the result arrives later on a
	 * worker thread, or at once through onFailure when offline.
	 */
	@Override
	public void sendGetRequest(String url, Map<String, String> parameterMap,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {
		checkOAuthAndSendRequest(url, HTTP_METHOD_GET, parameterMap, null,
				null, false, listener, responseConverter);
	}

	@Override
	public void sendGetRequestWithOfflineRetry(String url,
			Map<String, String> parameterMap,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {
		// With offline retry on, a request made while offline is handed to the offline manager,
		// provided a token exists, before the listener still receives OfflineServerCallException.
		checkOAuthAndSendRequest(url, HTTP_METHOD_GET, parameterMap, null,
				null, true, listener, responseConverter);
	}

	@Override
	public void sendGetRequestWithoutAuthority(String url,
			Map<String, String> parameterMap,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {
		// Skips the online and token checks; the request always runs on a new thread with no
		// Authorization header and no 401 refresh.
		sendRequestWithoutAuthority(url, HTTP_METHOD_GET, parameterMap, null,
				null, listener, responseConverter);
	}

	@Override
	public void sendPostRequest(String url, Map<String, String> parameterMap,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {
		checkOAuthAndSendRequest(url, HTTP_METHOD_POST, parameterMap, null,
				null, false, listener, responseConverter);
	}

	@Override
	public void sendPostRequestWithOfflineRetry(String url,
			Map<String, String> parameterMap,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {
		checkOAuthAndSendRequest(url, HTTP_METHOD_POST, parameterMap, null,
				null, true, listener, responseConverter);
	}

	@Override
	public void sendPostRequestWithoutAuthority(String url,
			Map<String, String> parameterMap,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {
		sendRequestWithoutAuthority(url, HTTP_METHOD_POST, parameterMap, null,
				null, listener, responseConverter);
	}

	@Override
	public void sendMultipartRequestByByteArray(String url,
			Map<String, String> parameterMap,
			Map<String, byte[]> fileParameterMap,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {
		// A non-null file map on a POST is what makes sendRequestInternal build a multipart body
		// instead of form parameters.
		checkOAuthAndSendRequest(url, HTTP_METHOD_POST, parameterMap,
				fileParameterMap, null, false, listener, responseConverter);
	}

	@Override
	public void sendMultipartRequestByByteArray(String url,
			Map<String, String> parameterMap,
			Map<String, byte[]> fileParameterMap, String name,
			String contentType, String charset,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {

		// The part options travel to sendRequestInternal as reserved keys in the parameter map, so
		// a missing map is created; a caller's own non-null map is written into directly.
		if (parameterMap == null) {
			parameterMap = new HashMap<String, String>();
		}

		// Null or empty options are not stored, so sendRequestInternal keeps its defaults: name
		// "dataFile", type "application/octet-stream", charset "ISO-8859-1".
		if (name != null && name.length() > 0) {
			parameterMap.put(KEY_FILEPART_NAME, name);
		}
		if (contentType != null && contentType.length() > 0) {
			parameterMap.put(KEY_FILEPART_CONTENT_TYPE, contentType);
		}
		if (charset != null && charset.length() > 0) {
			parameterMap.put(KEY_FILEPART_CHARSET, charset);
		}

		sendMultipartRequestByByteArray(url, parameterMap, fileParameterMap,
				listener, responseConverter);
	}

	@Override
	public void sendMultipartRequestByInputStream(String url,
			Map<String, String> parameterMap,
			Map<String, InputStream> fileParameterMap,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {
		// A null stream map stays null, so the request is sent as a plain form POST rather than as
		// multipart.
		Map<String, byte[]> byteArrayFileParameterMap = null;
		if (fileParameterMap != null) {
			byteArrayFileParameterMap = new HashMap<String, byte[]>(
					fileParameterMap.size());
			byte[] byteArray;
			for (Entry<String, InputStream> entry : fileParameterMap.entrySet()) {
			    // Entries with null streams are left out of the byte map altogether.
			    if (entry.getValue() != null) {
    				try {
    					byteArray = IOUtils.toByteArray(entry.getValue());
    					byteArrayFileParameterMap.put(entry.getKey(), byteArray);
    				} catch (IOException e) {
    					// A read failure closes every stream in the map and throws
    					// ServerCallException to the caller synchronously; the listener is not
    					// called.
    					for (InputStream is : fileParameterMap.values()) {
    						IOUtils.closeQuietly(is);
    					}
    					throw new ServerCallException("input stream read error", e);
    				} finally {
    					// Each stream is closed after its read, whether the read succeeded or not;
    					// closing a stream twice on the failure path is harmless with
    					// closeQuietly.
    					IOUtils.closeQuietly(entry.getValue());
    				}
			    }
			}
		}

		sendMultipartRequestByByteArray(url, parameterMap,
				byteArrayFileParameterMap, listener, responseConverter);
	}

	@Override
	public void sendMultipartRequestByInputStream(String url,
			Map<String, String> parameterMap,
			Map<String, InputStream> fileParameterMap, String name,
			String contentType, String charset,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {

		if (parameterMap == null) {
			parameterMap = new HashMap<String, String>();
		}

		if (name != null && name.length() > 0) {
			parameterMap.put(KEY_FILEPART_NAME, name);
		}
		if (contentType != null && contentType.length() > 0) {
			parameterMap.put(KEY_FILEPART_CONTENT_TYPE, contentType);
		}
		if (charset != null && charset.length() > 0) {
			parameterMap.put(KEY_FILEPART_CHARSET, charset);
		}

		sendMultipartRequestByInputStream(url, parameterMap, fileParameterMap,
				listener, responseConverter);
	}

	@Override
	public void sendPutRequest(String url, Map<String, String> parameterMap,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {
		checkOAuthAndSendRequest(url, HTTP_METHOD_PUT, parameterMap, null,
				null, false, listener, responseConverter);
	}

	@Override
	public void sendPutRequestByByteArray(String url,
			Map<String, String> parameterMap, byte[] byteArray,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {
		// The array is wrapped under the key "file", but the PUT branch sends only the value as
		// the body and never the key. A null array leaves the map null, so any parameters go as a
		// form-encoded body instead.
		Map<String, byte[]> fileParameterMap = null;
		if (byteArray != null) {
			fileParameterMap = new HashMap<String, byte[]>();
			fileParameterMap.put("file", byteArray);
		}
		checkOAuthAndSendRequest(url, HTTP_METHOD_PUT, parameterMap,
				fileParameterMap, null, false, listener, responseConverter);
	}

	@Override
	public void sendPutRequestByInputStream(String url,
			Map<String, String> parameterMap, InputStream is,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {
		// A read failure is thrown to the caller, not passed to the listener; the stream is closed
		// either way.
		byte[] byteArray = null;
		if (is != null) {
			try {
				byteArray = IOUtils.toByteArray(is);
			} catch (IOException e) {
				throw new ServerCallException("input stream read error", e);
			} finally {
				IOUtils.closeQuietly(is);
			}
		}

		sendPutRequestByByteArray(url, parameterMap, byteArray, listener,
				responseConverter);
	}

	@Override
	public void sendDeleteRequest(String url, Map<String, String> parameterMap,
			MelvozaOAuthRequestListener listener,
			MelvozaOAuthReponseConverter responseConverter) {
		checkOAuthAndSendRequest(url, HTTP_METHOD_DELETE, parameterMap, null,
				null, false, listener, responseConverter);
	}

	@Override
	public void sendRPCRequest(String url, String methodName,
			boolean isOfflineRetry, MelvozaOAuthRequestListener listener,
			Object... args) {
		// RPC calls always use POST with no parameter map or converter, because the JSON-RPC
		// serializer both writes the body and decodes the result.
		RPCInputDto inputDto = createRPCInputDto(methodName, args);
		checkOAuthAndSendRequest(url, HTTP_METHOD_POST, null, null, inputDto,
				isOfflineRetry, listener, null);
	}

	@Override
	public void sendRPCRequestWithoutAuthority(String url, String methodName,
			MelvozaOAuthRequestListener listener, Object... args) {
		RPCInputDto inputDto = createRPCInputDto(methodName, args);
		sendRequestWithoutAuthority(url, HTTP_METHOD_POST, null, null,
				inputDto, listener, null);
	}

	/**
	 * Called either straight from checkOAuthAndSendRequest after its checks pass, or with a
	 * request info that was registered earlier.
	 */
	@Override
	public void sendRequest(final MelvozaOAuthRequestInfo requestInfo) {

		// URL未指定(ログイン)の場合は成功を通知し、オフラインリクエストを再送する
		if (requestInfo.url == null) {

			// For a login, success is reported on the calling thread before the offline retry
			// thread starts.
			callListenerOnSuccess(requestInfo.listener, null);

			new Thread(new Runnable() {
				@Override
				public void run() {
					retryOfflineRequest();
				}
			})
			.start();

		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The first attempt runs with isRetry false and with authorization, so a 401
					// may still trigger one token refresh.
					sendRequestInternal(requestInfo, false, true);
				}
			})
			.start();
		}
	}

	@Override
	public void setOAuthClientInfo(String clientId, String clientSecret,
			String scope) {
		// Nothing is validated here; the values are read by later token requests and by
		// getOAuthAuthorizeURL.
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.scope = scope;
	}

	@Override
	public String getClientId() {
		return clientId;
	}

	@Override
	public String getClientSecret() {
		return clientSecret;
	}

	@Override
	public String getScope() {
		return scope;
	}

	@Override
	public boolean isAvailableOAuthToken() {

		// The token counts as usable if it exists and either its expiry, an epoch time in
		// milliseconds, has not passed or a refresh succeeds. The refresh is a blocking network
		// call on the caller's thread.
		MelvozaOAuthToken token = getOAuthToken();

		// トークン情報なし
		if (token == null) {
			return false;
		}

		// 有効期限切れ
		if (token.getExpire() < System.currentTimeMillis()) {

			// リフレッシュに失敗した
			try {
				refreshOAuthToken();
			} catch (Exception e) {
			    if (log.isDebugEnabled()) {
			        log.debug("トークン情報のリフレッシュに失敗しました。", e);
			    }
				return false;
			}
		}

		return true;
	}

	@Override
	public void setOAuthTokenByCode(String code) {
		// Exchanges an authorization code for a token; sendOAuthTokenGetRequest stores the token,
		// and any of its exceptions reach the caller unchanged.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("grant_type", "authorization_code");
		parameterMap.put("client_id", clientId);
		parameterMap.put("client_secret", clientSecret);
		parameterMap.put("code", code);

		sendOAuthTokenGetRequest(parameterMap);

        // For every scope except AMEGOLD_SCOPE, the login user's profile is fetched and this
        // thread blocks on the latch until the listener receives onSuccess or onFailure.
        if (!MelvozaOAuthConst.AMEGOLD_SCOPE.equals(getScope())) {

            MelvozaPlatformUserClient client = new MelvozaPlatformUserClient(this);
            CountDownLatch latch = new CountDownLatch(1);
            GetLoginUserProfileListener listener = new GetLoginUserProfileListener(latch);
            client.getLoginUserProfile(listener);
            try {
                latch.await();
            } catch (InterruptedException e) {
                if (log.isDebugEnabled()) {
                    log.debug("ログインユーザのプロフィール情報を取得するまで待っている間に、割り込みが発生しました", e);
                }
                // The interrupt flag is restored, and the interruption is recorded as the
                // listener's failure so the cleanup below runs.
                Thread.currentThread().interrupt();
                listener.exception = e;
            }

            // On failure the token just stored is deleted, so a half-finished login leaves no
            // usable token behind; non-ServerCallException causes are wrapped.
            if (listener.exception != null) {
                deleteOAuthToken();
                if (listener.exception instanceof ServerCallException) {
                    throw (ServerCallException) listener.exception;
                } else {
                    throw new ServerCallException(listener.exception);
                }
            }

            // Reached only when no exception was recorded; the subclass persists the profile's ID
            // for the logged-in user.
            String melvozaId = listener.result.getMelvozaId();
            persistLoginUserMelvozaId(melvozaId);
        }
    }

    @Override
	public String getOAuthAuthorizeURL() {
		try {
			// Client ID and scope are URL-encoded as UTF-8; for example, a scope of "a b" becomes
			// "a+b". The UTF-8 charset is always present in Java, so the catch only converts the
			// checked exception.
			return MelvozaOAuthConst.OAUTH_SERVER_URL + "authorize?client_id="
					+ URLEncoder.encode(clientId, "UTF-8")
					+ "&response_type=code&scope="
					+ URLEncoder.encode(scope, "UTF-8") + "&display=smartphone";
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	@Override
	public void setConnectionTimeout(int timeout) {
		// Timeouts are read each time createHttpClient runs, so a change affects only requests
		// built afterwards; HttpClient treats the values as milliseconds.
		this.connectionTimeout = timeout;
	}

	@Override
	public int getSocketTimeout() {
		return socketTimeout;
	}

	@Override
	public void setSocketTimeout(int timeout) {
		this.socketTimeout = timeout;
	}

    @Override
    public void callListenerOnSuccess(MelvozaOAuthRequestListener listener, Object result) {
        // A null listener is allowed and simply gets no callback, which lets callers send without
        // waiting for a result.
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    @Override
    public void callListenerOnFailure(MelvozaOAuthRequestListener listener, Throwable exception) {
        if (listener != null) {
            listener.onFailure(exception);
        }
    }

    @Override
    public <T> T createRPCProxy(Class<T> targetInterface, String url,
            boolean isOfflineRetry, MelvozaOAuthRequestListener listener)
            throws IllegalArgumentException {
        // Authorized proxy: the invocation handler receives the URL, this manager, the offline
        // retry flag and the listener.
        return createRPCProxyInternal(targetInterface, url, isOfflineRetry, true, listener);
    }

    @Override
    public <T> T createRPCProxyWithoutAuthority(Class<T> targetInterface,
            String url, MelvozaOAuthRequestListener listener)
            throws IllegalArgumentException {
        return createRPCProxyInternal(targetInterface, url, false, false, listener);
    }

    /**
     * The terminal ID is sent as a header on every request, so by default the header carries an
     * empty value.
     */
    @Override
    public String getTerminalId() {
        // 端末識別子はデフォルトの未実装では空文字を返すだけです。
        return "";
    }

    @Override
    public String getApplicationVersionName() {
        // アプリバージョン名はデフォルトの未実装では空文字を返すだけです。
    	return "";
    }

    /**
     * OAuthTokenのリフレッシュ処理を行います。
     */
    protected void refreshOAuthToken() {

		// Requires a stored token; a null token fails at getRefreshToken before the try block.
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("grant_type", "refresh_token");
		parameterMap.put("client_id", clientId);
		parameterMap.put("client_secret", clientSecret);
		parameterMap.put("refresh_token", getOAuthToken().getRefreshToken());

		// A 401 deletes the stored token and rethrows. Any other failure is wrapped as
		// UnauthorizedException and keeps the token, so a network error does not discard the
		// refresh token.
		try {
			sendOAuthTokenGetRequest(parameterMap);
		} catch (UnauthorizedException e) {
			// 401
			deleteOAuthToken();
			throw e;
		} catch (Exception e) {
			throw new UnauthorizedException(e);
		}
	}

    /**
     * OAuth認証サーバへのリクエストを行います。<br>
     * <br>
     * リクエストを行ってOAuthToken情報を取得するために使用します。<br>
     * リクエストに成功した場合は自動的にsetOAuthTokenメソッドが呼び出されて、<br>
     * 取得したOAuthToken情報が永続化されます。<br>
     *
     * @param parameterMap リクエスト送信時のリクエストパラメータ情報
     */
    protected void sendOAuthTokenGetRequest(Map<String, String> parameterMap) {

		// The token endpoint is always called with a form POST carrying the grant parameters, with
		// null values dropped.
		String url = MelvozaOAuthConst.OAUTH_TOKEN_URL;
		PostMethod method = new PostMethod(url);
		try {
			HttpClient client = createHttpClient();
			method.addRequestHeader("User-Agent", MelvozaOAuthConst.USER_AGENT);

			method.addParameters(convertParameterMapToNameValuePairArray(parameterMap));
			client.executeMethod(method);

			// A 401 becomes UnauthorizedException, which refreshOAuthToken uses to decide whether
			// to delete the token; any other non-200 status becomes BadResponseCodeException.
			int statusCode = method.getStatusCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					// 401
					throw new UnauthorizedException("unauthorized");
				}
				throw new BadResponseCodeException(statusCode);
			}

			// expires_in is in seconds and is converted to an absolute epoch time in milliseconds:
			// 3600 gives now plus 3,600,000, computed in long arithmetic.
			@SuppressWarnings("unchecked")
			Map<String, Object> jsonMap = JSON.decode(method.getResponseBodyAsString());
			String accessToken = ClassUtil.adjustObjectType(jsonMap.get("access_token"), String.class);
			String refreshToken = ClassUtil.adjustObjectType(jsonMap.get("refresh_token"), String.class);
			long expiresIn = ClassUtil.adjustObjectType(jsonMap.get("expires_in"), Long.class);
			long expire = System.currentTimeMillis() + (1000 * expiresIn);

			MelvozaOAuthToken token = new MelvozaOAuthToken(accessToken, refreshToken, expire);
			setOAuthToken(token);

		} catch (IOException e) {
			throw new ServerCallException("server call failure: url=" + url, e);
		} finally {
			method.releaseConnection();
		}

	}

    /**
     * このクラスで使用するHttpClientクラスのインスタンスを生成し、各種パラメータの設定を行います。
     *
     * @return HttpClientクラスのインスタンス
     */
	protected HttpClient createHttpClient() {

		// A new client is built for every request, with the current timeouts applied to the
		// connection manager.
		HttpConnectionManagerParams params = new HttpConnectionManagerParams();
		params.setConnectionTimeout(getConnectionTimeout());
		params.setSoTimeout(getSocketTimeout());

		// The true argument makes the simple manager close each connection on release, so
		// connections are never reused between requests.
		HttpConnectionManager connectionManager = new SimpleHttpConnectionManager(true);
		connectionManager.setParams(params);

		HttpClient client = new HttpClient(connectionManager);
		client.getParams().setHttpElementCharset("UTF-8");

		return client;
	}

	/**
	 * HTTPリクエストのパラメータ情報をMapからStringに変換します。<br/>
	 * 値がnullのパラメータは除外します。
	 *
	 * @param parameterMap 変換元となるMapインスタンス
	 * @return 変換後データ
	 */
	protected String convertParameterMapToString(Map<String, String> parameterMap) {

		// Builds a URL-encoded string in the map's iteration order and skips null values; for
		// example, {a:"x y", b:null} gives "a=x+y". The map itself must not be null.
		StringBuilder sb = new StringBuilder();

		for (Entry<String, String> entry : parameterMap.entrySet()) {
		    if (entry.getValue() != null) {
	            if (sb.length() != 0) {
	                sb.append("&");
	            }
	            try {
	                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
	                sb.append("=");
	                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
	            } catch (UnsupportedEncodingException e) {
	                throw new RuntimeException(e);
	            }
		    }
		}

		return sb.toString();
	}

	/**
	 * HTTPリクエストのパラメータ情報をMapからNameValuePair配列に変換します。<br/>
     * 値がnullのパラメータは除外します。
	 *
	 * @param parameterMap 変換元となるMapインスタンス
	 * @return 変換後データ
	 */
	protected NameValuePair[] convertParameterMapToNameValuePairArray(Map<String, String> parameterMap) {

	    // Null values are dropped here too, so a parameter set to null is never sent as an empty
	    // value.
	    List<NameValuePair> list = new ArrayList<NameValuePair>(parameterMap.size());

        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            if (entry.getValue() != null) {
                list.add(new NameValuePair(entry.getKey(), entry.getValue()));
            }
        }

        return list.toArray(new NameValuePair[0]);

    }

	/**
	 * WEBAPIに対するHTTPリクエストを行います。リクエストの実行にはOAuth認証が必要です。
	 *
	 * @param url 送信先のURL
	 * @param httpMethod HTTPメソッドの種別(GET/POST/PUT/DELETE)
	 * @param parameterMap リクエスト送信時のリクエストパラメータ
	 * @param fileParameterMap リクエスト送信時のファイルパラメータ
	 * @param inputDto リクエスト送信時のRPC形式パラメータ
	 * @param isOfflineRetry オフラインリトライを行う場合trueを指定
	 * @param listener レスポンスリスナ
	 * @param responseConverter レスポンスコンバータ
	 */
	protected void checkOAuthAndSendRequest(String url, int httpMethod,
	        Map<String, String> parameterMap, Map<String, byte[]> fileParameterMap,
	        RPCInputDto inputDto, boolean isOfflineRetry,
	        MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter responseConverter) {

		// The request info is built first so it can be queued with the offline manager or
		// registered with the holder before any network work.
		MelvozaOAuthRequestInfo requestInfo = new MelvozaOAuthRequestInfo(
				this, url, httpMethod, parameterMap, fileParameterMap, inputDto,
				listener, responseConverter);

		try {
			// The offline failure is always reported, even after the request has been queued;
			// queuing also requires an existing token.
			if (!isOnline()) {
				if (isOfflineRetry) {
					if (getOAuthToken() != null) {
						getOfflineManager().registRequestInfo(requestInfo);
					}
				}
				throw new OfflineServerCallException("offline server call");
			}

			// With no usable token, the listener is not called here; the request is parked in the
			// holder under an ID and the authorization display is shown for that ID.
			if (!isAvailableOAuthToken()) {
				long requestID = MelvozaOAuthRequestInfoHolder.getInstance().regist(requestInfo);
				showOAuthAuthorizeDisplay(requestID);
				return;
			}

		} catch (Exception e) {
		    // Exceptions from the online check, the token refresh or the display step are
		    // delivered to the listener instead of being thrown.
		    callListenerOnFailure(listener, e);
			return;
		}

		sendRequest(requestInfo);
	}

	/**
	 * WEBAPIに対するHTTPリクエストを行います。リクエストの実行にはOAuth認証は不要です。
     *
     * @param url 送信先のURL
     * @param httpMethod HTTPメソッドの種別(GET/POST/PUT/DELETE)
     * @param parameterMap リクエスト送信時のリクエストパラメータ
     * @param fileParameterMap リクエスト送信時のファイルパラメータ
     * @param inputDto リクエスト送信時のRPC形式パラメータ
     * @param listener レスポンスリスナ
     * @param responseConverter レスポンスコンバータ
	 */
	protected void sendRequestWithoutAuthority(String url, int httpMethod,
            Map<String, String> parameterMap, Map<String, byte[]> fileParameterMap,
            RPCInputDto inputDto, MelvozaOAuthRequestListener listener,
            MelvozaOAuthReponseConverter responseConverter) {

        // No online check is made here; a network failure shows up later, when the worker thread
        // runs the request, as a ServerCallException.
        final MelvozaOAuthRequestInfo requestInfo = new MelvozaOAuthRequestInfo(
                this, url, httpMethod, parameterMap, fileParameterMap, inputDto,
                listener, responseConverter);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // isAuthority false skips the offline queue drain and the Authorization header,
                // and any 401 becomes a plain UnauthorizedException.
                sendRequestInternal(requestInfo, false, false);
            }
        })
        .start();
    }

	/**
	 * 実際にリクエストを行う内部処理メソッドです。<br>
	 *
	 * @param requestInfo リクエスト情報クラスインスタンス
	 * @param isRetry 再送リクエストである場合はtrueを指定(再送の繰り返しを回避する)
	 * @param isAuthority true:認証あり false:認証なし
	 */
	protected void sendRequestInternal(
			MelvozaOAuthRequestInfo requestInfo, boolean isRetry, boolean isAuthority) {

	    // OAuth認証が必要な場合、オフラインリクエストの再送を先に行う
	    if (isAuthority) {
	        // Queued offline requests are sent before this one, and this worker thread waits until
	        // they finish; the call returns at once if a retry is already running.
	        retryOfflineRequest();
        }

		// Any method code other than GET, PUT or DELETE falls through to POST, and that includes
		// the POST code itself.
		HttpMethod method = null;
		if (requestInfo.httpMethod == HTTP_METHOD_GET) {
			method = new GetMethod(requestInfo.url);
		} else if (requestInfo.httpMethod == HTTP_METHOD_PUT) {
			method = new PutMethod(requestInfo.url);
		} else if(requestInfo.httpMethod == HTTP_METHOD_DELETE) {
			method = new DeleteMethod(requestInfo.url);
		} else {
			method = new PostMethod(requestInfo.url);
		}
		// Sets UTF-8 as the content charset for the bodies built below.
		method.getParams().setContentCharset("UTF-8");
		try {
			HttpClient client = createHttpClient();
			method.addRequestHeader("User-Agent", MelvozaOAuthConst.USER_AGENT);

			method.addRequestHeader(KEY_TERMINAL_ID, getTerminalId());

			// Requires a stored token; a null token throws here and is reported to the listener as
			// ServerCallException.
			if (isAuthority) {
    			// OAuth認証用トークンをリクエストヘッダに付加
    			method.addRequestHeader("Authorization", "OAuth " + getOAuthToken().getAccessToken());
			}

			// 認証ありのRPC形式リクエストではスコープをHTTPヘッダ経由で渡す
			RPCSerializer rpcSerializer = null;
			// The scope header is added only to authorized RPC calls; the RPC body is built
			// separately just below.
			if (isAuthority && requestInfo.inputDto != null) {
				method.addRequestHeader(KEY_OAUTH_SCOPE, getScope());
			}

			// RPC request info always carries POST, so the cast holds. The input DTO is serialized
			// to bytes and sent with the serializer's content type.
			if (requestInfo.inputDto != null) {
				// RPC形式リクエスト
				rpcSerializer = new JsonRPCSerializer();
				PostMethod postMethod = (PostMethod) method;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					rpcSerializer.inputDtoToOutputStream(requestInfo.inputDto, bos);
					RequestEntity e = new ByteArrayRequestEntity(bos.toByteArray(), rpcSerializer.getContentType());
					postMethod.setRequestEntity(e);
				} finally {
					IOUtils.closeQuietly(bos);
				}
			} else if (requestInfo.httpMethod == HTTP_METHOD_POST) {
				// POST通信
				PostMethod postMethod = (PostMethod) method;
				// A POST without files sends the parameters as a form body.
				if (requestInfo.fileParameterMap ==  null) {
					// ファイルデータなし
					if (requestInfo.parameterMap != null) {
						NameValuePair[] pair = convertParameterMapToNameValuePairArray(requestInfo.parameterMap);
						postMethod.addParameters(pair);
					}
				} else {
					// マルチパートリクエスト
					List<Part> list = new ArrayList<Part>();

					// These defaults apply unless the reserved keys written by the multipart
					// overloads replace them.
					String name = FILEPART_NAME_DEFAULT;
					String contentType = "application/octet-stream";
					String charset = "ISO-8859-1";
					if (requestInfo.parameterMap != null) {
						// 再送時にも同じ指定で送れるよう、リクエスト情報のマップは変更しない
						Map<String, String> parameterMap = new HashMap<String, String>(requestInfo.parameterMap);
						Iterator<String> it = parameterMap.keySet().iterator();
						while (it.hasNext()) {
							String k = it.next();
							if(KEY_FILEPART_NAME.equals(k)) {
								name = parameterMap.get(k);
							} else if (KEY_FILEPART_CONTENT_TYPE.equals(k)) {
								contentType = parameterMap.get(k);
							} else if (KEY_FILEPART_CHARSET.equals(k)) {
								charset = parameterMap.get(k);
							}
						}
						// The reserved keys are removed so they are not sent as text parts.
						parameterMap.remove(KEY_FILEPART_NAME);
						parameterMap.remove(KEY_FILEPART_CONTENT_TYPE);
						parameterMap.remove(KEY_FILEPART_CHARSET);

						for(Entry<String, String> entry : parameterMap.entrySet()) {
							// Every remaining non-null parameter becomes a UTF-8 text part, except
							// the file path key, which is handled below.
							if (!MelvozaPlatformConst.KEY_MULTIPART_REQUEST_FILEPATH.equals(entry.getKey())) {
							    if (entry.getValue() != null) {
    								StringPart s = new StringPart(entry.getKey(), entry.getValue(), "UTF-8");
    								list.add(s);
							    }
							}
						}

						// When a file path parameter is present, the file is attached as a part
						// using the same name, content type and charset.
						String filePath = parameterMap.get(MelvozaPlatformConst.KEY_MULTIPART_REQUEST_FILEPATH);
						if (filePath != null) {
							File file = new File(filePath);
							FilePart part = new FilePart(name, file, contentType, charset);
							list.add(part);
						}
					}

					// Each non-null byte array becomes a part whose file name is its map key and
					// whose part name is shared; for example, {"a.jpg", "b.jpg"} gives two parts
					// both named "dataFile".
					if (requestInfo.fileParameterMap != null) {
						for (Entry<String, byte[]> entry : requestInfo.fileParameterMap.entrySet()) {
						    if (entry.getValue() != null) {
    							FilePart part = new FilePart(name,
    									new ByteArrayPartSource(entry.getKey(),
    											entry.getValue()), contentType,
    											charset);
    							list.add(part);
						    }
						}
					}

					// The multipart entity takes the method's parameters, which carry the UTF-8
					// content charset set above.
					postMethod.setRequestEntity(new MultipartRequestEntity(
							list.toArray(new Part[0]), postMethod.getParams()));
				}
			} else if (requestInfo.httpMethod == HTTP_METHOD_PUT) {
				// PUT通信
				PutMethod putMethod = (PutMethod) method;
				// With parameters and no byte data, PUT sends a form-encoded body built by
				// convertParameterMapToString.
				if (requestInfo.parameterMap != null && requestInfo.fileParameterMap == null) {
					String s = convertParameterMapToString(requestInfo.parameterMap);
					RequestEntity e = new StringRequestEntity(s, "application/x-www-form-urlencoded", "utf-8");
					putMethod.setRequestEntity(e);
				} else {
					// バイト配列を本文で送る場合、パラメータはクエリ文字列で送る
					if (requestInfo.parameterMap != null) {
						// With byte data, the body is taken by the data, so the parameters move to
						// the query string.
						method.setQueryString(convertParameterMapToNameValuePairArray(requestInfo.parameterMap));
					}
					if (requestInfo.fileParameterMap != null && !requestInfo.fileParameterMap.isEmpty()) {
						for (Entry<String, byte[]> entry : requestInfo.fileParameterMap.entrySet()) {
						    if (entry.getValue() != null) {
    							// Only the first non-null array in the map's iteration order
    							// becomes the body, and the loop stops there. With neither
    							// parameters nor data, the PUT has no body.
    							RequestEntity e = new ByteArrayRequestEntity(entry.getValue());
    							putMethod.setRequestEntity(e);
    							break;
						    }
						}
					}
				}
			} else {
				// GET,DELETE通信
				if (requestInfo.parameterMap != null) {
					// For GET and DELETE, the parameters go into the query string, with null
					// values dropped.
					NameValuePair[] pair = convertParameterMapToNameValuePairArray(requestInfo.parameterMap);
					method.setQueryString(pair);
				}
			}

			if (requestInfo.inputDto == null) {
				// Logs each request before sending, and the RPC method name when there is one,
				// through debugLog.
				debugLog("[req]" + requestInfo.url);
			} else {
				debugLog("[req]" + requestInfo.url + "\t<" + requestInfo.inputDto.methodName + ">");
			}
			// Transport failures throw here and are reported through the catch block below.
			client.executeMethod(method);

            if (requestInfo.inputDto == null) {
                debugLog("[res]" + requestInfo.url);
            } else {
                debugLog("[res]" + requestInfo.url + "\t<" + requestInfo.inputDto.methodName + ">");
            }

			// Only 200 counts as success. A 401 may lead to a refresh; any other status, such as
			// 500, becomes BadResponseCodeException carrying that code.
			int statusCode = method.getStatusCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

					// リトライ送信で401返却の場合はリトライ処理しない
					if (isRetry) {
						// A 401 on the resend after a refresh fails straight away, so each request
						// refreshes the token at most once.
						throw new UnauthorizedException("unauthorized");
					}

					// 認証なし送信で401返却の場合はOAuth認可処理しない
					if (!isAuthority) {
					    throw new UnauthorizedException("unauthorized");
					}

					// リトライで続行する場合
					boolean isRefreshOAuthTokenSuccess = false;
					try {
					    // A refresh failure is only logged, and control falls through to the
					    // authorization display.
					    refreshOAuthToken();
					    isRefreshOAuthTokenSuccess = true;
					} catch (Exception e) {
					    if (log.isDebugEnabled()) {
					        log.debug("トークン情報のリフレッシュに失敗しました。", e);
					    }
					}

					if (isRefreshOAuthTokenSuccess) {
						// リフレッシュが成功した場合はリクエストを再送信
						sendRequestInternal(requestInfo, true, isAuthority);
						return;
					}

					// リトライしない場合はOAuth認可画面を表示
					long requestID = MelvozaOAuthRequestInfoHolder.getInstance().regist(requestInfo);
					showOAuthAuthorizeDisplay(requestID);
					return;
				}
				throw new BadResponseCodeException("bad responseCode:" + statusCode, statusCode);
			}

			if (requestInfo.inputDto != null) {
				// RPC形式レスポンス
				Object result = rpcSerializer.handleRPCResponseInputStream(method.getResponseBodyAsStream());
                if (requestInfo.listener != null) {
                    if (result != null) {
                        Type listenerType = ClassUtil.getGenericType(
                                requestInfo.listener.getClass(), MelvozaOAuthRequestListener.class);
                        if (listenerType != null) {
                            result = ClassUtil.adjustObjectType(result, listenerType);
                        }
                    }
                    callListenerOnSuccess(requestInfo.listener, result);
                }
			} else {
				// レスポンスコンバータで期待している型に変換
				String responseStr = method.getResponseBodyAsString();
				if (requestInfo.listener != null) {

					Object o = null;
					if (requestInfo.responseConverter != null) {
						o = requestInfo.responseConverter.convert(responseStr);
					}

					callListenerOnSuccess(requestInfo.listener, o);
				}
			}

		} catch (Throwable e) {
			// Failures other than ServerCallException are wrapped with the URL; with a null
			// listener the failure is dropped.
			if (requestInfo.listener != null) {
				if (!(e instanceof ServerCallException)) {
					e = new ServerCallException("server call failure: url=" + requestInfo.url, e);
				}
				callListenerOnFailure(requestInfo.listener, e);
			}
		} finally {
			// The connection is released on every path, including after a recursive resend has
			// already finished.
			method.releaseConnection();
		}
	}

	/**
	 * オフライン管理に基づくオフラインリクエストの再送処理を実行します。<br>
	 * <br>
	 * すでにオフラインリクエストの再送信の処理が実行中の場合は何もしません。
	 */
	protected void retryOfflineRequest() {

	    // The flag turns away calls made while a retry is in progress, and the finally block
	    // clears it even when the offline manager throws.
	    if (!isOfflineRetrying) {
	        isOfflineRetrying = true;
	        try {
	            getOfflineManager().retryOfflineRequest(this);
	            // Waiting for the retry to complete is what lets sendRequestInternal send its own
	            // request only after the queued ones.
	            getOfflineManager().waitForRetryComplete();
	        } finally {
	            isOfflineRetrying = false;
	        }
	    }
	}

	/**
	 * RPC形式リクエスト用のInputDto情報を生成します。
	 *
	 * @param methodName RPC呼び出しを行うメソッド名
	 * @param args RPC呼び出しを行うメソッドの引数情報
	 * @return RPCInputDtoクラスインスタンス
	 */
	protected RPCInputDto createRPCInputDto(String methodName, Object... args) {

        RPCInputDto inputDto = new RPCInputDto();
        inputDto.methodName = methodName;
        inputDto.args = args;
        // A null argument array, for example from passing null explicitly as the varargs, becomes
        // an empty array so the serializer always sees an array.
        if (inputDto.args == null) {
        	inputDto.args = new Object[0];
        }

        return inputDto;
    }

    protected <T> T createRPCProxyInternal(Class<T> targetInterface, String url,
            boolean isOfflineRetry, boolean isNeedAuthority, MelvozaOAuthRequestListener listener)
            throws IllegalArgumentException {

        // Proxy.newProxyInstance throws IllegalArgumentException when targetInterface is not an
        // interface. Each call on the proxy goes to RPCProxyInvocationHandler with this call's
        // URL, flags and listener.
        @SuppressWarnings("unchecked")
        T proxy = (T) Proxy.newProxyInstance(
                targetInterface.getClassLoader(),
                new Class[] {targetInterface},
                new RPCProxyInvocationHandler(url, this,
                        isOfflineRetry, isNeedAuthority, listener));

        return proxy;
    }

    /**
     * Turns the asynchronous profile callback into a blocking wait for setOAuthTokenByCode. The
     * fields are written on the callback thread and read after latch.await, which the latch makes
     * visible.
     */
    public static class GetLoginUserProfileListener implements MelvozaOAuthRequestListener<ProfileDto> {
        public ProfileDto result = null;
        public Throwable exception = null;

        private final CountDownLatch latch;

        public GetLoginUserProfileListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(ProfileDto result) {
            this.result = result;
            latch.countDown();
        }

        @Override
        public void onFailure(Throwable exception) {
            this.exception = exception;
            latch.countDown();
        }
    }

    /**
     * OAuthTokenの永続化処理を行います。
     *
     * @param token 保存対象のOAuthTokenクラスのインスタンス
     */
    protected abstract void setOAuthToken(MelvozaOAuthToken token);

    /**
     * ログインユーザに該当するアメーバIDを保存します。
     *
     * @param melvozaId ログインユーザに該当するアメーバID
     */
    protected abstract void persistLoginUserMelvozaId(String melvozaId);

    /**
     * ログアウト処理を行います。<br>
     * <br>
     * ・永続化されたトークン情報の消去<br>
     * ・オフライン管理情報の消去<br>
     * など、必要に応じてログアウト処理に含めてください。<br>
     */
    protected abstract void doLogout();

    /**
     * プラットフォーム共通のオフライン管理処理機能を提供するOfflineManagerを取得します。
     *
     * @return オフライン管理処理機能を提供するOfflineManagerクラスのインスタンス
     */
    protected abstract MelvozaOAuthOfflineManager getOfflineManager();

    /**
     * Prints the thread ID and the message to standard output; subclasses can override this to
     * route the messages elsewhere.
     */
    protected void debugLog(String msg) {
        System.out.println(Thread.currentThread().getId() + "\t" + msg);
    }

}
