/*
 * Wraps the app's default SharedPreferences behind typed getters and setters for named setting
 * keys. Each instance first seeds defaults from R.xml.setting, which writes values only when
 * defaults have not yet been applied, and every read then goes to the preferences store afresh, so
 * an instance holds no stale values. Integers are stored and read as decimal strings and booleans
 * natively, and every write is committed synchronously. The guidebook setting is a comma-separated
 * list parsed into integers.
 */
package jp.co.zenlabex.app.android.am825006free;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * アプリ共通の設定情報保持クラス
 */
public class CommonSetting {
	
	/**
	 * Keys into the default preferences, shared by the getters and by callers that write through
	 * setSettingString.
	 */
	public static final String SETTING_KEY_ACTIVATION = "activation";
	public static final String SETTING_KEY_APP_VERSION = "app_version";
	public static final String SETTING_KEY_CAPTION_FLAG = "caption_flag";
	public static final String SETTING_KEY_CONTENTS_FLAG = "contents_flag";
	public static final String SETTING_KEY_EN_INFORMATION_URL = "en_info_url";
	public static final String SETTING_KEY_EN_INFORMATION_URL_OFF = "en_info_url_offline";
	public static final String SETTING_KEY_GUIDEBOOK = "guidebook";
	public static final String SETTING_KEY_GUIDEBOOK_FLAG = "guidebook_flag";
	public static final String SETTING_KEY_IMAGE_COUNT = "image_count";
	public static final String SETTING_KEY_INFORMATION_URL = "info_url";
	public static final String SETTING_KEY_INFORMATION_URL_OFF = "info_url_offline";
	public static final String SETTING_KEY_JP_INFORMATION_URL = "jp_info_url";
	public static final String SETTING_KEY_JP_INFORMATION_URL_OFF = "jp_info_url_offline";
	public static final String SETTING_KEY_RIGHT_SENDING = "right_sending";
	public static final String SETTING_KEY_SLIDESHOW = "slideshow";
	public static final String SETTING_KEY_SLIDESHOW_DEFAULT = "slideshow_default";
	public static final String SETTING_KEY_SLIDESHOW_INTERVAL = "slideshow_interval";
	public static final String SETTING_KEY_TITLE_FLAG = "title_flag";
	public static final String SETTING_KEY_WALLPAPER = "wallpaper";
	public static final String SETTING_KEY_ZOOM_LEVEL = "zoom_level";

	// 自動表示
	public static final String SETTING_KEY_AUTO_MARKING_FLG = "auto_marking_flg";
	/**
	 * Integer page read by getAutoMarkingPage and opened by the top screen at first start when it
	 * is not negative.
	 */
	public static final String SETTING_KEY_AUTO_MARKING_PAGE = "auto_marking_page";

	/**
	 * Separator of the guidebook list string.
	 */
	private final String COMMA = ",";
	
	
	/** コンテキスト（設定を持つアプリケーション） */
	private Context context;

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト（設定を持つアプリケーション）
	 */
	public CommonSetting(Context context) {
		// The context is kept only to look up the default preferences on each call.
		this.context = context;
		// 設定情報が存在しない場合は設定ファイルをロード
		PreferenceManager.setDefaultValues(context, R.xml.setting, false);
	}
	
	/**
	 * 文字列として設定情報を取得
	 * 
	 * @param key キー
	 * @return 設定情報(文字列)
	 */
	public String getSettingString(String key){
		// A missing key reads as an empty string.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(key, "");
	}

	/**
	 * 整数として設定情報を取得
	 * 
	 * @param key キー
	 * @return 設定情報(整数)
	 */
	public int getSettingInteger(String key){
		// Stored integers are strings, so an empty or non-numeric value makes Integer.parseInt
		// throw NumberFormatException to the caller.
		String buf = getSettingString(key);
		return Integer.parseInt(buf);
	}

	/**
	 * 真偽値として設定情報を取得
	 * 
	 * @param key キー
	 * @return 設定情報(真偽値)
	 */
	public boolean getSettingBoolean(String key){
		// A missing key reads as false.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(key, false);
	}
	
	/**
	 * 設定情報を設定
	 * 
	 * @param key キー
	 * @param value 値
	 */
	public void setSettingString(String key, String value){
		// commit writes synchronously before returning; its success result is ignored.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 設定情報を設定
	 * 
	 * @param key キー
	 * @param value 値
	 */
	public void setSettingInteger(String key, int value){
		// Stored as a decimal string so getSettingInteger can parse it back: 5 becomes "5".
		setSettingString(key, String.valueOf(value));
	}
	
	/**
	 * 設定情報を設定
	 * 
	 * @param key キー
	 * @param value 値
	 */
	public void setSettingBoolean(String key, boolean value){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * バージョン名を設定から取得
	 * @return バージョン名
	 */
	public String getAppVersion(){
		return getSettingString(SETTING_KEY_APP_VERSION);
	}

	/**
	 *  保持する画像数を設定から取得
	 * @return 画像枚数
	 */
	public int getImageCount(){
		return getSettingInteger(SETTING_KEY_IMAGE_COUNT);
	}
	
	/**
	 * 会社概要Offline用URLを設定から取得
	 * @return 会社概要（Offline用）URL
	 */
	public String getInfoUrlOffline(){
		return getSettingString(SETTING_KEY_INFORMATION_URL_OFF);
	}

	/**
	 * 会社概要URLを設定から取得
	 * @return 会社概要URL
	 */
	public String getInfoUrl(){
		return getSettingString(SETTING_KEY_INFORMATION_URL);
	}

	/**
	 * 壁紙設定を設定から取得
	 * @return 壁紙設定の有無
	 */
	public boolean getWallpaper(){
		return getSettingBoolean(SETTING_KEY_WALLPAPER);
	}

	/**
	 * スライドショー設定を設定から取得
	 * @return スライドショー設定の有無
	 */
	public boolean getSlideshow(){
		return getSettingBoolean(SETTING_KEY_SLIDESHOW);
	}

	/**
	 *  スライドショーデフォルト間隔を設定から取得
	 * @return スライドショーデフォルト間隔（秒単位）
	 */
	public int getSlideshowDefault(){
		// Read before a version reset wipes the preferences and written back afterwards, so it
		// survives the reset.
		return getSettingInteger(SETTING_KEY_SLIDESHOW_DEFAULT);
	}

	/**
	 *  スライドショー間隔を設定から取得
	 * @return スライドショー間隔（秒単位）
	 */
	public int getSlideshowInterval(){
		// ActivityTop writes "0" here when it is destroyed.
		return getSettingInteger(SETTING_KEY_SLIDESHOW_INTERVAL);
	}
	
	/**
	 * 会社概要URL（日本向け）を設定から取得
	 * @return URL
	 */
	public String getJpInfoUrl(){
		return getSettingString(SETTING_KEY_JP_INFORMATION_URL);
	}

	/**
	 * 会社概要URL（英語圏向け）を設定から取得
	 * @return URL
	 */
	public String getEnInfoUrl(){
		return getSettingString(SETTING_KEY_EN_INFORMATION_URL);
	}

	/**
	 * 会社概要URL（オフライン・日本向け）を設定から取得
	 * @return URL
	 */
	public String getJpInfoUrlOffline(){
		return getSettingString(SETTING_KEY_JP_INFORMATION_URL_OFF);
	}
	
	/**
	 * 会社概要URL（オフライン・英語圏向け）を設定から取得
	 * @return URL
	 */
	public String getEnInfoUrlOffline(){
		return getSettingString(SETTING_KEY_EN_INFORMATION_URL_OFF);
	}
	
	/**
	 * アクティベーション情報を設定から取得
	 * @return アクティベーションの有無
	 */
	public boolean getActivation(){
		return getSettingBoolean(SETTING_KEY_ACTIVATION);
	}
	
	/**
	 * 左右送りフラグを取得
	 * @return 左右送りフラグ
	 */
	public boolean getRightSending(){
		// Read on every call, so screens that check it on each click see the current value.
		return getSettingBoolean(SETTING_KEY_RIGHT_SENDING);
	}

	/**
	 * ガイドブックフラグを設定から取得
	 * @return ガイドブックフラグ
	 */
	public boolean getGuidebookFlag(){
		// When true, ActivityTop reopens the last guidebook page at first start and the contents
		// list marks registered entries.
		return getSettingBoolean(SETTING_KEY_GUIDEBOOK_FLAG);
	}

	/**
	 * ちしおり設定を設定から取得
	 * @return ちしおり
	 */
	public ArrayList<Integer> getGuidebook(){
		// Parses the comma-separated guidebook string; entries that are not integers are dropped,
		// so "3,x,7" yields [3, 7], and a missing value yields an empty list.
		ArrayList<Integer> guidebookList = new ArrayList<Integer>();
		String guidebook = getSettingString(SETTING_KEY_GUIDEBOOK);
		if(guidebook != null && guidebook != ""){
			String[] st = guidebook.split(COMMA);
			for(int i = 0; i < st.length; i++){
				try{
					guidebookList.add(Integer.parseInt(st[i]));
				}catch(NumberFormatException e){
					// 無視
				}
			}
		}
		return guidebookList;
	}

	/**
	 * タイトル設定を設定から取得
	 * @return タイトルの有無
	 */
	public boolean getTitleFlag(){
		return getSettingBoolean(SETTING_KEY_TITLE_FLAG);
	}

	/**
	 * キャプション設定を設定から取得
	 * @return キャプションの有無
	 */
	public boolean getCaptionFlag(){
		return getSettingBoolean(SETTING_KEY_CAPTION_FLAG);
	}

	/**
	 * コンテンツ表示設定を設定から取得
	 * @return コンテンツ表示の有無
	 */
	public boolean getContentsFlag(){
		// Chooses between the table of contents and the image list when the list is opened.
		return getSettingBoolean(SETTING_KEY_CONTENTS_FLAG);
	}

	
	/**
	 * ズームレベルを設定から取得
	 * @return ズームレベル
	 */
	public int getZoomLevel(){
		return getSettingInteger(SETTING_KEY_ZOOM_LEVEL);
	}

	/**
	 * 自動表示設定を取得
	 * @return 自動表示
	 */
	public boolean getAutoMarkingFlg() {
		return getSettingBoolean(SETTING_KEY_AUTO_MARKING_FLG);
	}
	
	/**
	 * 自動表示情報を取得
	 * @return 自動表示
	 */
	public int getAutoMarkingPage() {
		// Parsed like the other integers; ActivityTop opens this page at startup only when it is 0
		// or more.
		return getSettingInteger(SETTING_KEY_AUTO_MARKING_PAGE);
	}
}
