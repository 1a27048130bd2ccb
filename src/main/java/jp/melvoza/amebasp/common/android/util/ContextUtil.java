/*
 * Gives other code a Context for the home application package, or a yes/no check for it, and sends
 * the user to the store listing when that package is absent. getMelvozaSPHomeContext and
 * isMelvozaSPHomeInstall share the same rule: code already running inside that package gets its
 * own context back, and any other caller gets one built by createPackageContext. Only
 * getMelvozaSPHomeContext acts on failure: it logs, opens the store and then throws.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import jp.melvoza.amebasp.common.android.exception.MelvozaSPHomeNotInstallException;

public class ContextUtil {

	/* ログ用タグ */
	private static final String TAG = ContextUtil.class.getSimpleName();
	
	/** Amebaをインストールするマーケットリンク */
	public static final String MELVOZA_SP_HOME_MARKET_URI = "market://details?id=jp.melvoza";

	/** Amebaのパッケージ名 */
	public static final String MELVOZA_SP_HOME_APPLICATION_PACKAGE_NAME = "jp.melvoza";
	
	/*
	 * コンストラクタ
	 */
	private ContextUtil() {
	}

	/**
	 * MelvozaSPのホームアプリケーションのコンテキストを生成する。<br/>
	 * ホームアプリケーション自身の場合には渡されたコンテキストを返却する
	 * @param context コンテキスト
	 * @return ホームアプリケーションのコンテキスト
	 * @throws MelvozaSPHomeNotInstallException Amebaのホームアプリケーションがインストールされていない場合
	 */
	public static Context getMelvozaSPHomeContext(final Context context) throws MelvozaSPHomeNotInstallException {
		
		// ホームアプリケーション自身の場合には渡されたコンテキストを返却する
		if(MELVOZA_SP_HOME_APPLICATION_PACKAGE_NAME.equals(context.getPackageName())){
			return context;
		}
		
		Context melvozaSPHomeContext;
		try {
			// 他アプリケーションからAmeba SPのデータを参照するためにコンテキストを生成する
			melvozaSPHomeContext = context.createPackageContext(MELVOZA_SP_HOME_APPLICATION_PACKAGE_NAME
					, Context.CONTEXT_RESTRICTED);
		} catch (PackageManager.NameNotFoundException e) {
			SpLog.d(TAG, "MelvozaSPのホームアプリケーションの情報にアクセスするためのコンテキストを作成できませんでした", e);
			// The store is opened before the exception is raised, so callers that catch it need
			// not open it again.
			openMelvozaSPHomeMarket(context);
			throw new MelvozaSPHomeNotInstallException(e);
		}
		return melvozaSPHomeContext;
	}
	
	/**
	 * Amebaをインストールするためにマーケットを開く
	 * @param context コンテキスト
	 */
	public static void openMelvozaSPHomeMarket(Context context){
		try {
			Uri marketUri = Uri.parse(MELVOZA_SP_HOME_MARKET_URI);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
			// Needed because the given context may be a service or application context rather than
			// an Activity.
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(marketIntent);
		} catch (Exception e) {
			// Any failure, such as no app handling market URIs, ends here with a short toast
			// instead of propagating.
			SpLog.d(TAG, "マーケットの画面を開けませんでした", e);
			Toast.makeText(context, "マーケットの画面を開けませんでした", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * MelvozaSPのホームアプリケーションがインストールされているかを確認する
	 * @param context コンテキスト
	 * @return trueの場合にはインストールされている
	 */
	public static boolean isMelvozaSPHomeInstall(final Context context){
		try {
			Context melvozaSPHomeContext;
			if(MELVOZA_SP_HOME_APPLICATION_PACKAGE_NAME.equals(context.getPackageName())){
				melvozaSPHomeContext = context;
			}else{
				// アプリケーションのインストール確認のためのコンテキストを生成する
				// ここで、NameNotFoundExceptionが発生するとインストールされていない
				melvozaSPHomeContext = context.createPackageContext(MELVOZA_SP_HOME_APPLICATION_PACKAGE_NAME,
						Context.CONTEXT_RESTRICTED);
			}
			return melvozaSPHomeContext != null;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
}
