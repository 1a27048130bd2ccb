/*
 * Fetches three home-screen JSON resources from the SP API server and turns each response into a
 * result object. Each public method first sets the OAuth client info on the shared oauthManager,
 * then issues a GET to a fixed path under BASE_URL with no parameters, passing the caller's
 * listener together with an anonymous converter. The converter decodes the body with JSONIC into a
 * map and copies values into the result types, turning list elements into DTOs one by one.
 */
package jp.melvoza.amebasp.core.home;

import java.util.ArrayList;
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
 * Home API Client.
 * 
 */
public class MelvozaHomeClient extends AbstractMelvozaPlatformClient {
	/**
	 * Each endpoint name such as getCheckList.json is concatenated to this prefix with no
	 * separator added, so the prefix must end in a slash as it does here.
	 */
	private static final String BASE_URL = MelvozaPlatformConst.SPAPI_SERVER_URL + "api/home/";

	/**
	 * Constructor.
	 * 
	 * @param oauthManager
	 */
	public MelvozaHomeClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * ChecList取得.
	 * 
	 * @param listener
	 */
	public void getCheckList(final MelvozaOAuthRequestListener<GetCheckListResult> listener) {
		// Client info goes onto the shared oauthManager before sending; every method here repeats
		// this step rather than relying on an earlier call.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "getCheckList.json";
		// Empty map: these endpoints are requested with no query parameters.
		Map<String, String> parameterMap = new HashMap<String, String>();
		oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<GetCheckListResult>() {
			@Override
			public GetCheckListResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				GetCheckListResult result = new GetCheckListResult();
				result.setMelvozaId(ClassUtil.adjustObjectType(jsonMap.get("melvozaId"), String.class));
				List<CheckListDto> checkList = new ArrayList<CheckListDto>();
				// Unchecked cast of the decoded array; if the key is missing the loop throws
				// NullPointerException out of convert.
				List<Map> list = (List<Map>) jsonMap.get("checklist");
				for (Map map : list) {
					CheckListDto dto = ClassUtil.adjustObjectType(map, CheckListDto.class);
					checkList.add(dto);
				}
				result.setCheckList(checkList);
				return result;
			}
		});
	}

	/**
	 * getCommentHistory取得.
	 * 
	 * @param listener
	 */
	public void getCommentHistory(final MelvozaOAuthRequestListener<GetCommentHistoryResult> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "getCommentHistory.json";
		Map<String, String> parameterMap = new HashMap<String, String>();
		oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<GetCommentHistoryResult>() {
			@Override
			public GetCommentHistoryResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				GetCommentHistoryResult result = new GetCommentHistoryResult();
				result.setMelvozaId(ClassUtil.adjustObjectType(jsonMap.get("melvozaId"), String.class));
				List<CommentHistoryDto> commentHistory = new ArrayList<CommentHistoryDto>();
				// Same handling as the checklist array: a missing commentHistory key makes the
				// loop throw from convert.
				List<Map> list = (List<Map>) jsonMap.get("commentHistory");
				for (Map map : list) {
					CommentHistoryDto dto = ClassUtil.adjustObjectType(map, CommentHistoryDto.class);
					commentHistory.add(dto);
				}
				result.setCommentHistory(commentHistory);
				return result;
			}
		});
	}

	/**
	 * getNotify取得.
	 * 
	 * @param listener
	 */
	public void getNotify(final MelvozaOAuthRequestListener<GetNotifyResult> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "getNotify.json";
		Map<String, String> parameterMap = new HashMap<String, String>();
		oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<GetNotifyResult>() {
			@Override
			public GetNotifyResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				// The whole top-level map is converted at once, rather than per key and per list
				// element as in the other two converters.
				return ClassUtil.adjustObjectType(jsonMap, GetNotifyResult.class);
			}
		});
	}

}
