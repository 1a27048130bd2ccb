/*
 * Checks the app's license through the market client library and skips the call when the
 * LicenseStore already allows access. checkLicense records the callback, then either reports
 * licensed at once or binds the client and requests authorization, whose answer comes back in
 * onAuthorizeLicenseResult. There the Base64 purchase data is RSA-decrypted with the constructor's
 * public key and compared with the sign value plus a fixed suffix. reportResult writes the outcome
 * to the store and lets the store's verdict pick onLicensed or onNotLicensed. Client failure codes
 * go to onError with ErrorDetails instead.
 */
package jp.ne.calmebex.android.market.licensing.auth.verify;

import android.content.Context;
import android.util.Log;

import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.ne.calmebex.android.market.licensing.auth.status.LicenseStore;

public class LicenseChecker implements ALMLClient.IALMLClientCallback {
    private static final String TAG = "LicenseChecker";
    private static final String SALT = "SuperiorEvolutionaryElementDestined-factor";
    /**
     * Validity window added to the license creation time: 432000000 ms is 120 hours, five days.
     */
    static long VALIDITY_MS = 432000000L;
    /**
     * Fourteen digits: year (four), then month, day, hour (24-hour), minute and second, two each.
     */
    static String DATE_PATTERN = "yyyyMMddHHmmss";
    private final String packageName;
    private final Context context;
    private final LicenseStore licenseStore;
    private PublicKey publicKey;
    private ALMLClient marketClient;
    private LicenseCallback listener;

    public LicenseChecker(Context aContext, LicenseStore aLicenseStore, String base64PublicKey) {
        this.context = aContext;
        this.licenseStore = aLicenseStore;
        // The key is decoded eagerly, so a malformed key fails construction.
        this.publicKey = decodePublicKey(base64PublicKey);
        this.packageName = this.context.getPackageName();
        this.listener = null;
    }

    /**
     * Base64-decodes the text and builds an RSA key from X.509-encoded bytes. A missing RSA
     * algorithm becomes a RuntimeException, and a bad key spec is logged and rethrown as
     * IllegalArgumentException.
     */
    private static PublicKey decodePublicKey(String base64PublicKey) {
        byte[] decodedKey = Base64.decode(base64PublicKey, 2);

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        } catch (InvalidKeySpecException ex) {
            Log.e("LicenseChecker", "Invalid key specification.");
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * The status and expiration are stored first, and then the store, not the status passed in,
     * decides which callback fires.
     */
    private void reportResult(LicenseStore.PolicyResponse status, String expiration) {
        LicenseStore.ResponseData entry = new LicenseStore.ResponseData();
        entry.validityTimestamp = expiration;
        this.licenseStore.processServerResponse(status, entry);
        if (this.licenseStore.allowAccess()) {
            this.listener.onLicensed();
        } else {
            this.listener.onNotLicensed();
        }
    }

    /**
     * Parses the creation time with DATE_PATTERN in the default time zone and adds VALIDITY_MS. It
     * returns epoch milliseconds as a decimal string, so a parse giving 1000 ms returns
     * "432001000". A null input, or text that fails to parse, returns null.
     */
    private String calculateExpiration(String licenseCreateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        Object expiration = null;
        if (licenseCreateTime != null) {
            Log.d("LicenseChecker", "licensemCreateTime=" + licenseCreateTime);

            try {
                Date createdAt = sdf.parse(licenseCreateTime);
                expiration = Long.toString(createdAt.getTime() + VALIDITY_MS);
            } catch (ParseException ex) {
                Log.d("LicenseChecker", "DateFormatError");
            }
        }

        return (String) expiration;
    }

    /**
     * Does nothing when checkLicense took the cached path and never created a client.
     */
    public synchronized void release() {
        if (this.marketClient != null) {
            this.marketClient.unbind();
        }
    }

    public synchronized void checkLicense(LicenseCallback callback) {
        this.listener = callback;
        // A cached permit answers on the caller's thread without binding the client.
        if (this.licenseStore.allowAccess()) {
            Log.i("LicenseChecker", "Using cached license response");
            this.listener.onLicensed();
        } else {
            this.marketClient = new ALMLClient();
            // A result of 0 sends the request; -1 reports the market app as missing, with null
            // details.
            int result = this.marketClient.bind(this.context);
            if (0 == result) {
                // The answer arrives later through onAuthorizeLicenseResult, with this object as
                // the callback.
                this.marketClient.authorizeLicense(this.packageName, this, "SuperiorEvolutionaryElementDestined-factor");
            } else if (-1 == result) {
                Log.d("LicenseChecker", "au one Marketアプリケーションが未インストール");
                this.listener.onError(LicenseCallback.ErrorCode.ALML_MARKET_APP_NOTHING, (ErrorDetails) null);
            } else if (-2 == result) {
                Log.d("LicenseChecker", "パーミッションが未定義");
            } else if (-99 == result) {
                Log.d("LicenseChecker", "予期しないエラー");
            }
        }

    }

    @Override
    public void onAuthorizeLicenseResult(int responseCode, String purchaseInfo, String sign, Map extras) {
        Log.d("LicenseChecker", "onAuthorizeLicenseResult:" + responseCode + "::" + purchaseInfo);
        boolean signatureOk = false;
        // Verification runs only for code 0 with non-null purchase data; every other case goes to
        // the error branch below.
        if (0 == responseCode && purchaseInfo != null) {
            byte[] decrypted = null;
            Cipher cipher = null;
            Log.d("LicenseChecker", "start decode");
            byte[] decodedData = Base64.decode(purchaseInfo, 2);
            Log.d("LicenseChecker", "end decode:" + new String(decodedData));

            try {
                Log.d("LicenseChecker", "start cipher");
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                Log.d("LicenseChecker", "end cipher");
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            } catch (NoSuchPaddingException ex) {
                ex.printStackTrace();
            }

            try {
                Log.d("LicenseChecker", "start cipher init");
                // Mode 2 is Cipher.DECRYPT_MODE; the public key recovers data produced with the
                // matching private key.
                cipher.init(2, this.publicKey);
                Log.d("LicenseChecker", "end cipher init");
            } catch (InvalidKeyException ex) {
                ex.printStackTrace();
            }

            try {
                Log.d("LicenseChecker", "start cipher doFinal");
                // Failures here are only printed and leave decrypted null, which the check below
                // stores as SERVER_ERROR.
                decrypted = cipher.doFinal(decodedData);
                Log.d("LicenseChecker", "end cipher doFinal");
            } catch (IllegalBlockSizeException ex) {
                ex.printStackTrace();
            } catch (BadPaddingException ex) {
                ex.printStackTrace();
            }

            if (decrypted == null) {
                this.reportResult(LicenseStore.PolicyResponse.SERVER_ERROR, (String) null);
            } else {
                String decryptText = new String(decrypted);
                // The plaintext must equal the sign value followed by the same suffix passed to
                // authorizeLicense, exactly, with no trimming.
                String message = sign + "SuperiorEvolutionaryElementDestined-factor";
                signatureOk = decryptText.equals(message);
                if (!signatureOk) {
                    Log.d("LicenseChecker", "License verify error");
                    // The sign value is also parsed as the creation time, so both outcomes store
                    // an expiration derived from it, or null if it does not match DATE_PATTERN.
                    this.reportResult(LicenseStore.PolicyResponse.NOT_LICENSED, this.calculateExpiration(sign));
                } else {
                    Log.d("LicenseChecker", "Success");
                    String token = this.calculateExpiration(sign);
                    this.reportResult(LicenseStore.PolicyResponse.LICENSED, token);
                }
            }
        } else {
            Log.d("LicenseChecker", "アプリケーションエラー");
            // The client's raw arguments are kept so that the listener can inspect the original
            // values.
            ErrorDetails ed = new ErrorDetails();
            ed.setErrorCode(responseCode);
            ed.setData(purchaseInfo);
            ed.setSignature(sign);
            ed.setExtras(extras);
            // Codes -1 to -3 are stored as SERVER_ERROR and pass through the store's policy. Codes
            // -4 to -9 and -98 map to specific ErrorCodes. A code of -99, any unlisted code, or
            // code 0 with null purchase data becomes ALML_APPLICATION_ERROR.
            switch (responseCode) {
                case -99:
                default:
                    this.listener.onError(LicenseCallback.ErrorCode.ALML_APPLICATION_ERROR, ed);
                    break;
                case -98:
                    this.listener.onError(LicenseCallback.ErrorCode.ALML_MARKET_APP_DISCONNECT, ed);
                    break;
                case -9:
                    this.listener.onError(LicenseCallback.ErrorCode.ALML_CAPTCHA_ERROR, ed);
                    break;
                case -8:
                    this.listener.onError(LicenseCallback.ErrorCode.ALML_INPUT_ERROR, ed);
                    break;
                case -7:
                    this.listener.onError(LicenseCallback.ErrorCode.ALML_ILLEGAL_ACCESS, ed);
                    break;
                case -6:
                    this.listener.onError(LicenseCallback.ErrorCode.ALML_NEED_VERSION_UP, ed);
                    break;
                case -5:
                    this.listener.onError(LicenseCallback.ErrorCode.ALML_UPDATING, ed);
                    break;
                case -4:
                    this.listener.onError(LicenseCallback.ErrorCode.ALML_AUTH_ERROR, ed);
                    break;
                case -3:
                    this.reportResult(LicenseStore.PolicyResponse.SERVER_ERROR, this.calculateExpiration(sign));
                    break;
                case -2:
                    this.reportResult(LicenseStore.PolicyResponse.SERVER_ERROR, this.calculateExpiration(sign));
                    break;
                case -1:
                    this.reportResult(LicenseStore.PolicyResponse.SERVER_ERROR, this.calculateExpiration(sign));
            }
        }

    }
}
