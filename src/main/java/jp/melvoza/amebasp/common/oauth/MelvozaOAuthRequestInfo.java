package jp.melvoza.amebasp.common.oauth;

import java.util.Map;

import jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto;

/**
 * アメーバOAuthリクエスト情報
 */
public class MelvozaOAuthRequestInfo {

	// ----------------------------------------------------------
	/** アメーバOAuthマネージャ */
	public final MelvozaOAuthManager oauthManager;

	/** リクエストURL */
	public final String url;

	/** HTTPメソッド */
	public final int httpMethod;

	/** パラメータマップ */
	public final Map<String, String> parameterMap;

	public final Map<String, byte[]> fileParameterMap;

	/** RPCInputDto */
	public final RPCInputDto inputDto;

	/** アメーバOAuth操作リスナ */
	public final MelvozaOAuthRequestListener listener;

	/** アメーバOAuthレスポンスコンバータ */
	public final MelvozaOAuthReponseConverter responseConverter;
	// ----------------------------------------------------------

	/**
	 * コンストラクタ。
	 *
	 * @param oauthManager アメーバOAuthマネージャ
	 * @param url リクエストURL
	 * @param httpMethod HTTPメソッド
	 * @param parameterMap パラメータマップ
	 * @param fileParameterMap ファイルパラメータマップ
	 * @param inputDto RPCInputDto
	 * @param listener アメーバOAuth操作リスナ
	 * @param responseConverter アメーバOAuthレスポンスコンバータ
	 */
	public MelvozaOAuthRequestInfo(MelvozaOAuthManager oauthManager, String url, int httpMethod, 
			Map<String, String> parameterMap, Map<String, byte[]> fileParameterMap, RPCInputDto inputDto,
			MelvozaOAuthRequestListener listener, MelvozaOAuthReponseConverter responseConverter) {
		this.oauthManager = oauthManager;
		this.url = url;
		this.httpMethod = httpMethod;
		this.parameterMap = parameterMap;
		this.fileParameterMap = fileParameterMap;
		this.inputDto = inputDto;
		this.listener = listener;
		this.responseConverter = responseConverter;
	}

}
