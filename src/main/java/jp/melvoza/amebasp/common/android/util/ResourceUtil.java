/*
 * Turns the app's generated R class into a map from each nested resource type name, such as
 * "drawable", to a map of field names and integer IDs, read by reflection. The result is built
 * once into a static cache of unmodifiable maps; getResource reads from it and hides a missing or
 * empty table behind an empty map.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * リソース設定から値を取得するユーティリティ
 */
public class ResourceUtil {

	/*
	 * static final
	 */
	private static final String TAG = ResourceUtil.class.getSimpleName();


	/*
	 * static
	 */
	private static Map<String, Map<String, Integer>> resMap;

	/*
	 * コンストラクタ
	 */
	private ResourceUtil(){}

	/*
	 * public static メソッド ここから
	 */

	/**
	 * R.javaに記述された設定をResource名とリソースIDのマップのマップに変換する
	 * @param context コンテキスト
	 * @return Resource名とリソースIDのマップのマップ
	 */
	public static Map<String, Map<String, Integer>> getAllResource(Context context){
		// Only a non-empty cache is reused, so a failed or empty load is tried again on the next
		// call.
		if (resMap != null && resMap.size() != 0) {
			return resMap;
		}
		Class<?> clazz;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			clazz = Class.forName(info.packageName + ".R");
			Map<String, Map<String, Integer>> tempResMap = new HashMap<String, Map<String, Integer>>();
			// クラスリストを作成
			for (Class<?> cls : clazz.getClasses()) {
				// クラス名は設定を用いるリソース名として使用する
				String name = cls.getSimpleName();
				// 各 R クラスのプロパティを設定するmap
				// プロパティ名がリソース名、値がリソースID
				Field[] resFields = cls.getFields();
				Map<String, Integer> resValueMap = new HashMap<String, Integer>();
				// プロパティリストを作成
				for (Field resField : resFields) {
					try {
						String resName = resField.getName();
						// The argument is ignored for static fields; fields that are not Integer,
						// such as int arrays, throw here and are logged and skipped.
						resValueMap.put(resName,
								(Integer) resField.get(resName));
					} catch (Exception ex) {
						SpLog.d(TAG, "リソースの取得中にエラーが発生しました。", ex);
					}
				}
				tempResMap.put(name, Collections.unmodifiableMap(resValueMap));
			}
			resMap = Collections.unmodifiableMap(tempResMap);
		} catch (Exception e) {
			// On failure resMap keeps its previous value, possibly null, which getResource turns
			// into an empty map.
			SpLog.e(TAG, "error", e);
		}
		return resMap;
	}

	/**
	 * 設定したリソース名に対応するID名とIDのマップを取得する<br/>
	 * 存在しない場合には空のマップが返却される
	 * @param context コンテキスト
	 * @param key リソース名
	 * @return ID名とIDのマップ
	 */
	public static Map<String, Integer> getResource(Context context, String key){
		Map<String, Map<String, Integer>> allResMap = getAllResource(context);
		if (allResMap == null || allResMap.size() == 0) {
			return Collections.emptyMap();
		}
		Map<String, Integer> resultMap = allResMap.get(key);
		if (resultMap == null || resultMap.size() == 0) {
			return Collections.emptyMap();
		}
		return resultMap;
	}

}
