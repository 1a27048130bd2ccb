/*
 * Gathers the request codes, intent extra keys, launch-origin values and result codes the screens
 * exchange, plus the swipe distance threshold in touch-coordinate pixels and the string form of an
 * empty guidebook marker.
 */
package jp.co.zenlabex.app.android.am825006free;

/**
 * 共通定数定義クラス
 */
public interface CommonConst {

	public static final int REQUEST_CODE_VIEW = 1;
	public static final int REQUEST_CODE_SLIDESHOW = 2;
	public static final int REQUEST_CODE_INFORMATION = 3;
	public static final String REQUEST_EXTRA_POSITION = "position";
	public static final String REQUEST_EXTRA_FROM = "from";
	public static final int REQUEST_FROM_TOP = 1;
	public static final int REQUEST_FROM_LIST = 2;
	public static final int REQUEST_FROM_VIEW = 3;
	public static final int REQUEST_FROM_SLIDESHOW = 4;
	public static final int RESULT_GOTOP = 1;
	public static final int RESULT_GOLIST = 2;
	public static final int RESULT_BACKVIEW = 3;
	public static final int RESULT_BACKSLIDESHOW = 4;
	
	// Touch感度
	public static final int FLIP_THRESHOLD_LIMIT = 60;
	public static final String GUIDEBOOK_EMPTY = "-1";
}
