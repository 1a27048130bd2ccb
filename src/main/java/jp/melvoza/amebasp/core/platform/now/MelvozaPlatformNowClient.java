/*
 * Wraps the platform's now-service endpoints as one method per call. Each method builds an
 * endpoint URL from BASE_URL, packs its String arguments into a parameter map under fixed keys,
 * and hands both to the OAuth manager inherited from the parent client. Writes and signed-in reads
 * first set the client id, secret and scope on that shared manager, then send, so the setting call
 * must come before the send. Writes go out as POST with no response converter; reads go out as
 * GET, with or without authority, and pass an anonymous converter that turns the JSON reply into a
 * result object. Every method is void, so results reach the caller only through the listener.
 */
package jp.melvoza.amebasp.core.platform.now;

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

/**
 * アメーバなう API を呼び出すクライアントクラスです.
 */
public class MelvozaPlatformNowClient extends AbstractMelvozaPlatformClient {

    /**
     * なう API のベースURLです.
     */
    private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/now/";

    /**
     * コンストラクタです.<br/>
     *
     * @param oauthManager oAuthManagerクラスのインスタンスです
     */
    public MelvozaPlatformNowClient(final MelvozaOAuthManager oauthManager) {
        // Passes the manager to the parent, which holds it as the oauthManager field that every
        // method here uses for both client setup and sending. This class holds no instance state
        // of its own; its only field is the static URL constant.
        super(oauthManager);
    }

    /**
     * 現在の状態を投稿します.
     *
     * @param entryText   投稿するテキスト
     * @param imageId     投稿画像のimageIdです.
     * @param entryDevice 投稿を行ったUserAgentを設定します.
     * @param listener    リスナーです.
     */
    public void postNow(final String entryText, final String imageId, final String entryDevice,
                        final MelvozaOAuthRequestListener<Void> listener) {
        // Sets the client id, secret and scope on the shared manager immediately before the send.
        // The send below then runs under these values rather than whatever was last set on the
        // manager by another caller.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "postNow/json";
        // A HashMap keeps no defined key order, so the parameters may be sent in any order. A null
        // argument is stored as a null value; this class does not drop or check it.
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("entryText", entryText);
        parameterMap.put("imageId", imageId);
        parameterMap.put("entryDevice", entryDevice);

        // The converter argument is null, matching the Void listener, so nothing in this class
        // parses the reply to a post.
        oauthManager.sendPostRequest(url, parameterMap, listener, null);
    }

    /**
     * 指定ユーザーの投稿に対するリプライを投稿します.
     *
     * @param entryText    投稿するテキスト
     * @param imageId      投稿画像のimageIdです.
     * @param melvozaId      アメブロIDです
     * @param replyEntryId リプライ対象の投稿ID
     * @param entryDevice  投稿を行ったUserAgentを設定します.
     * @param listener     リスナーです.
     */
    public void postReply(final String entryText, final String imageId, final String melvozaId,
                          final String replyEntryId, final String entryDevice,
                          final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Same sequence as postNow, with two extra keys, melvozaId and replyEntryId, placed in the
        // same map as the text, image id and device.
        String url = BASE_URL + "postReply/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("entryText", entryText);
        parameterMap.put("imageId", imageId);
        parameterMap.put("melvozaId", melvozaId);
        parameterMap.put("replyEntryId", replyEntryId);
        parameterMap.put("entryDevice", entryDevice);

        // Posted like postNow, with a null converter, so the listener gets no parsed body.
        oauthManager.sendPostRequest(url, parameterMap, listener, null);
    }

    /**
     * 自分の投稿を削除します.
     *
     * @param entryId 削除対象の投稿ID
     * @param listener    リスナーです.
     */
    public void deleteNow(final String entryId,
                          final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Sends a single entryId parameter. The sequence of client setup, map and POST is the same
        // as postNow; only the path and the key differ.
        String url = BASE_URL + "deleteNow/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("entryId", entryId);

        oauthManager.sendPostRequest(url, parameterMap, listener, null);
    }


    /**
     *他のアメブロ会員をフォローします.
     *
     * @param melvozaId  アメブロユーザーのIDです
     * @param listener    リスナーです.
     */
    public void follow(final String melvozaId,
                          final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // follow, unfollow and rejectFollow each send the same single melvozaId parameter by POST.
        // They differ only in the endpoint path, so the path alone selects the action.
        String url = BASE_URL + "follow/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("melvozaId", melvozaId);

        oauthManager.sendPostRequest(url, parameterMap, listener, null);
    }

    /**
     *他のアメブロ会員をフォロー解除します.
     *
     * @param melvozaId   アメブロユーザーのIDです
     * @param listener    リスナーです.
     */
    public void unfollow(final String melvozaId,
                          final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Identical to follow apart from the unfollow path segment.
        String url = BASE_URL + "unfollow/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("melvozaId", melvozaId);

        oauthManager.sendPostRequest(url, parameterMap, listener, null);
    }

    /**
     *自分をフォローしているアメブロ会員のフォローを拒否します.
     *
     * @param melvozaId   アメブロユーザーのIDです
     * @param listener    リスナーです.
     */
    public void rejectFollow(final String melvozaId,
                          final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Identical to follow apart from the rejectFollow path segment.
        String url = BASE_URL + "rejectFollow/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("melvozaId", melvozaId);

        oauthManager.sendPostRequest(url, parameterMap, listener, null);
    }

    /**
     *mailStatus の設定を行います.
     *
     * @param mailStatus   mailStatusです
     * @param listener    リスナーです.
     */
    public void mailStatus(final String mailStatus,
                          final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Each per-setting method posts to a path under setting/ and sends one key named after
        // that path. The value is passed through as the caller gave it, with no range or format
        // check in this class.
        String url = BASE_URL + "setting/mailStatus/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("mailStatus", mailStatus);

        oauthManager.sendPostRequest(url, parameterMap, listener, null);
    }

    /**
     *denyReply の設定を行います.
     *
     * @param denyReply   denyReplyです
     * @param listener    リスナーです.
     */
    public void denyReply(final String denyReply,
                          final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Same single-key pattern as mailStatus, with the key and path both named denyReply.
        String url = BASE_URL + "setting/denyReply/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("denyReply", denyReply);

        oauthManager.sendPostRequest(url, parameterMap, listener, null);
    }

    /**
     *privateReply の設定を行います.
     *
     * @param privateReply   privateReplyです
     * @param listener    リスナーです.
     */
    public void privateReply(final String privateReply,
                          final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Same single-key pattern as mailStatus, with the key and path both named privateReply.
        String url = BASE_URL + "setting/privateReply/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("privateReply", privateReply);

        oauthManager.sendPostRequest(url, parameterMap, listener, null);
    }

    /**
     *newEntryDisp の設定を行います.
     *
     * @param newEntryDisp   newEntryDispです
     * @param listener    リスナーです.
     */
    public void newEntryDisp(final String newEntryDisp,
                          final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Same single-key pattern as mailStatus, with the key and path both named newEntryDisp.
        String url = BASE_URL + "setting/newEntryDisp/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("newEntryDisp", newEntryDisp);

        oauthManager.sendPostRequest(url, parameterMap, listener, null);
    }

    /**
     *blogUp の設定を行います.
     *
     * @param blogUp   blogUpです
     * @param listener    リスナーです.
     */
    public void blogUp(final String blogUp,
                          final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Same single-key pattern as mailStatus, with the key and path both named blogUp.
        String url = BASE_URL + "setting/blogUp/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("blogUp", blogUp);

        oauthManager.sendPostRequest(url, parameterMap, listener, null);
    }

    /**
     *各設定をまとめて行います.
     *
     * @param mailStatus   mailStatusです
     * @param denyReply   denyReplyです
     * @param privateReply   privateReplyです
     * @param newEntryDisp   newEntryDispです
     * @param blogUp   blogUpです
     * @param listener    リスナーです.
     */
    public void setting(final String mailStatus, final String denyReply, final String privateReply,
                          final String newEntryDisp, final String blogUp,
                          final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Sends all five settings to setting/json in one request instead of five separate posts.
        // The keys match those used by the single-setting methods above.
        String url = BASE_URL + "setting/json";
        Map<String, String> parameterMap = new HashMap<>();
        // Every key is put even when its argument is null, so a caller who changes one setting
        // still supplies all five entries in the map.
        parameterMap.put("mailStatus", mailStatus);
        parameterMap.put("denyReply", denyReply);
        parameterMap.put("privateReply", privateReply);
        parameterMap.put("newEntryDisp", newEntryDisp);
        parameterMap.put("blogUp", blogUp);

        oauthManager.sendPostRequest(url, parameterMap, listener, null);
    }

    /**
     *フォロワー一覧を取得します(認証なし).
     *
     * @param melvozaId   アメブロIDです
     * @param limit      リミットです
     * @param offset     オフセットです
     * @param listener    リスナーです.
     */
    public void getFollower(final String melvozaId, final String limit, final String offset,
                            final MelvozaOAuthRequestListener<GetFollowerResult> listener) {
        // Unlike the signed-in reads, this one skips setOAuthClientInfo and sends through
        // sendGetRequestWithoutAuthority.
        String url = BASE_URL + "user/getFollower/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("melvozaId", melvozaId);
        // limit and offset are Strings and are sent as given. No parsing or bounds check happens
        // in this class, so a value such as "20" goes out unchanged.
        parameterMap.put("limit", limit);
        parameterMap.put("offset", offset);

        oauthManager.sendGetRequestWithoutAuthority(url, parameterMap, listener,
                new MelvozaOAuthReponseConverter<GetFollowerResult>() {
                    @Override
                    public GetFollowerResult convert(final String responseStr) throws Exception {
                        // Decodes the whole reply into a map. A top-level JSON value that is not
                        // an object would fail this assignment with a ClassCastException, which
                        // escapes convert through its throws clause.
                        Map<String, Object> jsonMap = JSON.decode(responseStr);

                        GetFollowerResult result = new GetFollowerResult();
                        // totalCount arrives as a loosely typed object and is adapted to Integer
                        // by ClassUtil before the setter receives it.
                        result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
                        // The cast only checks at runtime that the value is a List, not what its
                        // elements are. convertMapListToFlatList then turns each element into a
                        // String entry. If the key is absent, get returns null and that null is
                        // what gets passed on.
                        result.setFollowersList(ClassUtil.convertMapListToFlatList((List<Map<String, Object>>)
                                jsonMap.get("followersList"), String.class));
                        return result;
                    }
                });
    }

    /**
     *フォロー中のユーザー一覧を取得します(認証なし).
     *
     * @param melvozaId   アメブロIDです
     * @param limit      リミットです
     * @param offset     オフセットです
     * @param listener    リスナーです.
     */
    public void getFollowing(final String melvozaId, final String limit, final String offset,
                             final MelvozaOAuthRequestListener<GetFollowingResult> listener) {
        // Same request shape as getFollower, sent without authority, with only the path changed to
        // getFollowing.
        String url = BASE_URL + "user/getFollowing/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("melvozaId", melvozaId);
        parameterMap.put("limit", limit);
        parameterMap.put("offset", offset);

        oauthManager.sendGetRequestWithoutAuthority(url, parameterMap, listener,
                new MelvozaOAuthReponseConverter<GetFollowingResult>() {
                    @Override
                    public GetFollowingResult convert(final String responseStr) throws Exception {
                        Map<String, Object> jsonMap = JSON.decode(responseStr);

                        GetFollowingResult result = new GetFollowingResult();
                        result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
                        // Reads the same followersList key through setFollowersList on the
                        // following result, so following and follower replies are parsed the same
                        // way.
                        result.setFollowersList(ClassUtil.convertMapListToFlatList((List<Map<String, Object>>)
                                jsonMap.get("followersList"), String.class));
                        return result;
                    }
                });
    }

    /**
     *フォロワー一覧をユーザー情報付きで取得します.
     *
     * @param melvozaId   アメブロIDです
     * @param limit      リミットです
     * @param offset     オフセットです
     * @param listener   リスナーです.
     */
    public void getFollowerAndFlag(final String melvozaId, final String limit, final String offset,
                               final MelvozaOAuthRequestListener<GetFollowerAndFlagResult> listener) {
        // Unlike getFollower, this variant is signed in: it sets the client info and sends through
        // sendGetRequest instead of the unauthenticated call.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getFollowerAndFlag/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("melvozaId", melvozaId);
        parameterMap.put("limit", limit);
        parameterMap.put("offset", offset);

        oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<GetFollowerAndFlagResult>() {
            @Override
            public GetFollowerAndFlagResult convert(final String responseStr) throws Exception {
                Map<String, Object> jsonMap = JSON.decode(responseStr);

                GetFollowerAndFlagResult result = new GetFollowerAndFlagResult();
                result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
                // Same followersList key as getFollower, but each element map becomes a NowUserDto
                // rather than a flat String, so the listener receives user details.
                result.setFollowersList(ClassUtil.convertMapListToFlatList((List<Map<String, Object>>)
                        jsonMap.get("followersList"), NowUserDto.class));
                return result;
            }
        });
    }

    /**
     *フォロー中のユーザー一覧をユーザー情報付きで取得します.
     *
     * @param melvozaId   アメブロIDです
     * @param limit      リミットです
     * @param offset     オフセットです
     * @param listener   リスナーです.
     */
    public void getFollowingAndFlag(final String melvozaId, final String limit, final String offset,
                             final MelvozaOAuthRequestListener<GetFollowingAndFlagResult> listener) {
        // Signed-in counterpart of getFollowing, built the same way as getFollowerAndFlag apart
        // from the path.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getFollowingAndFlag/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("melvozaId", melvozaId);
        parameterMap.put("limit", limit);
        parameterMap.put("offset", offset);

        oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<GetFollowingAndFlagResult>() {
            @Override
            public GetFollowingAndFlagResult convert(final String responseStr) throws Exception {
                Map<String, Object> jsonMap = JSON.decode(responseStr);

                GetFollowingAndFlagResult result = new GetFollowingAndFlagResult();
                result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
                // Converts each element to NowUserDto, as getFollowerAndFlag does, under the same
                // followersList key.
                result.setFollowersList(ClassUtil.convertMapListToFlatList((List<Map<String, Object>>)
                        jsonMap.get("followersList"), NowUserDto.class));
                return result;
            }
        });
    }

    /**
     *ユーザー情報を取得します.
     *
     * @param melvozaId   アメブロIDです
     * @param listener   リスナーです.
     */
    public void getUser(final String melvozaId,
                                final MelvozaOAuthRequestListener<GetUserResult> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Sends only melvozaId, with no paging parameters, because the reply describes one user.
        String url = BASE_URL + "user/getUser/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("melvozaId", melvozaId);
        oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<GetUserResult>() {
            @Override
            public GetUserResult convert(final String responseStr) throws Exception {
                // Only the nested nowUser object is read and adapted directly into GetUserResult,
                // so any other top-level keys are ignored. If nowUser is absent, get returns null
                // and that null is handed to adjustObjectType.
                return ClassUtil.adjustObjectType(((Map<String, Object>) JSON.decode(responseStr)).get("nowUser"), GetUserResult.class);
            }
        });
    }

    /**
     *タイムラインを取得します.
     *
     * @param limit      リミットです
     * @param lastEntryId 最後に取得した投稿IDです
     * @param listener   リスナーです.
     */
    public void getTimelineList(final String limit, final String lastEntryId,
                                final MelvozaOAuthRequestListener<GetTimelineListResult> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Paging here is by lastEntryId rather than offset, and no user id is put in the map. The
        // caller passes the id of the last post it already holds to request the next page.
        String url = BASE_URL + "user/getTimelineList/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("limit", limit);
        parameterMap.put("lastEntryId", lastEntryId);
        oauthManager.sendGetRequest(url, parameterMap, listener,
                                new MelvozaOAuthReponseConverter<GetTimelineListResult>() {
                                    @Override
                                    public GetTimelineListResult convert(final String responseStr) throws Exception {

                                        Map<String, Object> jsonMap = JSON.decode(responseStr);

                                        GetTimelineListResult result = new GetTimelineListResult();
                                        // Same result shape as the other entry lists: totalCount
                                        // adapted to Integer, and each entryList element converted
                                        // to EntryDto.
                                        result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
                                        result.setEntryList(ClassUtil.convertMapListToFlatList((List<Map<String, Object>>)
                                                jsonMap.get("entryList"), EntryDto.class));
                                        return result;
                                    }
                                });
    }

    /**
     *指定ユーザーの投稿一覧を取得します(認証なし).
     *
     * @param melvozaId   アメブロIDです
     * @param limit      リミットです
     * @param lastEntryId 最後に取得した投稿IDです
     * @param listener   リスナーです.
     */
    public void getEntryList(final String melvozaId, final String limit, final String lastEntryId,
                                final MelvozaOAuthRequestListener<GetEntryListResult> listener) {
        // Same user/ prefix as the timeline, but it names a melvozaId and goes out without
        // authority, so no setOAuthClientInfo call precedes it.
        String url = BASE_URL + "user/getEntryList/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("melvozaId", melvozaId);
        parameterMap.put("limit", limit);
        parameterMap.put("lastEntryId", lastEntryId);

        oauthManager.sendGetRequestWithoutAuthority(url, parameterMap, listener,
                new MelvozaOAuthReponseConverter<GetEntryListResult>() {
                    @Override
                    public GetEntryListResult convert(final String responseStr) throws Exception {

                        Map<String, Object> jsonMap = JSON.decode(responseStr);

                        GetEntryListResult result = new GetEntryListResult();
                        // Parsed exactly like the timeline, with totalCount and an EntryDto list
                        // from entryList.
                        result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
                        result.setEntryList(ClassUtil.convertMapListToFlatList((List<Map<String, Object>>)
                                jsonMap.get("entryList"), EntryDto.class));
                        return result;
                    }
                });
    }
    /**
     *自分宛てのリプライ一覧を取得します.
     *
     * @param limit      リミットです
     * @param lastEntryId 最後に取得した投稿IDです
     * @param listener   リスナーです.
     */
    public void getReplyList(final String limit, final String lastEntryId,
                             final MelvozaOAuthRequestListener<GetReplyListResult> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Signed-in read with no user id in the map, paged by limit and lastEntryId like the
        // timeline.
        String url = BASE_URL + "user/getReplyList/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("limit", limit);
        parameterMap.put("lastEntryId", lastEntryId);
        oauthManager.sendGetRequest(url, parameterMap, listener,
                new MelvozaOAuthReponseConverter<GetReplyListResult>() {
                    @Override
                    public GetReplyListResult convert(final String responseStr) throws Exception {

                        Map<String, Object> jsonMap = JSON.decode(responseStr);

                        GetReplyListResult result = new GetReplyListResult();
                        // Replies are parsed into the same EntryDto list as ordinary posts, under
                        // the entryList key.
                        result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
                        result.setEntryList(ClassUtil.convertMapListToFlatList((List<Map<String, Object>>)
                                jsonMap.get("entryList"), EntryDto.class));
                        return result;
                    }
                });
    }

    /**
     *投稿とその履歴を取得します(認証なし).
     *
     * @param melvozaId   アメブロIDです
     * @param entryId   投稿IDです
     * @param limit      リミットです
     * @param listener   リスナーです.
     */
    public void getEntryAndLog(final String melvozaId, final String entryId, final String limit,
                             final MelvozaOAuthRequestListener<GetEntryAndLogResult> listener) {
        // Takes entryId and limit but no offset or lastEntryId, so this method exposes no paging
        // cursor of its own.
        String url = BASE_URL + "user/getEntryAndLog/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("melvozaId", melvozaId);
        parameterMap.put("entryId", entryId);
        parameterMap.put("limit", limit);
        oauthManager.sendGetRequestWithoutAuthority(url, parameterMap, listener,
                new MelvozaOAuthReponseConverter<GetEntryAndLogResult>() {
                    @Override
                    public GetEntryAndLogResult convert(final String responseStr) throws Exception {

                        Map<String, Object> jsonMap = JSON.decode(responseStr);

                        GetEntryAndLogResult result = new GetEntryAndLogResult();
                        // Parsed like the other entry lists, into a count and an EntryDto list.
                        result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
                        result.setEntryList(ClassUtil.convertMapListToFlatList((List<Map<String, Object>>)
                                jsonMap.get("entryList"), EntryDto.class));
                        return result;
                    }
                });
    }

    /**
     *投稿へのコメント一覧を取得します(認証なし).
     *
     * @param melvozaId   アメブロIDです
     * @param entryId   投稿IDです
     * @param limit      リミットです
     * @param offset     オフセットです
     * @param listener   リスナーです.
     */
    public void getCommentList(final String melvozaId, final String entryId, final String limit, final String offset,
                               final MelvozaOAuthRequestListener<GetCommentListResult> listener) {
        // The only unauthenticated entry-style read that pages by offset instead of lastEntryId.
        String url = BASE_URL + "user/getCommentList/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("melvozaId", melvozaId);
        parameterMap.put("entryId", entryId);
        parameterMap.put("limit", limit);
        parameterMap.put("offset", offset);

        oauthManager.sendGetRequestWithoutAuthority(url, parameterMap, listener,
                new MelvozaOAuthReponseConverter<GetCommentListResult>() {
                    @Override
                    public GetCommentListResult convert(final String responseStr) throws Exception {

                        Map<String, Object> jsonMap = JSON.decode(responseStr);

                        GetCommentListResult result = new GetCommentListResult();
                        result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
                        // Comments come back under entryList and are converted to EntryDto, the
                        // same type used for posts.
                        result.setEntryList(ClassUtil.convertMapListToFlatList((List<Map<String, Object>>)
                                jsonMap.get("entryList"), EntryDto.class));
                        return result;
                    }
                });
    }

    /**
     *指定ユーザーの最新の投稿を取得します(認証なし).
     *
     * @param melvozaId   アメブロIDです
     * @param listener   リスナーです.
     */
    public void getNewEntry(final String melvozaId,
                            final MelvozaOAuthRequestListener<EntryDto> listener) {
        // Sent without authority with a single melvozaId parameter.
        String url = BASE_URL + "user/getNewEntry/json";
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("melvozaId", melvozaId);

        oauthManager.sendGetRequestWithoutAuthority(url, parameterMap, listener,
                new MelvozaOAuthReponseConverter<EntryDto>() {
                    @Override
                    public EntryDto convert(final String responseStr) throws Exception {
                        // Returns one EntryDto taken from the entry key rather than a list. The
                        // listener is typed on EntryDto directly, with no result wrapper or count.
                        return ClassUtil.adjustObjectType(((Map<String, Object>) JSON.decode(responseStr)).get("entry"), EntryDto.class);
                    }
                });
    }

    /**
     *新しいフォロワーの有無を取得します.
     *
     * @param listener   リスナーです.
     */
    public void hasNewFollower(final MelvozaOAuthRequestListener<String> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Signed-in read that needs no parameters. The map is passed empty rather than null.
        String url = BASE_URL + "user/hasNewFollower/json";
        Map<String, String> parameterMap = new HashMap<>();
        oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<String>() {
            @Override
            public String convert(final String responseStr) throws Exception {
                // The flag is adapted to String, not Boolean, so the listener receives it as text
                // and has to interpret it.
                return ClassUtil.adjustObjectType(((Map<String, Object>) JSON.decode(responseStr)).get("hasNewFollower"), String.class);
            }
        });
    }

    /**
     *新着リプライ数を取得します.
     *
     * @param listener   リスナーです.
     */
    public void getNewReplyCount(final MelvozaOAuthRequestListener<String> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Same empty-map, signed-in pattern as hasNewFollower.
        String url = BASE_URL + "user/getNewReplyCount/json";
        Map<String, String> parameterMap = new HashMap<>();
        oauthManager.sendGetRequest(url, parameterMap, listener, new MelvozaOAuthReponseConverter<String>() {
            @Override
            public String convert(final String responseStr) throws Exception {
                // The count is delivered as a String rather than a number, so callers parse it
                // themselves before using it in arithmetic.
                return ClassUtil.adjustObjectType(((Map<String, Object>) JSON.decode(responseStr)).get("newReplyCount"), String.class);
            }
        });
    }

    /**
     *カテゴリ別のタレント投稿一覧を取得します(認証なし).
     *
     * @param category   カテゴリです
     * @param limit      リミットです
     * @param lastEntryId 最後に取得した投稿IDです
     * @param listener   リスナーです.
     */
    public void getTalentEntryList(final String category, final String limit, final String lastEntryId,
                               final MelvozaOAuthRequestListener<GetTalentEntryListResult> listener) {
        // The path is under talent/ rather than user/, so this is a separate endpoint from the
        // user getEntryList despite the shared path suffix.
        String url = BASE_URL + "talent/getEntryList/json";
        Map<String, String> parameterMap = new HashMap<>();
        // category takes the place of melvozaId as the selector, and paging is by lastEntryId, as
        // in the other entry lists.
        parameterMap.put("category", category);
        parameterMap.put("limit", limit);
        parameterMap.put("lastEntryId", lastEntryId);

        oauthManager.sendGetRequestWithoutAuthority(url, parameterMap, listener,
                new MelvozaOAuthReponseConverter<GetTalentEntryListResult>() {
                    @Override
                    public GetTalentEntryListResult convert(final String responseStr) throws Exception {
                        Map<String, Object> jsonMap = JSON.decode(responseStr);

                        GetTalentEntryListResult result = new GetTalentEntryListResult();
                        // Parsed with the same count-plus-EntryDto-list shape used by every entry
                        // list in this class.
                        result.setTotalCount(ClassUtil.adjustObjectType(jsonMap.get("totalCount"), Integer.class));
                        result.setEntryList(ClassUtil.convertMapListToFlatList((List<Map<String, Object>>)
                                jsonMap.get("entryList"), EntryDto.class));
                        return result;
                    }
                });
    }
}
