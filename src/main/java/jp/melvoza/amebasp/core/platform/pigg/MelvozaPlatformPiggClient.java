/*
 * Client for two pigg user endpoints. Each method sets the OAuth client info on the inherited
 * manager, builds a URL under BASE_URL and a parameter map, and then calls sendGetRequest with the
 * caller's listener. The converter it passes decodes the JSON body and picks one member: getUser
 * maps "piggUser" into a GetUserResult, while getImageFace takes "imageFaceUrl" as a String.
 * Neither method returns a value.
 */
package jp.melvoza.amebasp.core.platform.pigg;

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

public class MelvozaPlatformPiggClient extends AbstractMelvozaPlatformClient {

	/**
	 * Sent as the globalservicecd parameter, and only by getImageFace.
	 */
	private static final String GLOBALSERVICECD = "sp_platform";

	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/pigg/user/";

	public MelvozaPlatformPiggClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * getUser.
	 */
	public void getUser(String melvozaId, MelvozaOAuthRequestListener<GetUserResult> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "getUser/json";
		Map<String, String> parameterMap = new HashMap<String, String>();
		// The id is put in unchecked; a null id is stored in the HashMap as a null value.
		parameterMap.put("melvozaId", melvozaId);

		oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<GetUserResult>() {
			@Override
			public GetUserResult convert(String responseStr) throws Exception {
				return ClassUtil.adjustObjectType(((Map<String, Object>) JSON.decode(responseStr)).get("piggUser"),
						GetUserResult.class);
			}
		});
	}

	/**
	 * getImageFace.
	 */
	public void getImageFace(String melvozaId, String scale, String direction, String action,
			MelvozaOAuthRequestListener<String> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "getImageFace/json";
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		parameterMap.put("globalservicecd", GLOBALSERVICECD);
		// scale, direction and action are passed through as given, with no validation here.
		parameterMap.put("scale", scale);
		parameterMap.put("direction", direction);
		parameterMap.put("action", action);

		oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<String>() {
			@Override
			public String convert(String responseStr) throws Exception {
				// Takes the "imageFaceUrl" member of the decoded object and converts it to String;
				// a missing key hands null to adjustObjectType.
				return ClassUtil.adjustObjectType(((Map<String, Object>) JSON.decode(responseStr)).get("imageFaceUrl"),
						String.class);
			}
		});
	}

}
