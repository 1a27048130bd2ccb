/*
 * Client for the peta count endpoint. getTodayPetaCount sets the OAuth client info on the
 * inherited manager and sends a GET with no parameters. It passes a converter that decodes the
 * JSON body and maps its "peta" member into a GetTodayPetaCountResult. The method returns nothing
 * itself; the caller's listener goes to sendGetRequest along with the converter.
 */
package jp.melvoza.amebasp.core.platform.peta;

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

public class MelvozaPlatformPetaClient extends AbstractMelvozaPlatformClient {

	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/peta/user/";

	public MelvozaPlatformPetaClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * getTodayPetaCount.
	 */
	public void getTodayPetaCount(MelvozaOAuthRequestListener<GetTodayPetaCountResult> listener) {
		// Runs before sendGetRequest on the same manager, so the id, secret and scope are set when
		// the request is sent.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "getTodayPetaCount/json";
		// Left empty; this endpoint is sent no parameters.
		Map<String, String> parameterMap = new HashMap<String, String>();

		oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<GetTodayPetaCountResult>() {
			@Override
			public GetTodayPetaCountResult convert(String responseStr) throws Exception {
				// Decodes the body to a Map and takes its "peta" member. A missing key makes get
				// return null, and that null is what adjustObjectType receives. A body that is not
				// a JSON object fails the cast with a ClassCastException thrown out of convert.
				return ClassUtil.adjustObjectType(((Map<String, Object>) JSON.decode(responseStr)).get("peta"),
						GetTodayPetaCountResult.class);
			}
		});
	}

}
