package jp.ne.calmebex.android.market.licensing.auth.handler;

import android.util.Log;

/**
 * Timeout task.
 */
class TimeoutTask implements Runnable {
    final LicenseChecker.ResponseHandler owner;  // the handler being monitored
    final LicenseChecker parent;  // the parent of the handler being monitored

    TimeoutTask(LicenseChecker.ResponseHandler owner, LicenseChecker parent) {
        this.owner = owner;
        this.parent = parent;
    }

    @Override
    public void run() {
    	Log.i(LicenseChecker.TAG, "Check timed out.");
    	owner.licenseChecker.clearTimeout(owner.callback);
        owner.licenseChecker.finishHandler(owner.callback);
    }
}
