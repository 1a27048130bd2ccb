package jp.melvoza.amebasp.core.friend;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.oauth.rpc.AbstractMelvozaSPRPCClient;

public class MelvozaSPFriendClient extends AbstractMelvozaSPRPCClient {
	public MelvozaSPFriendClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}
	
	/**
	 * Mixi連携
	 * @param accessToken
	 * @param refreshToken
	 * @param listener
	 */
	public void mixiAccept(String accessToken, String refreshToken,
			MelvozaOAuthRequestListener<Integer> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.mixiAccept(accessToken, refreshToken);
	}
	
	/**
	 * Twitter連携
	 * @param accessToken
	 * @param tokenSecret
	 * @param listener
	 */
	public void twitterAccept(String accessToken, String tokenSecret,
			MelvozaOAuthRequestListener<Integer> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.twitterAccept(accessToken, tokenSecret);
	}
	
	/**
	 * アメンバー連携
	 * @param accessToken
	 * @param refreshToken
	 * @param listener
	 */
	public void amemberAccept(String accessToken, String refreshToken,
			MelvozaOAuthRequestListener<Integer> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.amemberAccept(accessToken, refreshToken);
	}
	
	/**
	 * Facebook連携
	 * @param accessToken
	 * @param listener
	 */
	public void facebookAccept(String accessToken,
			MelvozaOAuthRequestListener<Integer> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);
		
		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.facebookAccept(accessToken);
	}
	
	/**
	 * SPフレンド一覧
	 * @param melvozaId
	 * @param limit
	 * @param offset
	 * @param listener
	 */
	public void getFriends(String melvozaId, Integer limit, Long offset,
			MelvozaOAuthRequestListener<GetFriendsResult> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.getFriends(melvozaId, limit, offset);
	}
	
	/**
	 * SPフレンド追加
	 * @param friendMelvozaId
	 * @param accessToken
	 * @param refreshToken
	 * @param listener
	 */
	public void addFriend(String friendMelvozaId, String accessToken, String refreshToken,
			MelvozaOAuthRequestListener<Integer> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.addFriend(friendMelvozaId, accessToken, refreshToken);
	}

	/**
	 * SPフレンド削除
	 * @param friendMelvozaIds
	 * @param listener
	 */
	public void deleteFriends(String[] friendMelvozaIds, MelvozaOAuthRequestListener<Void> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.deleteFriends(friendMelvozaIds);
	}
	
	/**
	 * Mixi解除
	 * @param listener
	 */
	public void mixiRelease(MelvozaOAuthRequestListener<Void> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.mixiRelease();
	}
	
	/**
	 * Twitter解除
	 * @param listener
	 */
	public void twitterRelease(MelvozaOAuthRequestListener<Void> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.twitterRelease();
	}
	
	/**
	 * Facebook解除
	 * @param listener
	 */
	public void facebookRelease(MelvozaOAuthRequestListener<Void> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.facebookRelease();
	}
	
	/**
	 * 連携実行中か否かを取得する
	 * @param listener
	 */
	public void getAcceptStatus(MelvozaOAuthRequestListener<GetAcceptStatusResult> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.getAcceptStatus();
	}
	
	/**
	 * Mixiフレンド一覧を取得する
	 * @param accessToken
	 * @param refreshToken
	 * @param limit
	 * @param offset
	 * @param listener
	 */
	public void getMixiFriends(String accessToken, String refreshToken, Integer limit, Long offset,
			MelvozaOAuthRequestListener<GetMixiFriendsResult> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.getMixiFriends(accessToken, refreshToken, limit, offset);
	}
	
	/**
	 * Twitterフレンド一覧を取得する
	 * @param accessToken
	 * @param tokenSecret
	 * @param limit
	 * @param offset
	 * @param nextCursor
	 * @param listener
	 */
	public void getTwitterFriends(String accessToken, String tokenSecret,
			Integer limit, Long offset, Long nextCursor,
			MelvozaOAuthRequestListener<GetTwitterFriendsResult> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.getTwitterFriends(accessToken, tokenSecret, limit, offset, nextCursor);
	}
	
	/**
	 * Facebookフレンド一覧を取得する
	 * @param accessToken
	 * @param limit
	 * @param offset
	 * @param listener
	 */
	public void getFacebookFriends(String accessToken, Integer limit, Long offset,
			MelvozaOAuthRequestListener<GetFacebookFriendsResult> listener ) {
		// Set oauth info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Create service proxy.
		FriendService proxy = createRPCProxy(FriendService.class, listener);
		// Call.
		proxy.getFacebookFriends(accessToken, limit, offset);
	}
}
