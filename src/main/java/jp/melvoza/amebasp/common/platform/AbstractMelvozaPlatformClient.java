/*
 * Base class for platform service clients that holds the OAuth manager given at construction, for
 * subclasses to use directly.
 */
package jp.melvoza.amebasp.common.platform;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;

/**
 * Platform（プラットフォーム）のサービスを利用するためのクライアントの抽象クラス
 *
 */
public abstract class AbstractMelvozaPlatformClient {

	/** oAuth通信処理管理クラス */
	protected final MelvozaOAuthManager oauthManager;

	/**
	 * コンストラクタ
	 *
	 * @param oauthManager oAuth通信処理管理クラス
	 */
	public AbstractMelvozaPlatformClient(MelvozaOAuthManager oauthManager) {
		this.oauthManager = oauthManager;
	}

}
