package jp.ne.telrabex.ad;

import java.util.ArrayList;

/**
 * 広告リスト取得完了の通知先
 */
public interface ISAdManagerCallback {

	/**
	 * 広告リストの取得完了（UIスレッドで呼ばれる）
	 * @param contentsList 画像を読み込み済みの広告リスト（取得できなければ空）
	 */
	void onAdContentListDownloaded(ArrayList<ISAdContent> contentsList);
}
