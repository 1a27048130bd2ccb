/*
 * Client for the platform message API: it sends a message by POST and, by GET, reads the received
 * list, one received message's detail and the new-message flag, all through the inherited OAuth
 * manager. Each method sets the client credentials, builds a parameter map and passes it to the
 * manager with the listener and an anonymous converter. The converters decode the JSON text and
 * pull out a named entry, message for sending and the new-message flag, messageResult for the list
 * and the detail, before mapping it onto the result class.
 */
package jp.melvoza.amebasp.core.platform.message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthReponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

/**
 * Melvoza@Platform のメッセージAPIクライアント。
 */
public class MelvozaPlatformMessageClient extends AbstractMelvozaPlatformClient{
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/message/"; // メッセージAPIのベースURL
	
	/**
	 * クラスが初期化された時点でOAuthマネージャのインスタンスを設定する。
	 * @param oauthManager OAuthマネージャのインスタンス
	 */
	public MelvozaPlatformMessageClient(MelvozaOAuthManager oauthManager){
		super(oauthManager);
	}
	
	/**
	 * メッセージ送信
	 * @param toMelvozaId 送信先アメーバID
	 * @param title メッセージタイトル
	 * @param body メッセージ本文
	 * @param listener リクエストリスナー
	 */
	public void sendMessage(String toMelvozaId, String title, String body, MelvozaOAuthRequestListener<SendMessageResult> listener){
		// クライアント情報設定
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = BASE_URL + "sendMessage/json";
		// POSTパラメータ設定
		Map<String, String> parameterMap = new HashMap<String, String>();
		// The three values go out as POST parameters exactly as given; a null argument is stored
		// in the HashMap as a null value.
		parameterMap.put("toMelvozaId", toMelvozaId);
		parameterMap.put("title", title);
		parameterMap.put("body", body);
		// リクエスト
		oauthManager.sendPostRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<SendMessageResult>(){
			@Override
			public SendMessageResult convert(String responseStr) throws Exception {
				// Only the message entry of the decoded object is mapped onto SendMessageResult;
				// if that entry is absent, get returns null and adjustObjectType receives that
				// null.
				return ClassUtil.adjustObjectType(((Map<String, Object>)JSON.decode(responseStr)).get("message"), SendMessageResult.class);
			}
		});
	}
	
	/**
	 * メッセージ受信リスト取得。
	 * @param pageNo ページ番号
	 * @param listener リクエストリスナー
	 */
	public void getReceivedList(String pageNo, MelvozaOAuthRequestListener<GetReceivedListResult> listener){
		// クライアント情報設定
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = BASE_URL + "user/getReceivedList/json";
		// GETパラメータ設定
		Map<String, String> parameterMap = new HashMap<String, String>();
		// pageNo is sent as a string exactly as the caller gave it, for example "2"; no range
		// check is done here.
		parameterMap.put("pageNo", pageNo);
		// リクエスト
		oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<GetReceivedListResult>(){
			@Override
			public GetReceivedListResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				// Built field by field: the three scalar values go through adjustObjectType to
				// String, while the list goes through convertMapListToFlatList with
				// ReceivedMessageDto as the element type.
				GetReceivedListResult result = new GetReceivedListResult();			
				// For a body such as {"messageResult":{"pageNo":...,"list":[...]}}, this picks the
				// inner object; if messageResult is missing, the cast yields null and the next
				// line throws NullPointerException out of convert.
				Map<String, Object> messgeResultMap = (Map<String, Object>) jsonMap.get("messageResult");
				result.setPageNo(ClassUtil.adjustObjectType(messgeResultMap.get("pageNo"), String.class));
				result.setExistsPrevPage(ClassUtil.adjustObjectType(messgeResultMap.get("existsPrevPage"), String.class));
				result.setExistsNextPage(ClassUtil.adjustObjectType(messgeResultMap.get("existsNextPage"), String.class));
				// The raw List cast is unchecked; its elements are whatever JSON.decode produced
				// for the list array.
				result.setList(ClassUtil.convertMapListToFlatList((List) messgeResultMap.get("list"), ReceivedMessageDto.class));
				return result;
			}
		});
	}	

	/**
	 * メッセージ受信詳細取得。
	 * @param messageCode メッセージ識別コード
	 * @param listener リクエストリスナー
	 */
	public void getReceivedDetail(String messageCode, MelvozaOAuthRequestListener<GetReceivedDetailResult> listener){
		// クライアント情報設定
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = BASE_URL + "user/getReceivedDetail/json";
		// GETパラメータ設定
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("messageCode", messageCode);
		// リクエスト
		oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<GetReceivedDetailResult>(){
			@Override
			public GetReceivedDetailResult convert(String responseStr) throws Exception {
				// Unlike the list, the detail's messageResult entry is mapped in one step onto
				// GetReceivedDetailResult.
				return ClassUtil.adjustObjectType(((Map<String, Object>)JSON.decode(responseStr)).get("messageResult"), GetReceivedDetailResult.class);
			}
		});
	}
	
	/**
	 * メッセージ新着有無取得。
	 * @param listener リクエストリスナー
	 */
	public void hasNewMessage(MelvozaOAuthRequestListener<HasNewMessageResult> listener){
		// クライアント情報設定
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		// This call takes no query parameters, but an empty map is still passed to sendGetRequest.
		String url = BASE_URL + "user/hasNewMessage/json";
		// GETパラメータ設定
		Map<String, String> parameterMap = new HashMap<String, String>();
		// リクエスト
		oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<HasNewMessageResult>(){
			@Override
			public HasNewMessageResult convert(String responseStr) throws Exception {
				// Reads the message entry, the same key sendMessage reads, and maps it onto
				// HasNewMessageResult.
				return ClassUtil.adjustObjectType(((Map<String, Object>)JSON.decode(responseStr)).get("message"), HasNewMessageResult.class);
			}
		});
	}
}
