/*
 * Binds Java values to the numbered parameters of an SQLiteStatement by their runtime type and
 * reads booleans and dates back from a Cursor.
 */
package jp.melvoza.amebasp.common.android.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import jp.melvoza.amebasp.common.util.SerializationUtils;

/**
 * SQLite DB を操作するための共通処理クラス
 */
public class DBUtil {
	private DBUtil(){}
	public static void bindObject(SQLiteStatement stmt, int index, Object obj){
		if (obj == null) {
			stmt.bindNull(index);
		} else if (obj instanceof String) {
			stmt.bindString(index, (String) obj);
		} else if ((obj instanceof Integer) || (obj instanceof Long) || (obj instanceof Short) || (obj instanceof Byte)) {
			stmt.bindLong(index, ((Number) obj).longValue());
		} else if ((obj instanceof Float) || (obj instanceof Double) || (obj instanceof BigDecimal)) {
			stmt.bindDouble(index, ((Number) obj).doubleValue());
		} else if (obj instanceof Boolean) {
			// Stored as 1 or 0, matching intAsBoolean and booleanAsInt.
			if (((Boolean) obj) == true) {
				stmt.bindLong(index, 1);
			} else {
				stmt.bindLong(index, 0);
			}
		} else if (obj instanceof Date) {
			// Stored as epoch milliseconds, which getDate turns back into a Date.
			stmt.bindLong(index, ((Date) obj).getTime());
		} else if (obj instanceof byte[]) {
			stmt.bindBlob(index, (byte[]) obj);
		} else if (obj instanceof Enum) {
			stmt.bindString(index, ((Enum<?>) obj).name());
		} else if (obj instanceof Serializable) {
			try {
				stmt.bindBlob(index, SerializationUtils.serialize((Serializable) obj));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			stmt.bindString(index, obj.toString());
		}
	}

	public static void bindObjectArray(SQLiteStatement stmt, Object[] params) {
		for (int i = 0, end = params.length; i < params.length; i++) {
			Object param = params[i];
			// SQLite parameter indexes start at 1, so params[0] binds to index 1.
			DBUtil.bindObject(stmt, i + 1, param);

		}
	}

	public static void bindObjectList(SQLiteStatement stmt, List<Object> params) {
		DBUtil.bindObjectArray(stmt, params.toArray(new Object[] {}));
	}

	public static boolean getBoolean(Cursor cursor, int columnIndex) {
		return intAsBoolean(cursor.getInt(columnIndex));
	}

	public static boolean intAsBoolean(int flag) {
		return flag != 0;
	}

	public static int booleanAsInt(boolean flag) {
		return flag ? 1 : 0;
	}

	public static Date getDate(Cursor cursor, int columnIndex) {
		// The string check returns null for an SQL NULL column instead of reading it as a number.
		return cursor.getString(columnIndex) == null ? null : new Date(
				cursor.getLong(columnIndex));
	}
}
