/*
 * Reads licensing settings from the launching activity's manifest meta-data, or takes them through
 * Builder setters, and exposes them read-only once validated. The Builder constructor captures the
 * device's ANDROID_ID and the package name from the context, the setters fill in the rest, and
 * build checks type, policy, period and seed before copying every field into a new
 * AdapterPreference. The private constructor leaves Builder as the only way to create one.
 */
package jp.ne.calmebex.android.market.licensing.auth;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class AdapterPreference{

	/**
	 * Allowed policy names; build only accepts these four values, and LicenseStoreProvider picks a
	 * LicenseStore subclass by comparing against the same constants.
	 */
	public static final String CHECK_POLICY_CLIENT_MANAGED = "ClientManaged";
	public static final String CHECK_POLICY_ONESHOT = "OneShot";
	public static final String CHECK_POLICY_SERVER_MANAGED = "ServerManaged";
	public static final String CHECK_POLICY_STRICT = "Strict";
	/**
	 * Meta-data keys looked up on the calling activity's manifest entry by
	 * newInstanceForManifestMetaData.
	 */
	private static final String KEY_STARTUP = "startup";

	private static final String KEY_POLICY = "policy";

	private static final String KEY_TYPE = "type";

	private static final String KEY_PERIOD = "period";

	private static final String KEY_GRIEF_SEED = "griefseed";

	private Class startupActivityClass = null;
	private String policyString = null;
	private String authType = null;
	/**
	 * -1 means no period was given; build rejects values of zero or below only when the policy is
	 * ClientManaged.
	 */
	private int period = -1;
	private String griefSeed = null;
	private String deviceId = null;
	private String packageName = null;
	
	private AdapterPreference() {
	};

	/**
	 * AndroidManifestからパラメータを抽出する
	 * @param context
	 * @throws Builder.BuilderException
	 * @throws ClassNotFoundException
	 */
	public static AdapterPreference newInstanceForManifestMetaData(Activity context) throws ClassNotFoundException,
			Builder.BuilderException {
		ActivityInfo activityInfo;
		try {
			// Meta-data is read from the calling activity's own component, so the keys must be
			// declared on that activity; a missing component is rethrown unchecked.
			activityInfo = context.getPackageManager().getActivityInfo(context.getComponentName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// metaData is null when the activity declares no meta-data, so this line then throws
		// NullPointerException; a missing startup key passes null to Class.forName.
		Class startupActivityClass = Class.forName(activityInfo.metaData.getString(KEY_STARTUP));
		String policy = activityInfo.metaData.getString(KEY_POLICY);
		String authType = activityInfo.metaData.getString(KEY_TYPE);
		// A missing period falls back to -1, which build rejects for ClientManaged but accepts for
		// every other policy.
		int period = activityInfo.metaData.getInt(KEY_PERIOD, -1);
		String griefSeed = activityInfo.metaData.getString(KEY_GRIEF_SEED);
		// Nothing is validated while reading, so bad or missing manifest values surface as a
		// BuilderException from build here.
		return new Builder(context).setAuthType(authType).setPolicy(policy).setStartupActivityClass(startupActivityClass)
				.setPeriod(period).setGriefSeed(griefSeed).build();
	}

	public String getAuthType() {
		return authType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getGriefSeed() {
		return griefSeed;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getPeriod() {
		return period;
	}

	public String getPolicyString() {
		return policyString;
	}

	public Class getStartupActivityClass() {
		return startupActivityClass;
	}

	public static class Builder {

		private Class startupActivityClass = null;
		private String policy = null;
		private String authType = null;
		private int period = -1;
		private String griefSeed = null;
		private String deviceId = null;
		private String packageName = null;

		public Builder(ContextWrapper context) {
			this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			this.packageName = context.getPackageName();
		}

		/**
		 * AdapterPreferenceをビルドします
		 * @return
		 * @throws BuilderException パラメータに異常な値が存在する場合例外が送出されます。
		 */
		public AdapterPreference build() throws BuilderException {
			// Checks run in this order and the first failure wins; e.g. type "LVL", policy
			// "ClientManaged", period 0 reports the period error even if the seed is also empty.
			if (!AuthenticationLibraryAdapterFactory.LVL.equals(this.authType)
					&& !AuthenticationLibraryAdapterFactory.ALML.equals(this.authType)
					&& !AuthenticationLibraryAdapterFactory.MELVOZA.equals(this.authType)) {
				throw new BuilderException("typeが不正です。:" + this.authType);
			} else if (!CHECK_POLICY_STRICT.equals(policy) && !CHECK_POLICY_SERVER_MANAGED.equals(policy)
					&& !CHECK_POLICY_CLIENT_MANAGED.equals(policy) && !CHECK_POLICY_ONESHOT.equals(policy)) {
				throw new BuilderException("policyが不正です。:" + policy);
			} else if (CHECK_POLICY_CLIENT_MANAGED.equals(policy) && period <= 0) {
				throw new BuilderException("periodが不正です。:" + period);
			} else if (griefSeed == null || "".equals(griefSeed)) {
				throw new BuilderException("GriefSeedが不正です。");
			}
			// Each call copies the builder's fields into a fresh instance, so one builder can
			// produce several independent preferences.
			AdapterPreference preference = new AdapterPreference();
			preference.startupActivityClass = this.startupActivityClass;
			preference.policyString = policy;
			preference.authType = this.authType;
			preference.period = period;
			preference.griefSeed = this.griefSeed;
			preference.deviceId = this.deviceId;
			preference.packageName = packageName;
			return preference;
		}

		/**
		 * 認証ライブラリを識別する文字列を指定します
		 * @param authType
		 * @return
		 */
		public Builder setAuthType(String authType) {
			this.authType = authType;
			return this;
		}

		/**
		 * リプレイ攻撃を防ぐための乱数生成シード
		 * @param griefSeed
		 * @return
		 */
		public Builder setGriefSeed(String griefSeed) {
			this.griefSeed = griefSeed;
			return this;
		}

		/**
		 * アプリの有効期限(clientManaged時のみ必要)
		 * @param period
		 * @return
		 */
		public Builder setPeriod(int period) {
			this.period = period;
			return this;
		}

		/**
		 * 有効期限判定方式を指定します
		 * @param policy
		 * @return
		 */
		public Builder setPolicy(String policy) {
			this.policy = policy;
			return this;
		}

		/**
		 * 起動するActivityを指定します。
		 * @param startupActivityClass
		 * @return
		 */
		public Builder setStartupActivityClass(Class startupActivityClass) {
			this.startupActivityClass = startupActivityClass;
			return this;
		}

		/**
		 * AdapterPreferenceのビルド時に異常な値が検出された場合に送出されます
		 *
		 */
		public static class BuilderException extends Exception {

			public BuilderException(String detailMessage) {
				super(detailMessage);
			}

		}
	}

}
