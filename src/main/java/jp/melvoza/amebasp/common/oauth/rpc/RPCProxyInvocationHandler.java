/*
 * Backs dynamic proxies of RPC client interfaces. Each interface call becomes a request sent
 * through the OAuth manager, using the called method's name as the RPC method and its arguments as
 * parameters. Results reach the listener fixed at construction rather than the caller, so
 * interface methods get null back. The authority flag chosen at construction picks between the
 * authorized send, which also takes the retry flag, and the unauthorized send.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RPC通信のクライアントインタフェースに対するProxy
 *
 */
public class RPCProxyInvocationHandler implements InvocationHandler {

	/** ロガー */
	private static final Log log = LogFactory.getLog(RPCProxyInvocationHandler.class);

	/** 送信先URL */
	protected final String url;

	/** OAuth通信処理管理クラス */
	protected final MelvozaOAuthManager oauthManager;

	/** オフライン復帰後のリトライを有効化 */
	protected final boolean isOfflineRetry;

	/** 認証情報要求の可否 */
	protected final boolean isNeedAuthority;

	/** リクエスト処理リスナ */
	protected final MelvozaOAuthRequestListener listener;

	/**
	 * コンストラクタ
	 *
	 * @param url 送信先URL
	 * @param oauthManager OAuth通信処理管理クラス
	 * @param isOfflineRetry オフライン復帰後のリトライを有効化
	 * @param isNeedAuthority 認証情報要求の可否
	 * @param listener リクエスト処理リスナ
	 */
	public RPCProxyInvocationHandler(String url, MelvozaOAuthManager oauthManager, boolean isOfflineRetry,
			boolean isNeedAuthority, MelvozaOAuthRequestListener listener) {

		// All five values are fixed per proxy, so every call made through it shares the same URL,
		// listener and flags.
		this.url = url;
		this.oauthManager = oauthManager;
		this.isOfflineRetry = isOfflineRetry;
		this.isNeedAuthority = isNeedAuthority;
		this.listener = listener;
	}
	/* (非 Javadoc)
	 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

		if (log.isDebugEnabled()) {
			log.debug("プロキシを使ってメソッドを呼び出します。");
		}

		// RPCAPIのメソッド名を取得
		String methodName = method.getName();

		// ObjectのメソッドはRPC送信せず、プロキシ自身として答える
		if (method.getDeclaringClass() == Object.class) {
			// Equality is by identity: a proxy equals only itself.
			if ("equals".equals(methodName)) {
				return proxy == args[0];
			} else if ("hashCode".equals(methodName)) {
				return System.identityHashCode(proxy);
			}
			// toString and any other Object method answer with the class name plus the identity
			// hash in hex, mirroring Object's default format.
			return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
		}

		// 認証情報要求の可否に応じて呼び出し
		if (isNeedAuthority) {
			// The retry flag is used only on this path; the unauthorized send does not receive it.
			oauthManager.sendRPCRequest(url, methodName, isOfflineRetry, listener, args);
		} else {
			// Because null is always returned, an interface method with a primitive return type
			// would make the proxy throw NullPointerException.
			oauthManager.sendRPCRequestWithoutAuthority(url, methodName, listener, args);
		}

		// 結果はリスナに通知されるため戻り値なし
		return null;
	}

}
