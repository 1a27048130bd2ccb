/*
 * Shows a licence error to the user. The error code selects a title and message pair from a
 * MessageSource that is chosen by the adapter preference, and these are shown in an AlertDialog.
 * Closing, cancelling or following the dialog always finishes the given Activity. For an
 * unlicensed result, a third button can open the market page, but only when a preference, a label
 * and a URL are all available.
 */
package jp.ne.calmebex.android.market.licensing.auth.error;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.ne.calmebex.android.market.licensing.auth.AdapterPreference;
import jp.ne.calmebex.android.market.licensing.auth.messages.MessageSource;
import jp.ne.calmebex.android.market.licensing.auth.messages.MessageSourceFactory;

/**
 * ライセンスエラーのダイアログを表示し、閉じるとActivityを終了する。
 */
public class LicenseErrorHandler {

	public static enum ErrorCode {
		/** startupに指定したクラスが存在しない */
		CODE_ERROR_CLASS_NOT_FOUND,
		/** ライセンスがない */
		CODE_NOT_LICENSED,
		/** サーバーへの問い合わせ失敗 */
		CODE_ERROR_SERVER,
		/** マーケットに接続できない */
		CODE_ERROR_BIND_MARKET,
		/** マーケット管理外 */
		CODE_ERROR_NOT_MARKET_MANAGED,
	}

	/**
	 * エラーダイアログを表示する。
	 * @param activity 終了するActivity
	 * @param pref アダプタ設定（クラスが見つからない場合はnull）
	 * @param code エラーコード
	 */
	public static void handleError(final Activity activity, final AdapterPreference pref, ErrorCode code) {
		// pref is passed through unchecked, so a source is still chosen when no adapter preference
		// exists.
		MessageSource source = MessageSourceFactory.getSource(pref);
		String title;
		String message;
		switch (code) {
		case CODE_ERROR_CLASS_NOT_FOUND:
			title = source.getClassNotFoundMessage();
			message = source.getStartupMetaDataMessage();
			break;
		case CODE_NOT_LICENSED:
			title = source.getLicenseErrorTitle();
			message = source.getPurchaseUnconfirmedMessage();
			break;
		case CODE_ERROR_BIND_MARKET:
			title = source.getMarketErrorTitle();
			message = source.getMarketNotInstalledMessage();
			break;
		case CODE_ERROR_NOT_MARKET_MANAGED:
			title = source.getMarketErrorHeader();
			message = source.getServiceEndedMessage();
			break;
		// CODE_ERROR_SERVER has no case of its own and lands here, as does any constant without
		// its own case.
		default:
			title = source.getInquiryErrorTitle();
			message = source.getPurchaseInfoFailedMessage();
			break;
		}

		// The Close button and cancelling the dialog both finish the activity, so the user never
		// goes back to the screen that failed the check.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(source.getCloseLabel(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			});
		// 未購入の場合はマーケットへの導線を出す
		if (code == ErrorCode.CODE_NOT_LICENSED && pref != null && source.getGoToMarketLabel() != null
				&& source.getMarketUrl(pref) != null) {
			// Copied into a final local so the click listener can capture it; the condition above
			// has already rejected null.
			final String marketUrl = source.getMarketUrl(pref);
			builder.setNeutralButton(source.getGoToMarketLabel(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the market page through an ACTION_VIEW intent, then finishes, like the
					// other two exits.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
					activity.finish();
				}
			});
		}
		// show() returns at once. The activity is finished later, from whichever listener fires.
		builder.show();
	}
}
