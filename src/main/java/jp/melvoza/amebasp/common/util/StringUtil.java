package jp.melvoza.amebasp.common.util;

import java.util.Collection;

/**
 * 文字列関連のUtilクラス
 */
public class StringUtil {

	private StringUtil() {}

	/**
	 * 文字列のコレクションを区切り文字で連結する
	 * @param strings 連結する文字列
	 * @param separator 区切り文字
	 * @return 連結した文字列
	 */
	public static String combineStringCollection(Collection<String> strings, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String s : strings) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(s);
		}
		return sb.toString();
	}
}
