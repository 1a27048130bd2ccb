/*
 * Tells whether a given Service class currently appears among the device's running services.
 */
package jp.melvoza.amebasp.common.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Serviceに関する便利メソッドを持つクラス
 */
public class ServiceUtil {
	/* ログ用タグ */
	private static final String TAG = ServiceUtil.class.getSimpleName();
	
	
	/*
	 * static ここから
	 */
	public static Activity holdActivity;			
	

	/*
	 * ServiceがAndroid上で動いているか否かを起動中実行中リストから判定 .
	 *
	 * @param context アプリケーション コンテキスト
	 * @param service 判定対象Service クラス
	 * @return trueの場合には実行中
	 */
	public static boolean isServiceRunning(Context context, Class<?> service) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and the match is on the fully
		// qualified class name, so a same-named class in another package does not count.
		for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service.getName().equals(serviceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
}
