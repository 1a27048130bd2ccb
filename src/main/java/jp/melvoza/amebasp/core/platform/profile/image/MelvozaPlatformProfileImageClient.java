/*
 * Wraps the platform's profile image endpoints under BASE_URL: listing the images, uploading one,
 * deleting one and switching the one shown. Every public method follows the same order on the
 * inherited oauthManager. It sets the client id, secret and scope, builds the endpoint URL and a
 * map of string parameters, then passes the request, the caller's listener and an anonymous
 * converter to oauthManager. Each converter decodes the response text with JSONIC into a Map and
 * maps it onto a result type through ClassUtil. The two registImage overloads differ only in
 * whether the image travels as a stream in the file map or as a path among the plain parameters.
 */
package jp.melvoza.amebasp.core.platform.profile.image;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthReponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

import org.apache.commons.io.FilenameUtils;

/**
 * プロフィール画像API。
 *
 */
public class MelvozaPlatformProfileImageClient extends AbstractMelvozaPlatformClient {
	/** プロフィールAPIベースURL。 */
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/profile/image/";

	/**
	 * コンストラクタ。
	 *
	 * @param oauthManager MelvozaOAuthManager
	 */
	public MelvozaPlatformProfileImageClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * 登録済みのプロフィール画像を取得する。
	 *
	 * @param listener リクエストリスナー
	 */
	public void getImages(MelvozaOAuthRequestListener<GetImagesResult> listener) {
		// Client info is set on every call rather than once in the constructor, so each request
		// carries these constants whatever was set on the shared oauthManager before.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = BASE_URL + "getImages/json";
		// The list endpoint takes no parameters, so an empty map is sent.
		Map<String, String> parameterMap = new HashMap<String, String>();
		oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<GetImagesResult>() {
			@Override
			public GetImagesResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				GetImagesResult result = new GetImagesResult();
				// The result is built by hand here. melvozaId is coerced to String, and the
				// profileImages JSON array, decoded as a List of Maps, is turned into a list of
				// ProfileImageDto by convertMapListToFlatList.
				result.setMelvozaId(ClassUtil.adjustObjectType(jsonMap.get("melvozaId"), String.class));
				result.setProfileImages(
						ClassUtil.convertMapListToFlatList(
								(List) jsonMap.get("profileImages"),
								ProfileImageDto.class));
				return result;
			}
		});
	}

	/**
	 * プロフィール画像を登録する。
	 * 非推奨。
	 *
	 * @param mainFlag メイン画像フラグ
	 * @param fileName ファイル名。拡張子は半角英字。
	 * @param imageData 画像データの入力ストリーム
	 * @param listener リクエストリスナー
	 */
	@Deprecated
	public void registImage(String mainFlag, String fileName, InputStream imageData,
			MelvozaOAuthRequestListener<RegistImageResult> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = BASE_URL + "registImage/json";
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("mainFlag", mainFlag);
		Map<String, InputStream> fileParameterMap = new HashMap<String, InputStream>();
		// The stream is keyed by fileName and is passed on without being read here.
		fileParameterMap.put(fileName, imageData);
		String contentType = null;
		// The extension is lowercased with Locale.ENGLISH so the match below does not depend on
		// the default locale. For example, "PHOTO.JPG" gives "jpg" and so image/jpeg. A name with
		// no dot gives an empty extension, and a null fileName throws NullPointerException before
		// any request is sent.
		String extension = FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH);
		if ("jpg".equals(extension) || "jpeg".equals(extension)) {
			contentType = "image/jpeg";
		} else if ("gif".equals(extension) || "png".equals(extension)) {
			// gif and png map straight onto their MIME subtype, so "a.png" gives image/png. Any
			// other extension, such as bmp, leaves contentType null, and that null is what the
			// request receives.
			contentType = "image/" + extension;
		}
		// The fixed "dataFile" and "UTF-8" arguments go to oauthManager unchanged, and the
		// converter maps the whole decoded JSON object onto RegistImageResult.
		oauthManager.sendMultipartRequestByInputStream(url, parameterMap, fileParameterMap, "dataFile", contentType, "UTF-8", listener, new MelvozaOAuthReponseConverter<RegistImageResult>() {
			@Override
			public RegistImageResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				return ClassUtil.adjustObjectType(jsonMap, RegistImageResult.class);
			}
		});
	}

	/**
	 * プロフィール画像を登録する。
	 *
	 * @param mainFlag メイン画像フラグ
	 * @param fileName ファイル名。拡張子は半角英字。
	 * @param filePath 画像ファイルへのフルパス
	 * @param listener リクエストリスナー
	 */
	public void registImage(String mainFlag, String fileName, String filePath,
			MelvozaOAuthRequestListener<RegistImageResult> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = BASE_URL + "registImage/json";
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("mainFlag", mainFlag);
		// 画像ファイルはストリームではなくパスをパラメータで渡す
		parameterMap.put(MelvozaPlatformConst.KEY_MULTIPART_REQUEST_FILEPATH, filePath);
		// The file map stays empty in this overload because the image is given only by the path
		// parameter above.
		Map<String, InputStream> fileParameterMap = new HashMap<String, InputStream>();
		String contentType = null;
		// Content type comes from fileName, not filePath, using the same rules as the stream
		// overload.
		String extension = FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH);
		if ("jpg".equals(extension) || "jpeg".equals(extension)) {
			contentType = "image/jpeg";
		} else if ("gif".equals(extension) || "png".equals(extension)) {
			contentType = "image/" + extension;
		}
		oauthManager.sendMultipartRequestByInputStream(url, parameterMap, fileParameterMap, "dataFile", contentType, "UTF-8", listener, new MelvozaOAuthReponseConverter<RegistImageResult>() {
			@Override
			public RegistImageResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				return ClassUtil.adjustObjectType(jsonMap, RegistImageResult.class);
			}
		});
	}

	/**
	 * プロフィール画像を削除する。
	 *
	 * @param pictureId 画像ID
	 * @param listener リクエストリスナー
	 */
	public void deleteImage(String pictureId, MelvozaOAuthRequestListener<DeleteImageResult> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = BASE_URL + "deleteImage/json";
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("pictureId", pictureId);
		// Delete is a POST carrying only pictureId, and the converter maps the whole response
		// object onto DeleteImageResult.
		oauthManager.sendPostRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<DeleteImageResult>() {
			@Override
			public DeleteImageResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				return ClassUtil.adjustObjectType(jsonMap, DeleteImageResult.class);
			}
		});
	}

	/**
	 * 表示するプロフィール画像を変更する。
	 *
	 * @param pictureId 画像ID
	 * @param listener リクエストリスナー
	 */
	public void changeImage(String pictureId, MelvozaOAuthRequestListener<ChangeImageResult> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);
		String url = BASE_URL + "changeImage/json";
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("pictureId", pictureId);
		// Same POST shape as deleteImage; only the endpoint and the result type differ.
		oauthManager.sendPostRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<ChangeImageResult>() {
			@Override
			public ChangeImageResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = JSON.decode(responseStr);
				return ClassUtil.adjustObjectType(jsonMap, ChangeImageResult.class);
			}
		});
	}

}
