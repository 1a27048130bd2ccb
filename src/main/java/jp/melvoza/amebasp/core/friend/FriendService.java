/*
 * Lists the friend operations that MelvozaSPFriendClient invokes remotely: each of its methods
 * builds an RPC proxy of this interface with createRPCProxy and calls the matching method once,
 * passing a listener typed to that method's return type.
 */
package jp.melvoza.amebasp.core.friend;

public interface FriendService {
	int RESULT_SUCCESS = 0;
	int RESULT_DUPLICATE_ID = 1;
	int RESULT_ALREADY_ACCEPTED = 2;
	int RESULT_FAILED = 999;
	
	Integer mixiAccept(String mixiAccessToken, String mixiRefreshToken);
	Integer twitterAccept(String twitterAccessToken, String twitterTokenSecret);
	Integer amemberAccept(String amemberAccessToken, String amemberRefreshToken);
	Integer facebookAccept(String facebookAccessToken);
	GetFriendsResult getFriends(String melvozaId, Integer limit, Long offset);
	Integer addFriend(String friendMelvozaId, String accessToken, String refreshToken);
	void deleteFriends(String[] friendMelvozaIds);
	void mixiRelease();
	void twitterRelease();
	void facebookRelease();
	GetAcceptStatusResult getAcceptStatus();
	GetMixiFriendsResult getMixiFriends(String accessToken, String refreshToken, Integer limit, Long offset);
	/**
	 * Takes both an offset and a cursor, matching the nextOffset and nextCursor fields of
	 * GetTwitterFriendsResult.
	 */
	GetTwitterFriendsResult getTwitterFriends(String accessToken, String tokenSecret,
			Integer limit, Long offset, Long nextCursor);
	GetFacebookFriendsResult getFacebookFriends(String accessToken, Integer limit, Long offset);
}
