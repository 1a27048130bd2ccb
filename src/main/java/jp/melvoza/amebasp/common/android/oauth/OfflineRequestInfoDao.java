/*
 * Stores offline requests as rows of OFFLINE_REQUEST_INFO and reads them back for replay. Each
 * public method is synchronized on the DAO and opens, uses and closes its own database handle, so
 * none is held between calls. insert binds nine values in order: ID, user ID, client ID, URL, HTTP
 * method, the two parameter maps, the input object and the creation time in milliseconds.
 * createDtoFromCursor reads columns from index 3 in that same order, deserializing the maps and
 * input object. searchIdListByMelvozaIdAndClientId returns IDs oldest first for the replay loop.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.android.util.DBUtil;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo;
import jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto;
import jp.melvoza.amebasp.common.util.SerializationUtils;

class OfflineRequestInfoDao {

	private final MelvozaOAuthDBHelper helper;

	public OfflineRequestInfoDao(final Context context) {
		helper = new MelvozaOAuthDBHelper(context);
	}

	/**
	 * IDでレコードを取得します。
	 */
	public synchronized MelvozaOAuthRequestInfo selectById(int id) {

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();

			// Returns null when no row has this ID; the cursor and database are still closed by
			// the finally blocks.
			String sql = "select * from OFFLINE_REQUEST_INFO where _ID = ?";
			String[] args = { String.valueOf(id) };
			Cursor cursor = db.rawQuery(sql, args);

			try {
				int count = cursor.getCount();
				if (count == 0) {
					return null;
				}

				cursor.moveToFirst();
				return createDtoFromCursor(cursor);

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * melvozaIDとクライアントIDに一致するレコードのIDを、作成日時順に抽出します。
	 */
	public synchronized List<Integer> searchIdListByMelvozaIdAndClientId(String melvozaId, String clientId) {

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();

			// Sorting by the creation time stored at insert makes the replay resend requests in
			// the order they were registered.
			String sql = "select _ID from OFFLINE_REQUEST_INFO where MELVOZA_ID = ? and CLIENT_ID = ? order by CREATE_DATE";
			String[] args = { melvozaId, clientId };
			Cursor cursor = db.rawQuery(sql, args);

			try {
				int count = cursor.getCount();
				if (count == 0) {
					// An immutable empty list, not null, when nothing matches.
					return Collections.emptyList();
				}

				cursor.moveToFirst();

				List<Integer> resultList = new ArrayList<Integer>(count);

				// The loop is bounded by count, reading column 0 and then advancing, so each
				// matching row adds exactly one ID.
				for (int index = 0; index < count; index++) {
					resultList.add(cursor.getInt(0));
					cursor.moveToNext();
				}

				return resultList;

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 新しいレコードを挿入します。
	 */
	public synchronized void insert(MelvozaOAuthRequestInfo dto) {

		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();

			String sql = "insert into OFFLINE_REQUEST_INFO values (?, ?, ?, ?, ?, ?, ?, ?, ?)";

			// setTransactionSuccessful is reached only if executeInsert does not throw; otherwise
			// endTransaction rolls the insert back.
			db.beginTransaction();
			try {
				SQLiteStatement statement = db.compileStatement(sql);

				try {
					Object[] args = new Object[9];
					// The ID is bound as null rather than chosen by the caller.
					args[0] = null;
					args[1] = dto.oauthManager.getLoginUserMelvozaId();
					args[2] = dto.oauthManager.getClientId();
					args[3] = dto.url;
					args[4] = dto.httpMethod;
					args[5] = dto.parameterMap;
					args[6] = dto.fileParameterMap;
					args[7] = dto.inputDto;
					// Creation time in milliseconds, the column the ID search orders by.
					args[8] = System.currentTimeMillis();

					DBUtil.bindObjectArray(statement, args);

					statement.executeInsert();

				} finally {
					if (statement != null) {
						statement.close();
					}
				}

				db.setTransactionSuccessful();

			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * IDでレコードを削除します。
	 */
	public synchronized void deleteById(int id) {

		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();

			String sql = "delete from OFFLINE_REQUEST_INFO where _ID = ?";

			db.beginTransaction();
			try {
				SQLiteStatement statement = db.compileStatement(sql);

				try {
					Object[] args = new Object[1];
					// The int is boxed to an Integer for binding.
					args[0] = id;

					DBUtil.bindObjectArray(statement, args);

					statement.execute();
				} finally {
					if (statement != null) {
						statement.close();
					}
				}

				db.setTransactionSuccessful();

			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}

		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Cursorの現在位置の情報から、DTOを生成します。
	 */
	private MelvozaOAuthRequestInfo createDtoFromCursor(Cursor cursor) {
		// _ID, MELVOZA_ID, CLIENT_ID の列は読み飛ばす
		int index = 3;

		try {
			// Index starts at 3 and must follow insert's column order: URL, method, the two maps,
			// then the input object; the creation time is not read.
			String url = cursor.getString(index++);

			int http_method = cursor.getInt(index++);

			@SuppressWarnings("unchecked")
			Map<String, String> parameterMap = (Map<String, String>) SerializationUtils
					.deserialize(cursor.getBlob(index++));

			@SuppressWarnings("unchecked")
			Map<String, byte[]> fileParameterMap = (Map<String, byte[]>) SerializationUtils
					.deserialize(cursor.getBlob(index++));

			RPCInputDto inputDto = (RPCInputDto) SerializationUtils
					.deserialize(cursor.getBlob(index++));

			// Manager, listener and last argument are null; a caller must rebuild the info with a
			// live manager before sending, as the retry loop does.
			return new MelvozaOAuthRequestInfo(null, url, http_method,
					parameterMap, fileParameterMap, inputDto, null, null);
		} catch (Exception e) {
			// Any read or deserialization failure is rethrown unchecked, so callers see a
			// RuntimeException wrapping the cause.
			throw new RuntimeException(e);
		}
	}

}
