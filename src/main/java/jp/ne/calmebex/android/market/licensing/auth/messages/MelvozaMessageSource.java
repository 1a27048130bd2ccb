/*
 * Supplies the Japanese dialog titles, labels and messages for the licensing check when the
 * adapter preference's auth type equals MELVOZA, as chosen by MessageSourceFactory. Each getter
 * returns a constant string, and an instance holds no state.
 */
package jp.ne.calmebex.android.market.licensing.auth.messages;

import jp.ne.calmebex.android.market.licensing.auth.AdapterPreference;

/**
 * Melvoza market用のメッセージソース。
 * 
 */
public class MelvozaMessageSource implements MessageSource {

	@Override
	public String getLicenseCheckTitle() {
		return "ライセンスチェック";
	}

	@Override
	public String getMarketUrl(AdapterPreference adapterPreference) {
		// Ignores the preference and returns the same fixed web address on every call, so unlike
		// the package-based sources it accepts a null argument.
		return "http://s.appmkt.melvoza.jp/";
	}

	@Override
	public String getCheckingMessage() {
		return "ライセンスのチェック中です...";
	}

	@Override
	public String getGoToMarketLabel() {
		return "マーケットへ";
	}
	
	@Override
	public String getCloseLabel() {
		return "閉じる";
	}

	@Override
	public String getMarketErrorTitle() {
		return "マーケットエラー";
	}

	@Override
	public String getMarketErrorHeader() {
		return "マーケットエラー";
	}

	@Override
	public String getMarketNotInstalledMessage() {
		// Uses the same not-installed wording as AuOneMarketMessageSource, word for word.
		return "au one marketアプリがインストールされていません。"
			+ "au one marketアプリインストール後に再度アプリケーションを起動してください。";
	}
	@Override
	public String getServiceEndedMessage() {
		return "ご使用のアプリケーションは都合により公開中止となりました。"
			+ "アプリケーションを終了します。";
	}

	@Override
	public String getInquiryErrorTitle() {
		return "問い合わせエラー";
	}

	@Override
	public String getPurchaseInfoFailedMessage() {
		return "お客様購入情報の問合せに失敗しました。"
			+ "通信状態をご確認の上暫く経ってからアプリケーションを起動してください。";
	}

	@Override
	public String getLicenseErrorTitle() {
		return "ライセンスエラー";
	}

	@Override
	public String getPurchaseUnconfirmedMessage() {
		// Shares this wording with MarketMessageSource rather than with AuOneMarketMessageSource.
		return "お客様購入情報が確認出来ない為、アプリケーションを終了します。";
	}
	
	@Override
	public String getClassNotFoundMessage() {
		return "クラスが見つかりません。";
	}
	
	@Override
	public String getStartupMetaDataMessage() {
		return "<meta-data android:name=\"startup\" android:value=\"XXX\" />"
			+ "が存在しないか、指定したクラスが存在しません。";
	}
	
}
