/*
 * Builds GET requests for the platform's profile and amember endpoints and hands each one, with
 * the caller's listener and an anonymous converter, to the inherited oauthManager, whose convert
 * callback later turns the response body into the result type. Every converter decodes the body as
 * JSON with JSONIC, picks the relevant keys and turns the decoded maps into DTOs through
 * ClassUtil. getProfiles and getOwner first pass the constant client id, secret and scope to
 * setOAuthClientInfo on that manager before sending. getLoginUserProfile makes no such call and
 * sends with whatever settings the manager already has.
 */
package jp.melvoza.amebasp.common.platform.user;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthReponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;
import jp.melvoza.amebasp.common.util.StringUtil;

import net.arnx.jsonic.JSON;

/**
 * タイトルのアメーバIDを管理するクラス
 */
public class MelvozaPlatformUserClient extends AbstractMelvozaPlatformClient {
	/**
	 * Both base URLs are built on PLATFORM_SERVER_URL, and each method appends its action name
	 * followed by "/json".
	 */
	private static final String PROFILE_BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/profile/user/";
	private static final String AMEMBER_BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/amember/user/";
	
	/**
	 * The manager is passed to the superclass, and the oauthManager used by every request below
	 * comes from there.
	 */
	public MelvozaPlatformUserClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}
	
	/**
	 * ログインユーザーのプロフィールを取得する
	 * @param listener 結果を受け取るリスナ
	 */
	public void getLoginUserProfile(MelvozaOAuthRequestListener<ProfileDto> listener) {
		String url = PROFILE_BASE_URL + "getLoginUserProfile/json";
		// The request has no query parameters, but an empty map is still passed to sendGetRequest.
		Map<String, String> parameterMap = new HashMap<String, String>();
		
		oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<ProfileDto>() {
			@SuppressWarnings({})
			@Override
			public ProfileDto convert(String responseStr) throws Exception {
				// The body must decode to an object whose "profile" entry is a single profile map;
				// if that key is absent, adjustObjectType receives null and convert returns null
				// instead of throwing.
				return ClassUtil.adjustObjectType((((Map<String, Object>)JSON.decode(responseStr)).get("profile")), ProfileDto.class);
			}
		});
	}
	
	/**
	 * 複数のアメーバIDのプロフィールを取得する
	 * @param melvozaIds 取得するアメーバIDリスト
	 * @param listener 結果を受け取るリスナ
	 */
	public void getProfiles(Collection<String> melvozaIds, MelvozaOAuthRequestListener<List<ProfileDto>> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = PROFILE_BASE_URL + "getProfiles/json";
		// Copying into a LinkedHashSet drops duplicate ids but keeps first-seen order, so a, b, a
		// is sent as a, b.
		LinkedHashSet<String> melvozaIdSet = new LinkedHashSet<String>(melvozaIds);
		// The joined ids are wrapped in square brackets, so a comma-joined a and b go out as
		// [a,b], with no quotes around the ids.
		String melvozaIdsStr = "[" + StringUtil.combineStringCollection(melvozaIdSet, ",") + "]";
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaIds", melvozaIdsStr);
		
		oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<List<ProfileDto>>() {
			@SuppressWarnings({})
			@Override
			public List<ProfileDto> convert(String responseStr) throws Exception {
				// "profiles" must be a list of maps; the flattening takes every non-null value of
				// each map, so each map may wrap its profile under any key, and a missing key
				// gives a null list.
				List<Map> profilesMapList = (List<Map>)((Map<String, Object>)JSON.decode(responseStr)).get("profiles");
				return ClassUtil.convertMapListToFlatList(profilesMapList, ProfileDto.class);
			}
		});
	}

	/**
	 * 指定アメンバーの所有者を検索する
	 * @param melvozaId 所有者を検索するアメンバーのアメンバーID
	 * @param offset 開始OFFSET
	 * @param limit 取得上限
	 * @param listener 結果を受け取るリスナ
	 */
	public void getOwner(final String melvozaId, final String offset, final String limit, MelvozaOAuthRequestListener<GetOwnerResult> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = AMEMBER_BASE_URL + "getOwner/json";
		Map<String, String> parameterMap = new HashMap<String, String>();
		// offset and limit are sent as the strings given, with no range check here.
		parameterMap.put("melvozaId", melvozaId);
		parameterMap.put("offset", offset);
		parameterMap.put("limit", limit);
		
		oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<GetOwnerResult>() {
			@SuppressWarnings({})
			@Override
			public GetOwnerResult convert(String responseStr) throws Exception {
				// The result is assembled field by field; any missing key becomes null for that
				// field, because adjustObjectType returns null for a null input.
				Map<String, Object> jsonMap = JSON.decode(responseStr);

				GetOwnerResult result = new GetOwnerResult();
				result.setMemberMelvozaId(ClassUtil.adjustObjectType(jsonMap.get("memberMelvozaId"), String.class));
				result.setOffset(ClassUtil.adjustObjectType(jsonMap.get("offset"), Integer.class));
				result.setLimit(ClassUtil.adjustObjectType(jsonMap.get("limit"), Integer.class));
				result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
				// ownerList is flattened the same way as profiles: every non-null value in each
				// map becomes one OwnerDto.
				result.setOwnerList(ClassUtil.convertMapListToFlatList(((List<Map>)jsonMap.get("ownerList")), OwnerDto.class));
				
				return result;
			}
		});
	}
}
