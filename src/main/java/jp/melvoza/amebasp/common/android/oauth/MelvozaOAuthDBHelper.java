/*
 * Creates and versions the SQLite database MelvozaOAuth.db. It holds one table,
 * OFFLINE_REQUEST_INFO, whose rows keep request details with serialised BLOB columns.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MelvozaOAuthDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME    = "MelvozaOAuth.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade for an existing database.
     */
    private static final int    DB_VERSION = 3;

    public MelvozaOAuthDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            // オフライン処理時にまとめて処理するためのリクエスト情報
            db.execSQL("CREATE TABLE IF NOT EXISTS OFFLINE_REQUEST_INFO ( "
                    + "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " // このデータのID
                    + "MELVOZA_ID TEXT NOT NULL, " // このデータがどのアメーバIDに所属するか
                    + "CLIENT_ID TEXT NOT NULL, " // このデータがどのクライアントIDに所属するか
                    + "URL TEXT NOT NULL, " // リクエスト先URL
                    + "HTTP_METHOD INTEGER NOT NULL, " // HTTPメソッド
                    + "PARAMETER_MAP BLOB, " // URLリクエストパラメータのBlobデータ
                    + "FILE_PARAMETER_MAP BLOB, " // ファイル添付用パラメータ
                    + "INPUT_DTO BLOB, " // リクエストデータを溜め込んだDTOのBlobデータ
                    + "CREATE_DATE INTEGER NOT NULL" // このデータが登録された時間
                    + ")");

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // setTransactionSuccessful was not reached, so endTransaction in finally rolls back
            // the table creation before the wrapped exception propagates.
            throw new RuntimeException("データベースの初期化に失敗しました。", e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored offline request, and onCreate then rebuilds the
        // table empty.
        db.execSQL("DROP TABLE IF EXISTS OFFLINE_REQUEST_INFO;");
        onCreate(db);
    }
}
