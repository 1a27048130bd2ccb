/*
 * Reads every row of the cookies table in the app's WebView database file, which it opens
 * read-only, and groups the rows by domain and then by cookie name. Each cookie becomes a small
 * map with value, path, expires and secure entries.
 */
package jp.melvoza.amebasp.common.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.melvoza.amebasp.common.android.util.SpLog;

/**
 * WebViewが保存したCookie（webview.dbのcookiesテーブル）を読み出すDAO
 */
public class WebViewCookieDao {

	private static final String TAG = WebViewCookieDao.class.getSimpleName();

	/** WebViewのデータベース名 */
	private static final String DB_NAME = "webview.db";

	private final Context context;

	public WebViewCookieDao(Context context) {
		this.context = context;
	}

	/**
	 * 全てのCookieを取得する
	 * @return ドメイン→Cookie名→属性（value, expires(Long), path, secure(Integer)）のマップ
	 */
	public Map<String, Map<String, Map<String, Object>>> getAllCookieDetail() {
		Map<String, Map<String, Map<String, Object>>> cookies = new HashMap<String, Map<String, Map<String, Object>>>();
		File file = context.getDatabasePath(DB_NAME);
		// With no database file, an empty map is returned and nothing is opened.
		if (!file.exists()) {
			return cookies;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.query("cookies", new String[] { "domain", "name", "value", "path", "expires", "secure" },
					null, null, null, null, null);
			while (cursor.moveToNext()) {
				String domain = cursor.getString(0);
				// Rows are grouped per domain; the inner map is created on the first row seen for
				// that domain.
				Map<String, Map<String, Object>> names = cookies.get(domain);
				if (names == null) {
					names = new HashMap<String, Map<String, Object>>();
					cookies.put(domain, names);
				}
				Map<String, Object> detail = new HashMap<String, Object>();
				detail.put("value", cursor.getString(2));
				detail.put("path", cursor.getString(3));
				// A NULL expires column stays null rather than becoming 0.
				detail.put("expires", cursor.isNull(4) ? null : Long.valueOf(cursor.getLong(4)));
				detail.put("secure", Integer.valueOf(cursor.getInt(5)));
				// A repeated name within a domain replaces the earlier row's details.
				names.put(cursor.getString(1), detail);
			}
		} catch (SQLiteException e) {
			// On a read error, the error is logged and the map is returned with whatever rows were
			// already read.
			SpLog.d(TAG, "Cookieを読み出せませんでした", e);
		} finally {
			// The cursor is closed before the database, whether the loop finished or failed.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return cookies;
	}
}
