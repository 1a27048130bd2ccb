/*
 * Base class for RPC client classes. It derives a service URL from an interface's simple name and
 * passes that URL, with a listener, to the shared OAuth manager, which builds the proxy that
 * callers use. The three proxy factories differ only in the retry flag or the no-authority variant
 * they hand on. runNeedLoginTask chains a task onto a login call made on the same manager.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;

/**
 * RPC向けAPIクライアントの共通処理クラス
 *
 */
public abstract class AbstractMelvozaSPRPCClient {

	/** oAuth通信処理管理クラス */
	protected final MelvozaOAuthManager oauthManager;

	/**
	 * コンストラクタ
	 *
	 * @param oauthManager oAuth通信処理管理クラス
	 */
	public AbstractMelvozaSPRPCClient(MelvozaOAuthManager oauthManager) {
		// Stored once and shared by every proxy factory and by the login helper; subclasses reach
		// it directly because it is protected.
		this.oauthManager = oauthManager;
	}

	/**
	 * ログインしているユーザのAmebaIDを取得します。
	 *
	 * @return ログインユーザのAmebaID
	 */
	protected String getLoginUserMelvozaId() {
		// Delegates to the manager, so the value reflects whatever login state the manager holds
		// at the moment of the call.
		return oauthManager.getLoginUserMelvozaId();
	}

	/**
	 * RPCクライアントのインターフェースからOAuth通信処理を特殊化したプロキシを生成します。
	 *
	 * @param targetInterface プロキシに割り当てるTypeInterface
	 * @param listener oAuth通信処理のリスナ
	 * @return oAuth通信処理を行う挙動を設定したTypeInterface
	 * @throws IllegalArgumentException RPCクライアントのインターフェースクラス情報からURLを生成できない場合
	 */
	@SuppressWarnings("unchecked")
	protected <T> T createRPCProxy(Class<T> targetInterface, MelvozaOAuthRequestListener listener)
			throws IllegalArgumentException {

		// Example: an interface named UserService gives MELVOZA_SP_SERVER_URL +
		// "rpc/userService.json".
		String url = createURLFromTargetInterface(targetInterface);

		// Passing false leaves the offline-return retry off, which is the only difference from
		// createRPCProxyWithOfflineRetry.
		return oauthManager.createRPCProxy(targetInterface, url, false, listener);
	}

	/**
	 * RPCクライアントのインターフェースからOAuth通信処理を特殊化したプロキシを生成します。
	 * オフライン復帰後のリトライを有効にします。
	 *
	 * @param targetInterface プロキシに割り当てるTypeInterface
	 * @param listener oAuth通信処理のリスナ
	 * @return oAuth通信処理を行う挙動を設定したTypeInterface
	 * @throws IllegalArgumentException RPCクライアントのインターフェースクラス情報からURLを生成できない場合
	 */
	@SuppressWarnings("unchecked")
	protected <T> T createRPCProxyWithOfflineRetry(Class<T> targetInterface, MelvozaOAuthRequestListener listener)
			throws IllegalArgumentException {

		String url = createURLFromTargetInterface(targetInterface);

		// Builds the same URL as createRPCProxy; passing true is the only change, and it switches
		// on the manager's offline-return retry.
		return oauthManager.createRPCProxy(targetInterface, url, true, listener);
	}

	/**
	 * RPCクライアントのインターフェースから認証情報を要求しないプロキシを生成します。
	 *
	 * @param targetInterface プロキシに割り当てるTypeInterface
	 * @param listener oAuth通信処理のリスナ
	 * @return oAuth通信処理を行う挙動を設定したTypeInterface
	 * @throws IllegalArgumentException RPCクライアントのインターフェースクラス情報からURLを生成できない場合
	 */
	@SuppressWarnings("unchecked")
	protected <T> T createRPCProxyWithoutAuthority(Class<T> targetInterface, MelvozaOAuthRequestListener listener)
			throws IllegalArgumentException {

		String url = createURLFromTargetInterface(targetInterface);

		// Uses the manager's separate no-authority factory, which takes no retry flag.
		return oauthManager.createRPCProxyWithoutAuthority(targetInterface, url, listener);
	}

	/**
	 * ログインしてからRunnableタスクを実行します。
	 * ログインに失敗した場合、リスナに通知します。
	 *
	 * @param listener oAuth通信処理のリスナ
	 * @param task 実行するタスク
	 */
	protected void runNeedLoginTask(final MelvozaOAuthRequestListener listener, final Runnable task) {

		// The task is invoked only from the login success callback, so it does not run when login
		// fails.
		oauthManager.login(new MelvozaOAuthRequestListener<Void>() {

			@Override
			public void onSuccess(Void result) {
				task.run();
			}

			@Override
			public void onFailure(Throwable exception) {
				// A null listener is accepted; in that case the login failure is dropped and the
				// task is not run.
				if (listener != null) {
					listener.onFailure(exception);
				}
			}
		});
	}

	/**
	 * RPCクライアントのインターフェースクラス情報からURLを生成します。
	 *
	 * @param targetInterface RPCクライアントのインターフェース
	 * @return RPCの送信先URL
	 */
	@SuppressWarnings("rawtypes")
	private String createURLFromTargetInterface(Class targetInterface) {

		// インターフェース名の先頭を小文字にしてサービスパスとする
		String className = targetInterface.getSimpleName();
		// An empty simple name, as for an anonymous class, makes charAt(0) throw
		// StringIndexOutOfBoundsException.
		String servicePath = Character.toString(Character.toLowerCase(className.charAt(0)));
		// Only the first character is lowered, so "A" becomes "a" and "URLService" becomes
		// "uRLService".
		if (className.length() > 1) {
			servicePath += (className.substring(1));
		}

		// The server URL is joined with no separator, so its configured value must end with a
		// slash for the path to be well formed.
		return MelvozaSPRPCConst.MELVOZA_SP_SERVER_URL + "rpc/" + servicePath + "." + MelvozaSPRPCConst.RPC_FORMAT;
	}

}
