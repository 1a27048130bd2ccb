/*
 * Runs the OAuth login in a WebView and reports the outcome to the activity that started it.
 * onCreate reads the requestID and client credentials from the launching intent, builds its own
 * MelvozaOAuthManagerAndroidImpl, presets a cancelled result and loads the authorize URL. When the
 * success page starts loading, CustomWebViewClient extracts the code, passes it to the manager,
 * sets RESULT_OK and finishes. Both results carry the requestID, so MelvozaOAuthClientActivity can
 * find the pending request. A spinner covers authorize page loads, and sign-up links can be turned
 * into an empty registration mail.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;

/**
 * {@link MelvozaOAuthManagerAndroidImpl}のログイン処理(≒ユーザ認証)を行うための画面です。<br>
 */
public class MelvozaOAuthLoginActivity extends Activity {
    
    private static final String TAG = MelvozaOAuthLoginActivity.class.getSimpleName();
    
    private static final String NEW_USER_REGIST_URL = "https://signup.example/regist/registerIntro.do";
    private static final String EMPTY_MAIL_SEND_CONFIRM_DIALOG_MESSAGE = "新規会員登録するために空メールを送ってもよろしいですか?";
    private static final String EMPTY_MAIL_SEND_CONFIRM_DIALOG_YES = "はい";
    private static final String EMPTY_MAIL_SEND_CONFIRM_DIALOG_NO = "いいえ";
    /**
     * When the user confirms registration by mail, __replace__ is replaced with applicationScheme.
     */
    private static final String EMPTY_MAIL_TO = "registsp-3419-__replace__@mail.signup.example";
    
    /**
     * Dialog IDs passed to showDialog and dismissDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_WAIT = 100123;
    private static final int DIALOG_REGIST = 100124;
    
    private WebView webView;
    private MelvozaOAuthManager oauthManager = null;
    /**
     * -1 means no request; onCreate finishes when the extra is missing or negative.
     */
    private long requestID = -1;
    private String applicationScheme = null;
    /**
     * Sign-up URL intercepted by shouldOverrideUrlLoading, kept so the dialog's No button can load
     * it.
     */
    private String url = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = this.getIntent();
        
        if(intent == null) {
            this.finish();
            return;
        }
        
        this.requestID = intent.getLongExtra("requestID" , -1);
        String clientID = intent.getStringExtra("clientId");
        String clientSecret = intent.getStringExtra("clientSecret");
        String scope = intent.getStringExtra("scope");
        this.applicationScheme = intent.getStringExtra("applicationScheme");
        
        SpLog.d(TAG, "requestID=" + this.requestID);
        SpLog.d(TAG, "clientId=" + clientID);
        // Only the presence of the secret is logged, shown as asterisks, never its value.
        SpLog.d(TAG, "clientSecret=" + (TextUtils.isEmpty(clientSecret) ? "" : "****"));
        SpLog.d(TAG, "scope=" + scope);
        SpLog.d(TAG, "applicationScheme=" + this.applicationScheme);
        
        // Any missing value ends the activity before a result is set, so the caller gets
        // RESULT_CANCELED with null data, which MelvozaOAuthClientActivity logs and drops.
        if(this.requestID < 0 || TextUtils.isEmpty(clientID) || TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(scope)) {
            
            SpLog.d(TAG, "**** インテントから必要な情報の取得失敗 ****");
            this.finish();
            return;
        }
        
        this.oauthManager = new MelvozaOAuthManagerAndroidImpl(this);
        this.oauthManager.setOAuthClientInfo(clientID, clientSecret, scope);
        
        // 事前に結果をキャンセルに設定します(requestIDも戻します)
        Intent returnIntent = new Intent();
        returnIntent.putExtra("requestID", this.requestID);
        // With this result preset, every exit except the success path (the back key, a failed code
        // parse) returns RESULT_CANCELED with the requestID, and MelvozaOAuthClientActivity then
        // reports a user cancel to the listener.
        this.setResult(Activity.RESULT_CANCELED, returnIntent);
        
        // ログイン認証用のWebView
        this.webView = new WebView(this);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new CustomWebViewClient());
        // Passing true also removes the WebView's disk cache, so the login page is fetched fresh.
        this.webView.clearCache(true);
        this.webView.loadUrl(this.oauthManager.getOAuthAuthorizeURL());
        this.webView.requestFocus();
        
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        
        this.setContentView(this.webView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onResume() {

        super.onResume();
        CookieSyncManager.getInstance().stopSync();
    }
    
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            // Sign-up links are intercepted only when an application scheme was supplied, because
            // the scheme goes into the mail address; otherwise they load normally.
            if(url.startsWith(NEW_USER_REGIST_URL) && !TextUtils.isEmpty(applicationScheme)) {
                
                MelvozaOAuthLoginActivity.this.url = url;
                showDialog(DIALOG_REGIST);
                
                return true;
            }
            
            return super.shouldOverrideUrlLoading(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            
            SpLog.d(TAG, "URL=" + url);

            if (url.startsWith(MelvozaOAuthConst.OAUTH_SERVER_URL
                    + "static/connect_authorize_success.html")) {

                try {
                    // Example: for a success URL ending in ?code=abc, res1[1] is code=abc and res2
                    // is [code, abc], so the code is abc. A URL with no query makes res1[1] throw,
                    // and the catch below leads to a plain finish.
                    String[] res1 = url.split("\\?");
                    String[] res2 = res1[1].split("=");

                    if (res2.length >= 2) {
                        String code = res2[1];

                        SpLog.d(TAG, "認証コード:" + code);

                        // The code goes to the manager before RESULT_OK is set; on that result
                        // MelvozaOAuthClientActivity resends the pending request.
                        MelvozaOAuthLoginActivity.this.oauthManager.setOAuthTokenByCode(code);

                        // 認証が完了しました。インテントに戻します。
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("requestID", requestID);
                        MelvozaOAuthLoginActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                        MelvozaOAuthLoginActivity.this.finish();
                        
                        return;
                    }
                }
                catch (Exception e) {

                    SpLog.d(TAG, "認証失敗", e);
                }

                // 認証が失敗したので、Activityを終了します。
                MelvozaOAuthLoginActivity.this.finish();
            }
            else {
                super.onPageStarted(view, url, favicon);

                // The spinner is shown only for the authorize page; onPageFinished or
                // onReceivedError dismisses it.
                if (url.startsWith(MelvozaOAuthConst.OAUTH_SERVER_URL
                        + "authorize?client_id=")) {
                    
                    MelvozaOAuthLoginActivity.this.showDialog(DIALOG_WAIT);
                }
            }
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            
            super.onPageFinished(view, url);

            try {
                
                // dismissDialog throws IllegalArgumentException when the dialog was never shown,
                // as happens on pages other than the authorize page, so the exception is ignored.
                MelvozaOAuthLoginActivity.this.dismissDialog(DIALOG_WAIT);
            }
            catch(Exception e) {
                
            }
            
            // Persists the cookies set by the page just loaded.
            CookieSyncManager.getInstance().sync();
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            
            try {
                
                MelvozaOAuthLoginActivity.this.dismissDialog(DIALOG_WAIT);
            }
            catch(Exception e) {
                
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        
        // The base implementation returns null, so an unknown id produces no dialog.
        Dialog dialog = super.onCreateDialog(id);

        if(id == DIALOG_WAIT) {
            
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("読み込み中...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            
            dialog = progressDialog;
        }
        else if(id == DIALOG_REGIST) {
            
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            
            // The dialog is not cancelable, so the user must pick Yes or No.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(EMPTY_MAIL_SEND_CONFIRM_DIALOG_MESSAGE);

            alertDialogBuilder.setPositiveButton(EMPTY_MAIL_SEND_CONFIRM_DIALOG_YES, 
                                                 new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    
                    // applicationScheme is non-empty here because shouldOverrideUrlLoading shows
                    // this dialog only when it is; the mail app is opened through ACTION_SENDTO
                    // with a mailto URI.
                    final String mailTo = EMPTY_MAIL_TO.replace("__replace__", applicationScheme);
                    
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailTo));
                    
                    MelvozaOAuthLoginActivity.this.startActivity(intent);
                }
            });
            
            alertDialogBuilder.setNegativeButton(EMPTY_MAIL_SEND_CONFIRM_DIALOG_NO,
                                                 new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    
                    // Choosing No loads the intercepted sign-up page instead of sending mail.
                    MelvozaOAuthLoginActivity.this.webView.loadUrl(MelvozaOAuthLoginActivity.this.url);
                }
            });
            
            try {
                
                // The wait spinner may still be showing from the authorize page load, so it is
                // removed before the confirmation appears.
                MelvozaOAuthLoginActivity.this.dismissDialog(DIALOG_WAIT);
            }
            catch(Exception e) {
                
            }
            
            dialog = alertDialogBuilder.create();
        }
        
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        
        // Back first walks the WebView history; only on the first page does the default handling
        // run, which ends the activity with the preset cancelled result.
        if(keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            
            //履歴があれば前の画面へ
            this.webView.goBack();
            return false;
        }
        
        return super.onKeyUp(keyCode, event);
    }
}
