/*
 * Sends activity log entries to the api/actlog endpoint of the log server. actlog first sets the
 * shared OAuth manager's client info to the Melvoza client. It then builds GET parameters from the
 * logged-in user ID, the game ID and the action code, sends them without authority, and reports
 * the outcome through the listener.
 */
package jp.melvoza.amebasp.common.log;

import java.util.HashMap;
import java.util.Map;

import jp.melvoza.amebasp.common.game.MelvozaSPGameAuthorityConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;

public class MelvozaSPLogClient extends AbstractMelvozaPlatformClient {

	private static final String BASE_URL = MelvozaPlatformConst.LOG_SERVER_URL + "api/";

	public MelvozaSPLogClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}

	public void actlog(int act, int spnd, MelvozaOAuthRequestListener<Void> listener) {
		// This changes client info on the shared manager object before the request is built.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "actlog";
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("id", oauthManager.getLoginUserMelvozaId());
		// String.valueOf on a null Long sends the text "null".
		parameterMap.put("gid", String.valueOf(MelvozaSPGameAuthorityConst.GAME_ID));
		parameterMap.put("act", String.valueOf(act));
		// spnd is sent only for act 3; for any other act, the argument is ignored.
		if (act == 3) {
			parameterMap.put("spnd", String.valueOf(spnd));
		}

		// No converter is passed, which matches the Void result type of the listener.
		oauthManager.sendGetRequestWithoutAuthority(url, parameterMap, listener, null);
	}

}
