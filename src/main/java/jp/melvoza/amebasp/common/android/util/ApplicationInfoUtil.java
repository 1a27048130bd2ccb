/*
 * Looks up the version name of the calling package through the package manager, falling back to a
 * fixed default when the package cannot be found.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApplicationInfoUtil {
	/**
	 * コンストラクタ
	 */
	private ApplicationInfoUtil(){}

	/**
	 * バージョン名を返却する
	 * @param context コンテキスト
	 * @return バージョン名
	 */
	public static String getVersionName(Context context){
		// Returned unchanged when the lookup throws.
		String version = "1.0.0";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
		}
		return version;
	}
}
