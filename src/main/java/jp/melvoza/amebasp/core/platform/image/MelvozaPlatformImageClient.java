/*
 * Client that uploads images to the platform's user image and misc image endpoints as multipart
 * requests through the inherited OAuth manager. Each upload method sets the client credentials on
 * the manager, builds a string parameter map and a file map, and hands both to
 * sendMultipartRequestByInputStream with an anonymous converter. The converter turns the JSON
 * response text into the result type. The upload methods return void, so the converted result
 * reaches the caller only through the listener.
 */
package jp.melvoza.amebasp.core.platform.image;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthReponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

/**
 * Melvoza@Platform のイメージAPIクライアントクラス。
 */
public class MelvozaPlatformImageClient extends AbstractMelvozaPlatformClient{
	// 画像APIのベースURL
	private static final String IMAGE_BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/image/user/";
	// その他画像APIのベースURL
	private static final String MISC_IMAGE_BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/miscImage/user/";
	
	/**
	 * クラスが初期化された時点でOAuthマネージャのインスタンスを設定する。
	 * @param oauthManager OAuthマネージャのインスタンス
	 */
	public MelvozaPlatformImageClient(MelvozaOAuthManager oauthManager){
		super(oauthManager);
	}

    /**
     * 画像登録(※このAPIは廃止予定です。ファイルパス指定版をご利用ください)。
     * @see #registImage(String, String, String, MelvozaOAuthRequestListener)
     * @param title 画像タイトル
     * @param fileName ファイル名
     * @param imageData 画像データ
     * @param listener リクエストリスナー
     */
	@Deprecated
	public void registImage(String title, String fileName, InputStream imageData, MelvozaOAuthRequestListener<RegistImageResult> listener){
    	// クライアント情報設定
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		// Credentials are set on every call, before the URL and parameters are built, so the
		// manager holds these constants when this request is sent; both registImage overloads post
		// to this same endpoint.
		String url = IMAGE_BASE_URL + "registImage/json";
		// パラメータ設定
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("title", title);
		// ファイルパラメータ設定
		Map<String, InputStream> fileParameterMap = new HashMap<String, InputStream>();
		// The file name is the map key and the stream its value, so the file map holds one entry;
		// the stream is passed on as is and is neither read nor closed here.
		fileParameterMap.put(fileName, imageData);
		// リクエスト
		oauthManager.sendMultipartRequestByInputStream(url, parameterMap, fileParameterMap, listener, new MelvozaOAuthReponseConverter<RegistImageResult>(){
			@Override
			public RegistImageResult convert(String responseStr) throws Exception {
				// The whole top-level JSON object is mapped onto RegistImageResult, unlike the
				// message client, which first picks out a named entry.
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				return ClassUtil.adjustObjectType(jsonMap, RegistImageResult.class);
			}
		});
    }
	
    /**
     * 画像登録(ファイルパス指定)。
     * @param title 画像タイトル
     * @param fileName ファイル名
     * @param filePath アップロード時に参照するファイルパス
     * @param listener リクエストリスナー
     */
	public void registImage(String title, String fileName, String filePath, MelvozaOAuthRequestListener<RegistImageResult> listener){
    	// クライアント情報設定
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = IMAGE_BASE_URL + "registImage/json";
		// パラメータ設定
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("title", title);
		// Instead of a stream, the path travels as an ordinary string parameter under the
		// KEY_MULTIPART_REQUEST_FILEPATH key, and the file map below is left empty.
		parameterMap.put(MelvozaPlatformConst.KEY_MULTIPART_REQUEST_FILEPATH, filePath);
		// ファイルパラメータ設定
		Map<String, InputStream> fileParameterMap = new HashMap<String, InputStream>();
		// リクエスト
		oauthManager.sendMultipartRequestByInputStream(url, parameterMap, fileParameterMap, listener, new MelvozaOAuthReponseConverter<RegistImageResult>(){
			@Override
			public RegistImageResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				// Same conversion as the stream overload: the top-level JSON object becomes a
				// RegistImageResult.
				return ClassUtil.adjustObjectType(jsonMap, RegistImageResult.class);
			}
		});
    }
	
    /**
     * その他画像登録(※このAPIは廃止予定です。ファイルパス指定版をご利用ください)。
     * @see #registMiscImage(String, String, String, String, String, MelvozaOAuthRequestListener)
     * @param title 画像タイトル
     * @param fileName ファイル名
     * @param imageData 画像データ
     * @param thumbWidth 登録されるサムネイルの横サイズ(ピクセル)
     * @param thumbHeight 登録されるサムネイルの縦サイズ(ピクセル)
     * @param listener リクエストリスナー
     */
	@Deprecated
	public void registMiscImage(String title, String fileName, InputStream imageData, String thumbWidth, String thumbHeight, MelvozaOAuthRequestListener<RegistMiscImageResult> listener){
    	// クライアント情報設定
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		// Misc images use the same registImage/json path name, but under the miscImage base URL.
		String url = MISC_IMAGE_BASE_URL + "registImage/json";
		// パラメータ設定
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("title", title);
		// Thumbnail sizes are sent as strings exactly as given; nothing here checks that they are
		// numeric or positive, so "120" goes out unchanged and so would "abc".
		parameterMap.put("thumbWidth", thumbWidth);
		parameterMap.put("thumbHeight", thumbHeight);
		// ファイルパラメータ設定
		Map<String, InputStream> fileParameterMap = new HashMap<String, InputStream>();
		// As in registImage, a single entry keyed by the file name carries the stream.
		fileParameterMap.put(fileName, imageData);
		// リクエスト
		oauthManager.sendMultipartRequestByInputStream(url, parameterMap, fileParameterMap, listener, new MelvozaOAuthReponseConverter<RegistMiscImageResult>(){
			@Override
			public RegistMiscImageResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				// The top-level JSON object is mapped onto RegistMiscImageResult.
				return ClassUtil.adjustObjectType(jsonMap, RegistMiscImageResult.class);
			}
		});
    }
	
    /**
     * その他画像登録(ファイルパス指定)。
     * @param title 画像タイトル
     * @param fileName ファイル名
     * @param filePath アップロード時に参照するファイルパス
     * @param thumbWidth 登録されるサムネイルの横サイズ(ピクセル)
     * @param thumbHeight 登録されるサムネイルの縦サイズ(ピクセル)
     * @param listener リクエストリスナー
     */
	public void registMiscImage(String title, String fileName, String filePath, String thumbWidth, String thumbHeight, MelvozaOAuthRequestListener<RegistMiscImageResult> listener){
    	// クライアント情報設定
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = MISC_IMAGE_BASE_URL + "registImage/json";
		// パラメータ設定
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("title", title);
		parameterMap.put("thumbWidth", thumbWidth);
		parameterMap.put("thumbHeight", thumbHeight);
		// The path shares the string map with the title and both thumbnail sizes, and the file map
		// passed below has no entry.
		parameterMap.put(MelvozaPlatformConst.KEY_MULTIPART_REQUEST_FILEPATH, filePath);
		// ファイルパラメータ設定
		Map<String, InputStream> fileParameterMap = new HashMap<String, InputStream>();
		// リクエスト
		oauthManager.sendMultipartRequestByInputStream(url, parameterMap, fileParameterMap, listener, new MelvozaOAuthReponseConverter<RegistMiscImageResult>(){
			@Override
			public RegistMiscImageResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				return ClassUtil.adjustObjectType(jsonMap, RegistMiscImageResult.class);
			}
		});
    }

}
