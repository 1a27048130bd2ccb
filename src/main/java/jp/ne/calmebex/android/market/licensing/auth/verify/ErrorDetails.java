/*
 * Holds the raw values from a failed license check (the numeric result code, purchase data,
 * signature and extras map) so that an error callback can inspect them. Each field stays zero or
 * null until its setter runs.
 */
package jp.ne.calmebex.android.market.licensing.auth.verify;

import java.util.Map;

public class ErrorDetails {
    private int errorCode;
    private String data;
    private String signature;
    private Map extras;

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setExtras(Map extras) {
        this.extras = extras;
    }

    public String getData() {
        return this.data;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return this.signature;
    }

    public Map getExtras() {
        return this.extras;
    }
}
