/*
 * Connects the generic authentication interface to LicenseChecker. auth stores the request and
 * listener, builds a fresh response, and starts a checker whose outcome comes back through the
 * three LicenseCallback methods. Each callback sets a code on that shared response and passes it
 * to the same listener. So auth must run before any callback, getLicenseStore or onDestory, since
 * they read request, response, listener or checker. The LicenseStore is created once and reused by
 * later auth calls.
 */
package jp.ne.calmebex.android.market.licensing.auth.verify;

import android.content.Context;
import android.util.Log;

import jp.ne.calmebex.android.market.licensing.auth.AuthenticationLibraryAdapter;
import jp.ne.calmebex.android.market.licensing.auth.AuthenticationRequest;
import jp.ne.calmebex.android.market.licensing.auth.AuthenticationResponse;
import jp.ne.calmebex.android.market.licensing.auth.OnAuthenticationListener;
import jp.ne.calmebex.android.market.licensing.auth.status.LicenseStore;
import jp.ne.calmebex.android.market.licensing.auth.status.LicenseStoreProvider;

public class LicenseAdapter implements AuthenticationLibraryAdapter, LicenseCallback {
    private static final String TAG = LicenseAdapter.class.getSimpleName();

    // Salt for the cached license data; set to the application's own value.
    private static final byte[] seedBytes = new byte[] {
            0, 0, 0, 0, 0, 0
            , 0, 0, 0, 0, 0, 0, 0
            , 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * These four fields are set by auth and read by the callbacks that follow.
     */
    private AuthenticationRequest request;
    private AuthenticationResponse response;
    private OnAuthenticationListener listener;
    private LicenseChecker checker;
    private LicenseStore licenseStore;

    public LicenseAdapter() {
    }

    /**
     * Creates the store on first use from the current request's adapter preference and seedBytes.
     * Later calls return the same instance, so the first request's preference stays in effect. It
     * needs request to be set, which auth does first.
     */
    public LicenseStore getLicenseStore(Context ctx) {
        if (this.licenseStore == null) {
            this.licenseStore = LicenseStoreProvider.createPolicy(ctx, this.request.getAdapterPreference(), seedBytes);
        }

        return this.licenseStore;
    }

    @Override
    public void onLicensed() {
        this.response.setResponseCode(AuthenticationResponse.RESPONSE_CODE.LICENSED);
        this.listener.onAuthenticationResponse(this.response);
    }

    @Override
    public void onError(ErrorCode errorCode, ErrorDetails errorDetails) {
        Log.d(TAG, "applicationError");
        AuthenticationResponse.RESPONSE_CODE responseCode;
        // Groups the checker's codes. Version, auth and captcha errors ask the caller to finish.
        // Illegal access, market disconnect, updating and every code not listed (connect, server,
        // maintenance) become ERROR_SERVER_CONNECTION.
        switch (errorCode) {
            case ALML_AUTH_ERROR:
            case ALML_NEED_VERSION_UP:
            case ALML_CAPTCHA_ERROR:
                responseCode = AuthenticationResponse.RESPONSE_CODE.SHOULD_FINISH;
                break;
            case ALML_ILLEGAL_ACCESS:
            case ALML_MARKET_APP_DISCONNECT:
            case ALML_UPDATING:
                responseCode = AuthenticationResponse.RESPONSE_CODE.ERROR_SERVER_CONNECTION;
                break;
            case ALML_APPLICATION_ERROR:
            case ALML_UNKNOWN_ERROR:
            case ALML_INPUT_ERROR:
            case ALML_PERMISSION_ERROR:
                responseCode = AuthenticationResponse.RESPONSE_CODE.UNDEFINED;
                // Only this group fills in a display title and message. The message is a fixed
                // prefix followed by the enum constant's name through string concatenation, e.g.
                // ALML_INPUT_ERROR ends the message with "ALML_INPUT_ERROR".
                this.response.setUnDefinedErrorTitle("不明なエラー");
                this.response.setUnDefinedErrorMessage("エラーコード：" + errorCode);
                break;
            case ALML_MARKET_APP_NOTHING:
                responseCode = AuthenticationResponse.RESPONSE_CODE.ERROR_BIND_MARKET;
                break;
            default:
                responseCode = AuthenticationResponse.RESPONSE_CODE.ERROR_SERVER_CONNECTION;
                break;
        }

        this.response.setResponseCode(responseCode);
        this.listener.onAuthenticationResponse(this.response);
    }

    @Override
    public void auth(AuthenticationRequest authenticationRequest, OnAuthenticationListener onAuthenticationListener) {
        this.request = authenticationRequest;
        this.listener = onAuthenticationListener;
        // Each auth call gets a new response, so codes and messages from an earlier check do not
        // carry over.
        this.response = new AuthenticationResponse(this.request.getContext(), this.request.getAdapterPreference());
        LicenseStore store = this.getLicenseStore(this.request.getContext());
        // The getGriefSeed value is decoded by LicenseChecker as a Base64 X.509 RSA public key, so
        // a malformed value throws here before any check starts.
        this.checker = new LicenseChecker(this.request.getContext(), store, this.request.getAdapterPreference().getGriefSeed());
        this.checker.checkLicense(this);
    }

    @Override
    public void onNotLicensed() {
        Log.d(TAG, "dontallow");
        LicenseStore store = this.getLicenseStore(this.request.getContext());
        // The checker calls this after storing a response that did not allow access, so the
        // store's last response tells why. An unmatched value leaves the response code unchanged,
        // but the listener is still notified below.
        switch (store.getLastResponse()) {
            case NOT_LICENSED:
                this.response.setResponseCode(AuthenticationResponse.RESPONSE_CODE.NOT_LICENSED);
                break;
            case SERVER_ERROR:
                this.response.setResponseCode(AuthenticationResponse.RESPONSE_CODE.ERROR_SERVER_CONNECTION);
                break;
            case LICENSED:
                this.response.setResponseCode(AuthenticationResponse.RESPONSE_CODE.LICENSED);
                break;
            default:
                break;
        }

        this.listener.onAuthenticationResponse(this.response);
    }

    @Override
    public void onDestory() {
        this.checker.release();
    }
}
