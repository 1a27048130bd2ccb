package jp.melvoza.amebasp.common.android.oauth;

/**
 * The sign-in SDK's short example, as a caller would write it: an activity extending
 * MelvozaOAuthClientActivity, which receives the sign-in screen's result and retries the request
 * that asked for it. SignInSdkTest drives it and plays the browser's part of the sign-in.
 */
public class SdkExampleActivity extends MelvozaOAuthClientActivity {
}
