package jp.ne.calmebex.android.market.licensing;

/**
 * The licensing library's short example, as a caller would write it: its launcher extends
 * CheckLicenseActivity, and the activity's meta-data (type, policy, period, startup, griefseed)
 * choose the check. LicenseFlowsTest declares that meta-data as a caller's manifest would.
 */
public class LicenseExampleActivity extends CheckLicenseActivity {
}
