/*
 * Connects the AuthenticationLibraryAdapter contract to a LicenseChecker. auth stores the request
 * and listener, builds a LicenseStore from the request's adapter preference and SALT, and starts
 * checkAccess with this object as the AdapterCallback. The checker then calls allow, deny or
 * handleError. Each of these builds an AuthenticationResponse from the stored request and hands it
 * to the stored listener. auth must therefore run before any callback, because all of them use
 * request and listener.
 */
package jp.ne.calmebex.android.market.licensing.auth.handler;

import android.content.Context;
import android.util.Log;

import jp.ne.calmebex.android.market.licensing.auth.AuthenticationLibraryAdapter;
import jp.ne.calmebex.android.market.licensing.auth.AuthenticationRequest;
import jp.ne.calmebex.android.market.licensing.auth.AuthenticationResponse;
import jp.ne.calmebex.android.market.licensing.auth.OnAuthenticationListener;
import jp.ne.calmebex.android.market.licensing.auth.status.LicenseStore;
import jp.ne.calmebex.android.market.licensing.auth.status.LicenseStoreProvider;

/**
 * アプリケーション認証アダプター
 */
public class DefaultAuthenticationAdapter implements AuthenticationLibraryAdapter,AdapterCallback{

	private static final String TAG = DefaultAuthenticationAdapter.class.getSimpleName();

    /**
     * ポリシーサルト.
     */
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
    	    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    	    0
    }; 
    
    LicenseChecker checker;
    
    //リクエスト
    AuthenticationRequest request;
    
    //リスナー
    OnAuthenticationListener listener;
    
    //ステータス保持
    private LicenseStore  status=null;    
	
    /**
     * LicenseStoreを返す（未作成なら作成する）
     */
    public LicenseStore getStatus(Context context){
        // The store is built once and then reused. Later calls ignore their context argument, and
        // this.request must already be set because its adapter preference is read here.
        if(this.status==null){
        	this.status=LicenseStoreProvider.createPolicy(
        			context,
        			this.request.getAdapterPreference(),
        			SALT);
        }
    	return this.status;
    }
	
    @Override
	public void allow() {
		Log.d(TAG, "allow");

		//レスポンス作成
		AuthenticationResponse response=new AuthenticationResponse(this.request.getContext(),this.request.getAdapterPreference());
		// Reports LICENSED without looking at the store's recorded state.
		response.setResponseCode(AuthenticationResponse.RESPONSE_CODE.LICENSED);
		//コールバック
		this.listener.onAuthenticationResponse(response);
	}

	@Override
	public void handleError(ApplicationErrorType errorType) {
		Log.d(TAG, "applicationError:" + errorType);
		
		//レスポンス作成
		AuthenticationResponse response=new AuthenticationResponse(this.request.getContext(),this.request.getAdapterPreference());
		
		// Maps the checker's error type to a response code. Error types without a case here still
		// reach the listener, with no code set by this method.
		switch (errorType) {
		//パッケージエラー
		case INVALID_PACKAGE_NAME:
			response.setResponseCode(AuthenticationResponse.RESPONSE_CODE.UNDEFINED);
			response.setUnDefinedErrorTitle("パッケージエラー");
			response.setUnDefinedErrorMessage("アプリケーションがインストールされていません。" + this.request.getAdapterPreference().getPackageName());
			break;
		//ユーザID不整合エラー
		case NON_MATCHING_UID:
			response.setResponseCode(AuthenticationResponse.RESPONSE_CODE.ERROR_SERVER_CONNECTION);
			break;
		case NOT_MARKET_MANAGED:
			response.setResponseCode(AuthenticationResponse.RESPONSE_CODE.ERROR_NOT_MARKET_MANAGED);
			break;
		case COULD_NOT_BIND_SERVICE:
			response.setResponseCode(AuthenticationResponse.RESPONSE_CODE.ERROR_BIND_MARKET);
			break;
		case MISSING_PERMISSION:
			// A missing permission throws instead of notifying the listener, so the caller gets an
			// exception rather than a response.
			throw new RuntimeException("パーミッション設定がありません。AndroidManifest.xmlに「com.android.vending.CHECK_LICENSE」を設定して下さい。");
		default:
			break;
		}
		//コールバック
		this.listener.onAuthenticationResponse(response);
	}

	@Override
	public void auth(AuthenticationRequest request,OnAuthenticationListener listener) {
		
		//引数を設定
		this.request=request;
		this.listener=listener;
		
		//チェッカの起動
		LicenseStore licenseStatus=getStatus(this.request.getContext());
		
		// The checker receives the same LicenseStore that deny reads later, so the last response
		// it records decides the code that deny reports.
		this.checker=new LicenseChecker(
				this.request.getContext(),
				licenseStatus, 
				this.request.getAdapterPreference().getGriefSeed());
        
        this.checker.checkAccess(this);
	}
	
	@Override
	public void deny() {
		//レスポンス作成
		AuthenticationResponse response=new AuthenticationResponse(this.request.getContext(),this.request.getAdapterPreference());
		
		LicenseStore licenseStatus=getStatus(this.request.getContext());
		Log.d(TAG, "dontallow:"+licenseStatus.getLastResponse());
		
		// The code comes from the store's last response. For example, SERVER_ERROR becomes
		// ERROR_SERVER_CONNECTION, and unlisted values leave the code unset.
		switch(licenseStatus.getLastResponse()){
		case NOT_LICENSED:
			response.setResponseCode(AuthenticationResponse.RESPONSE_CODE.NOT_LICENSED);
			break;
		case SERVER_ERROR:
			response.setResponseCode(AuthenticationResponse.RESPONSE_CODE.ERROR_SERVER_CONNECTION);
			break;
		case LICENSED:
			response.setResponseCode(AuthenticationResponse.RESPONSE_CODE.LICENSED);
			break;
		default:
			break;
		}

		//コールバック
		this.listener.onAuthenticationResponse(response);
	}

	@Override
	public void onDestory() {
		// checker stays null until auth runs, so calling this before auth does nothing.
		if(this.checker!=null){
			Log.d(TAG, "onDestory");
			this.checker.destroy();
		}
	}
}
