/*
 * Runs the inherited license check unchanged and only logs each time the screen resumes.
 */
package jp.co.zenlabex.app.android.am825006free;

import android.util.Log;

import jp.ne.calmebex.android.market.licensing.MelvozaCheckLicenseActivity;

public class CheckLicense extends MelvozaCheckLicenseActivity {
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("CheckLicense", "onResume()");
	}
}
