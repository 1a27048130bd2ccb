package jp.ne.calmebex.android.market.licensing.auth.status;

import android.content.Context;

import jp.ne.calmebex.android.market.licensing.auth.AdapterPreference;
import jp.ne.calmebex.android.market.licensing.util.LogUtil;

/**
 * ライセンス管理ストレージクラスを生成するクラス
 *
 */
public class LicenseStoreProvider {

	private static final String TAG = LicenseStoreProvider.class.getSimpleName();
	/**
	 * 
	 * @param context
	 * @param preference
	 * @param salt 保存時のデータ保護キーを生成するsalt
	 * @return ポリシー設定がない場合はnull
	 */
	public static LicenseStore createPolicy(Context context, AdapterPreference preference, byte[] salt) {
		LogUtil.debug(TAG, "create Policy");
		LicenseStore util = null;
		String policy = preference.getPolicyString();
		if (policy != null) {
			Obfuscator obfuscator = new DeviceObfuscator(salt, preference.getPackageName(),preference.getDeviceId());
			if (AdapterPreference.CHECK_POLICY_STRICT.equals(policy)) {
				LogUtil.debug(TAG, "strict");
				util = new StrictPolicy(context, obfuscator);
			} else if (AdapterPreference.CHECK_POLICY_ONESHOT.equals(policy)) {
				LogUtil.debug(TAG, "oneshot");
				util = new OneShotPolicy(context, obfuscator);
			} else if (AdapterPreference.CHECK_POLICY_SERVER_MANAGED.equals(policy)) {
				LogUtil.debug(TAG, "serverManaged");
				util = new ServerManagedPolicy(context, obfuscator);
			} else if (AdapterPreference.CHECK_POLICY_CLIENT_MANAGED.equals(policy)) {
				LogUtil.debug(TAG, "clientManaged");
				// Period is in days; e.g. 30 gives an expiry 30 days after this
				// ClientManagedPolicy is constructed.
				util = new ClientManagedPolicy(context, obfuscator, preference.getPeriod());
			} else {
				// An unrecognised non-null name throws unchecked instead of returning null.
				throw new RuntimeException("policy設定がありません。");
			}
		}
		return util;
	}
}
