/*
 * Wraps the platform's SP point endpoints for reading a user's point total and for adding or
 * drawing points. Each method sets the client info constants on the shared oauthManager, then
 * builds the URL and a map of string parameters. It then sends the request with the caller's
 * listener and an anonymous converter. Unlike the profile image client, every converter here reads
 * only the "data" member of the decoded JSON and maps that onto the result type. The two write
 * calls also attach the terminal id and go through the offline-retry POST instead of a plain GET
 * or POST.
 */
package jp.melvoza.amebasp.core.platform.sppoint;

import java.util.HashMap;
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
 * SPポイントAPI。
 *
 */
public class MelvozaPlatformSpPointClient extends AbstractMelvozaPlatformClient {
	/** SPポイントAPIベースURL。 */
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/spPoint/";

	/**
	 * コンストラクタ。
	 *
	 * @param oauthManager MelvozaOAuthManager
	 */
	public MelvozaPlatformSpPointClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * Gets the total activity point for the user.
	 *
	 * @param appId
	 *            アプリ識別ID (例：i*****)
	 * @param activityType
	 *            行動種別
	 * @param listener
	 *            リクエストリスナー
	 */
	public void getTotalActivityPoint(String appId, String activityType,
			MelvozaOAuthRequestListener<GetTotalActivityPointResult> listener) {
		// Set on every call so each request carries these constants regardless of earlier use of
		// the shared oauthManager.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = BASE_URL + "user/getTotalActivityPoint/json";

		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("appId", appId);
		// activityType travels as a string here even though the result types declare it Integer.
		parameterMap.put("activityType", activityType);

		oauthManager.sendGetRequest(url,
				parameterMap, listener,
				new MelvozaOAuthReponseConverter<GetTotalActivityPointResult>() {

					@Override
					public GetTotalActivityPointResult convert(String responseStr) throws Exception {
						Map<String, Object> jsonMap = JSON.decode(responseStr);
						// Only the "data" object is mapped, so fields at the top level of the
						// response are not read.
						return ClassUtil.adjustObjectType(jsonMap.get("data"), GetTotalActivityPointResult.class);
					}
				});
	}

	/**
	 * Adds the user activity point for the specified user.
	 *
	 * @param appId
	 *            アプリ識別ID (例：i*****)
	 * @param activityType
	 *            行動種別
	 * @param point
	 *            ポイント (積算型はその旨を示すマイナスの値)
	 * @param description
	 *            ログ用説明文言
	 * @param listener
	 *            リクエストリスナー
	 */
	public void addUserActivityPoint(String appId, String activityType, String point, String description,
			MelvozaOAuthRequestListener<AddUserActivityPointResult> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = BASE_URL + "addUserActivityPoint/json";
		// The terminal id is read from oauthManager on each call and sent as the devices
		// parameter.
		String devices = oauthManager.getTerminalId();

		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("appId", appId);
		parameterMap.put("activityType", activityType);
		// point is forwarded as the caller's string with no parsing or range check here, so a
		// negative value reaches the server as written.
		parameterMap.put("point", point);
		parameterMap.put("description", description);
		parameterMap.put("devices", devices);

		// Sent through sendPostRequestWithOfflineRetry, not the plain sendPostRequest, so any
		// retrying happens inside oauthManager.
		oauthManager.sendPostRequestWithOfflineRetry(url,
				parameterMap, listener, new MelvozaOAuthReponseConverter<AddUserActivityPointResult>() {

			@Override
			public AddUserActivityPointResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				return ClassUtil.adjustObjectType(jsonMap.get("data"), AddUserActivityPointResult.class);
			}
		});
	}

	/**
	 * Draws the user activity point for the specified user.
	 *
	 * @param appId
	 *            アプリ識別ID (例：i*****)
	 * @param activityType
	 *            行動種別
	 * @param point
	 *            ポイント (積算型はその旨を示すマイナスの値)
	 * @param description
	 *            ログ用説明文言
	 * @param listener
	 *            リクエストリスナー
	 */
	public void drawUserActivityPoint(String appId, String activityType, String point, String description,
			MelvozaOAuthRequestListener<DrawUserActivityPointResult> listener) {
		
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = BASE_URL + "drawUserActivityPoint/json";
		String devices = oauthManager.getTerminalId();

		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("appId", appId);
		parameterMap.put("activityType", activityType);
		parameterMap.put("point", point);
		parameterMap.put("description", description);
		parameterMap.put("devices", devices);

		// Same parameters and offline-retry POST as addUserActivityPoint; only the endpoint and
		// the result type differ.
		oauthManager.sendPostRequestWithOfflineRetry(url, parameterMap, listener,
				new MelvozaOAuthReponseConverter<DrawUserActivityPointResult>() {

					@Override
					public DrawUserActivityPointResult convert(String responseStr) throws Exception {
						Map<String, Object> jsonMap = JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(
								jsonMap.get("data"), DrawUserActivityPointResult.class);
					}
				});
	}

}
