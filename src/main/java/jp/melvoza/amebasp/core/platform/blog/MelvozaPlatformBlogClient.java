/*
 * Wraps the platform's blog endpoints for posting, editing and deleting entries, reading one entry
 * or a page of entries, and creating, looking up or listing themes. Each public method takes the
 * same path: it sets the Melvoza client ID, secret and scope on the manager, builds an endpoint
 * URL under BASE_URL, packs its arguments into a string map, and passes the map, the caller's
 * listener and a response converter to the manager's GET or POST sender. The converters decode the
 * JSON reply with JSONIC and shape it with ClassUtil. Since the methods return nothing, results
 * can only come back through the listener.
 */
package jp.melvoza.amebasp.core.platform.blog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthReponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

public class MelvozaPlatformBlogClient extends AbstractMelvozaPlatformClient {

    // ============================================================
    // 定数
    // ============================================================

    private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/blog/";



    // ============================================================
    // メソッド
    // ============================================================

    public MelvozaPlatformBlogClient(MelvozaOAuthManager oauthManager) {
        // The manager is handed to the superclass, and the methods below reach it through the
        // inherited oauthManager field.
        super(oauthManager);
    }


    /**
     * publishFlg is sent as given without any check; BlogConst holds the codes "0" public, "1"
     * draft and "2" members only.
     */
    public void postEntry(
            String entryText,
            String publishFlg,
            String themeId,
            String title,
            Date publishDate,
            final MelvozaOAuthRequestListener<PostEntryResult> listener) {
        // Client info is set on every call rather than once, because it is mutable state on the
        // manager and other clients, such as the gold client, set different values on it. Without
        // this reset, a request could go out under whatever client info was set last.
        oauthManager.setOAuthClientInfo(
                MelvozaOAuthConst.MELVOZA_CLIENT_ID,
                MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "postEntry/json";

        // Keys are the server's parameter names. The text arguments are put even when null, which
        // HashMap allows; how a null value is sent is decided by the manager.
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("entryText", entryText);
        parameterMap.put("publishFlg", publishFlg);
        parameterMap.put("themeId", themeId);
        parameterMap.put("title", title);
        // publishDate is optional: when it is null, the key is left out of the map instead of
        // being sent empty.
        if (publishDate != null) {
            // A new SimpleDateFormat is made per call because the class is not thread-safe. The
            // pattern gives a 24-hour, zero-padded timestamp in the JVM's default time zone; for
            // example, 9:05 in the morning becomes "09:05:00" in the time part.
            DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String publishDateStr = dfm.format(publishDate);
            parameterMap.put("publishDate", publishDateStr);
        }

        oauthManager.sendPostRequest(
                url,
                parameterMap,
                listener,
                new MelvozaOAuthReponseConverter<PostEntryResult>() {
                    @Override
                    public PostEntryResult convert(String responseStr) throws Exception {
                        // The whole top-level reply object is mapped onto PostEntryResult, unlike
                        // getEntry, which first takes its "entry" member.
                        Map<String, Object> jsonMap = JSON.decode(responseStr);
                        return ClassUtil.adjustObjectType(jsonMap, PostEntryResult.class);
                    }
                });
    }


    /**
     * Sends the same fields as postEntry plus entryId, which names the entry to change;
     * publishDate is left out when null in the same way.
     */
    public void editEntry(
            String entryText,
            String publishFlg,
            String themeId,
            String title,
            String entryId,
            Date publishDate,
            final MelvozaOAuthRequestListener<EditEntryResult> listener) {
        oauthManager.setOAuthClientInfo(
                MelvozaOAuthConst.MELVOZA_CLIENT_ID,
                MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "editEntry/json";

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("entryText", entryText);
        parameterMap.put("publishFlg", publishFlg);
        parameterMap.put("themeId", themeId);
        parameterMap.put("title", title);
        parameterMap.put("entryId", entryId);
        if (publishDate != null) {
            DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String publishDateStr = dfm.format(publishDate);
            parameterMap.put("publishDate", publishDateStr);
        }

        oauthManager.sendPostRequest(
                url,
                parameterMap,
                listener,
                new MelvozaOAuthReponseConverter<EditEntryResult>() {
                    @Override
                    public EditEntryResult convert(String responseStr) throws Exception {
                        Map<String, Object> jsonMap = JSON.decode(responseStr);
                        return ClassUtil.adjustObjectType(jsonMap, EditEntryResult.class);
                    }
                });
    }


    public void deleteEntry(
            String entryId,
            final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(
                MelvozaOAuthConst.MELVOZA_CLIENT_ID,
                MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "deleteEntry/json";

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("entryId", entryId);

        // No converter is given, matching the Void listener, so there is no result object to build
        // from the reply.
        oauthManager.sendPostRequest(
                url,
                parameterMap,
                listener,
                null);
    }


    /**
     * offset is sent as a string, and the reply's prevOffset and nextOffset are converted back to
     * strings, so they can be passed straight into a later call.
     */
    public void getEntryList(
            String offset,
            final MelvozaOAuthRequestListener<GetEntryListResult> listener) {
        oauthManager.setOAuthClientInfo(
                MelvozaOAuthConst.MELVOZA_CLIENT_ID,
                MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getEntryList/json";

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("offset", offset);

        oauthManager.sendGetRequest(
                url,
                parameterMap,
                listener,
                new MelvozaOAuthReponseConverter<GetEntryListResult>() {
                    @Override
                    public GetEntryListResult convert(String responseStr) throws Exception {
                        Map<String, Object> jsonMap = JSON.decode(responseStr);
                        // The result is built field by field instead of in one mapping step,
                        // because entryList is an array of objects that has to become a list of
                        // EntryDto.
                        GetEntryListResult result = new GetEntryListResult();
                        result.setBlogTitle(ClassUtil.adjustObjectType(
                                jsonMap.get("blogTitle"),
                                String.class));
                        result.setPrevOffset(ClassUtil.adjustObjectType(
                                jsonMap.get("prevOffset"),
                                String.class));
                        result.setNextOffset(ClassUtil.adjustObjectType(
                                jsonMap.get("nextOffset"),
                                String.class));
                        // The cast is unchecked: only the List type is tested at run time. A
                        // non-array entryList therefore throws ClassCastException out of convert,
                        // while the element type is not checked at this line.
                        result.setEntryList(ClassUtil.convertMapListToFlatList(
                                (List<Map<String, Object>>) jsonMap.get("entryList"),
                                EntryDto.class));
                        return result;
                    }
                });
    }


    public void getEntry(
            String entryId,
            final MelvozaOAuthRequestListener<GetEntryResult> listener) {
        oauthManager.setOAuthClientInfo(
                MelvozaOAuthConst.MELVOZA_CLIENT_ID,
                MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getEntry/json";

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("entryId", entryId);

        oauthManager.sendGetRequest(
                url,
                parameterMap,
                listener,
                new MelvozaOAuthReponseConverter<GetEntryResult>() {
                    @Override
                    public GetEntryResult convert(String responseStr) throws Exception {
                        Map<String, Object> jsonMap = JSON.decode(responseStr);
                        // Takes the nested "entry" object before mapping, so GetEntryResult is
                        // filled from the entry itself and not from the reply envelope.
                        return ClassUtil.adjustObjectType(jsonMap.get("entry"), GetEntryResult.class);
                    }
                });
    }


    public void postTheme(
            String themeName,
            final MelvozaOAuthRequestListener<ThemeDto> listener) {
        oauthManager.setOAuthClientInfo(
                MelvozaOAuthConst.MELVOZA_CLIENT_ID,
                MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "postTheme/json";

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("themeName", themeName);

        oauthManager.sendPostRequest(
                url,
                parameterMap,
                listener,
                new MelvozaOAuthReponseConverter<ThemeDto>() {
                    @Override
                    public ThemeDto convert(String responseStr) throws Exception {
                        Map<String, Object> jsonMap = JSON.decode(responseStr);
                        // The whole reply object becomes a single ThemeDto, whereas getThemeList
                        // returns a list.
                        return ClassUtil.adjustObjectType(jsonMap, ThemeDto.class);
                    }
                });
    }


    public void getThemeId(
            final MelvozaOAuthRequestListener<String> listener) {
        oauthManager.setOAuthClientInfo(
                MelvozaOAuthConst.MELVOZA_CLIENT_ID,
                MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getThemeId/json";

        // The map stays empty: this request, like getThemeList, adds no parameters of its own.
        Map<String, String> parameterMap = new HashMap<String, String>();

        oauthManager.sendGetRequest(
                url,
                parameterMap,
                listener,
                new MelvozaOAuthReponseConverter<String>() {
                    @Override
                    public String convert(String responseStr) throws Exception {
                        Map<String, Object> jsonMap = JSON.decode(responseStr);
                        // Only the themeId member is kept, converted to String, and the rest of
                        // the reply is dropped.
                        return ClassUtil.adjustObjectType(jsonMap.get("themeId"), String.class);
                    }
                });
    }


    public void getThemeList(
            final MelvozaOAuthRequestListener<List<ThemeDto>> listener) {
        oauthManager.setOAuthClientInfo(
                MelvozaOAuthConst.MELVOZA_CLIENT_ID,
                MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getThemeList/json";

        Map<String, String> parameterMap = new HashMap<String, String>();

        oauthManager.sendGetRequest(
                url,
                parameterMap,
                listener,
                new MelvozaOAuthReponseConverter<List<ThemeDto>>() {
                    @Override
                    public List<ThemeDto> convert(String responseStr) throws Exception {
                        Map<String, Object> jsonMap = JSON.decode(responseStr);
                        // Converts the themeList array into ThemeDto instances, with the same
                        // unchecked cast as in getEntryList.
                        return ClassUtil.convertMapListToFlatList(
                                (List<Map<String, Object>>) jsonMap.get("themeList"),
                                ThemeDto.class);
                    }
                });
    }

}
