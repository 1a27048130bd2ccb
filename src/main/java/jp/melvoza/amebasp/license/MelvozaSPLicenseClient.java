/*
 * Asks the licence server whether the logged-in user holds a licence for this app. The request
 * carries the app's package name and is sent through the inherited OAuth manager. The manager is
 * given a converter that turns the JSON reply into the Boolean delivered to the listener.
 */
package jp.melvoza.amebasp.license;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthReponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

/**
 * ログインユーザがこのアプリのライセンスを持つかをライセンスAPIに問い合わせるクライアント
 */
public class MelvozaSPLicenseClient extends AbstractMelvozaPlatformClient {

	/**
	 * Built once by joining the server base URL, the check path and the data-format suffix with no
	 * separators in between.
	 */
	private static final String LICENSE_CHECK_URL = MelvozaPlatformConst.LICENCE_SERVER_URL + "api/license/check/"
			+ MelvozaPlatformConst.DATA_FORMAT;

	/**
	 * Used only to read the package name that identifies which app's licence is checked.
	 */
	private final Context context;

	public MelvozaSPLicenseClient(MelvozaOAuthManager oauthManager, Context context) {
		super(oauthManager);
		this.context = context;
	}

	/**
	 * ライセンスを確認する
	 * @param listener 結果(ライセンスがあればtrue)を受け取るリスナ
	 */
	public void licenseCheck(MelvozaOAuthRequestListener<Boolean> listener) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		// The single request parameter: this app's package name as reported by the Context.
		parameterMap.put("packageName", context.getPackageName());

		oauthManager.sendGetRequest(LICENSE_CHECK_URL, parameterMap, listener, new MelvozaOAuthReponseConverter<Boolean>() {
			@SuppressWarnings("unchecked")
			@Override
			public Boolean convert(String responseStr) throws Exception {
				// 「licensed」が無い応答はライセンスなしとみなす
				Boolean licensed = ClassUtil.adjustObjectType(((Map<String, Object>) JSON.decode(responseStr)).get("licensed"), Boolean.class);
				// Comparing against Boolean.TRUE keeps a null value from being unboxed. Only an
				// actual true means licensed; false and null both mean unlicensed.
				return Boolean.TRUE.equals(licensed);
			}
		});
	}
}
