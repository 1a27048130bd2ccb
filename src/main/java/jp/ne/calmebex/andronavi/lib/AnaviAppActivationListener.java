package jp.ne.calmebex.andronavi.lib;

/**
 * アプリ起動結果通知インターフェース
 */
public interface AnaviAppActivationListener {

	//--------------
	// コンスタント
	//--------------

	/**
	 * 起動に成功した場合の値.
	 */
	int RESULT_OK = 1;
	/**
	 * 起動に失敗した場合の値.
	 */
	int RESULT_NG = 2;

	//----------
	// メソッド
	//----------

	/**
	 * 起動結果が通知される.<br>
	 * @param result<br>
	 * 	{@link #RESULT_OK}である場合は、起動するとアプリが起動する。<br>
	 *  {@link #RESULT_NG}である場合は、起動に失敗しているのでなんらかの対応が求められる可能性を考慮されたし。
	 */
	void onActivationResult(int result);
}
