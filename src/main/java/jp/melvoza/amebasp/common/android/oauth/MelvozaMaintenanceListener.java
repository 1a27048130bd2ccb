/*
 * Sorts request failures: a BadResponseCodeException with status 503 opens a maintenance screen,
 * and any other error is only logged. The class is abstract and keeps the Context given at
 * construction, which maintenanceAction uses to start the screen; success handling is left to
 * subclasses.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.content.Context;
import android.content.Intent;

import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;

/**
 * {@link MelvozaOAuthRequestListener}を継承したメンテナンスリスナーの実装クラスです。<br>
 * メンテナンス情報を受け取ったときは、メンテナンス画面を表示します。<br>
 *
 * @param <T> このリスナーが処理するオブジェクトのタイプ
 * @see MelvozaOAuthRequestListener
 */
public abstract class MelvozaMaintenanceListener<T> implements MelvozaOAuthRequestListener<T> {

	private static final String TAG = MelvozaMaintenanceListener.class.getSimpleName();
	
	/**
	 * メンテナンス画面を表示するためのインテントアクション名<br>
	 */
	public static final String MAINTENANCE_INTENT_ACTION = "jp.melvoza.amebasp.common.android.MAINTENANCE";
	
	/**
	 * Used by maintenanceAction to start the maintenance screen.
	 */
	protected final Context context;
	
	/**
	 * コンストラクタ
	 *  
	 * @param context メンテナンス時、このコンテキストをもとにメンテナンス画面を表示します。
	 */
	public MelvozaMaintenanceListener(Context context) {
		
		this.context = context;
	}
	
	/**
	 * @param error このリスナーが受け取ったエラー内容
	 * @see jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener
	 */
	@Override
	public void onFailure(Throwable error) {

		if(error instanceof BadResponseCodeException) {

			int code = ((BadResponseCodeException) error).getResponseCode();

			// Only 503 counts as maintenance; a 500 or 404, for example, goes to the log branch
			// and nothing further happens.
			if(code == 503) {
			
				this.maintenanceAction((BadResponseCodeException) error);
			}
			else {
				
				SpLog.d(TAG, "エラーが発生しました。status=" + code, error);
			}
		}
		else {
			
			SpLog.d(TAG, "エラーが発生しました。", error);
		}
	}
	
	/**
	 * リクエストが503エラー(メンテナンス中)を返してきた場合に呼び出されるハンドラです。<br>
	 * <br>
	 * {@link MelvozaOAuthConst#IS_MELVOZA}の場合はメンテナンス用アクションのインテントを、<br>
	 * それ以外の場合は{@link MelvozaMaintenanceActivity}を起動します。<br>
	 * <br>
	 * @param error エラー出力を行うためのエラー情報
	 */
	protected void maintenanceAction(BadResponseCodeException error) {
		
		SpLog.d(TAG, "メンテナンス画面を開きます", error);
				
		Intent intent = null;
				
		// With IS_MELVOZA the screen is whichever activity answers MAINTENANCE_INTENT_ACTION;
		// otherwise MelvozaMaintenanceActivity is named explicitly.
		if(MelvozaOAuthConst.IS_MELVOZA) {
					
			intent = new Intent(MAINTENANCE_INTENT_ACTION);
		}
		else {
			
			intent = new Intent(this.context, MelvozaMaintenanceActivity.class);
		}
		
		this.context.startActivity(intent);
	}
}
