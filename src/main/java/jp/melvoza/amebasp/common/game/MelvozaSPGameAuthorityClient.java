/*
 * Abstract RPC client that adds game-specific helpers on top of AbstractMelvozaSPRPCClient.
 * createGameToken builds a signed token: it appends a fresh UUID, the current time in
 * milliseconds, the game ID and the game key to the caller's values, then signs the list with the
 * game secret through SecretTokenCreator. getMajorVersionFromStringVersion reads the leading
 * number of a version string and falls back to 1.
 */
package jp.melvoza.amebasp.common.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.rpc.AbstractMelvozaSPRPCClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class MelvozaSPGameAuthorityClient extends AbstractMelvozaSPRPCClient {
	private static final Log log = LogFactory.getLog(MelvozaSPGameAuthorityClient.class);

	/**
	 * Static, so one value is shared by every instance of every subclass.
	 */
	protected static String lastRegistEnrollmentMelvozaId = null;

	public MelvozaSPGameAuthorityClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * Subclasses may override this to sign for another game ID. It unboxes the configured Long, so
	 * a GAME_ID that was missing or non-numeric (and therefore null) throws NullPointerException
	 * here.
	 */
	protected long getGameId() {
		return MelvozaSPGameAuthorityConst.GAME_ID;
	}

	/**
	 * ゲーム用トークンを作成。
	 *
	 * @param params
	 * @return
	 */
	protected String createGameToken(Object... params) {
		List<Object> paramList = new ArrayList<Object>();
		// Null or empty params simply add nothing, and the four fixed values still follow.
		if (params == null || params.length == 0) {
		} else {
			paramList.addAll(Arrays.asList(params));
		}

		// The values are fed to the MAC in the order they sit in paramList, so reordering these
		// additions changes every token.
		String uuidStr = UUID.randomUUID().toString();
		paramList.add(uuidStr);

		String timeStampStr = String.valueOf(System.currentTimeMillis());
		paramList.add(timeStampStr);
		// This is autoboxed to Long, so the signer turns it into decimal text, for example 42
		// becomes "42".
		paramList.add(getGameId());
		paramList.add(MelvozaSPGameAuthorityConst.GAME_KEY);

		String secretToken = SecretTokenCreator.createToken(MelvozaSPGameAuthorityConst.GAME_SECRET, paramList.toArray(new Object[0]));
		// The result has the form uuid:millis:base64mac. Neither the UUID nor the Base64 text
		// contains a colon, so splitting on ':' gives exactly three parts.
		String gameToken = uuidStr + ":" + timeStampStr + ":" + secretToken;

		return gameToken;
	}

	/**
	 * バージョン文字列からメジャーバージョンを判定します。
	 * @param versionStr バージョン文字列
	 * @return メジャーバージョン
	 */
	protected int getMajorVersionFromStringVersion(String versionStr) {
		// This default is returned for null, empty or non-numeric input.
		int majorVersion = 1;
		if (versionStr == null || "".equals(versionStr)) {
		} else {
			int index = versionStr.indexOf('.');
			String majorVersionStr = null;
			// For example, "2.10.3" gives "2" and so 2, and "10" has no dot and gives 10. ".5"
			// gives an empty prefix, which fails parsing and leaves 1.
			if (index != -1) {
				majorVersionStr = versionStr.substring(0, index);
			} else {
				majorVersionStr = versionStr;
			}

			try {
				majorVersion = Integer.parseInt(majorVersionStr);
			} catch (NumberFormatException e) {
			}
		}
		return majorVersion;
	}

}
