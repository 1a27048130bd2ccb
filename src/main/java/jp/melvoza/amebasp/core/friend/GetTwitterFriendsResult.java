/*
 * Serializable page of Twitter friends returned by FriendService.getTwitterFriends, carrying both
 * an offset and a cursor for the following request.
 */
package jp.melvoza.amebasp.core.friend;

import java.io.Serializable;
import java.util.List;

public class GetTwitterFriendsResult implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/** 次のオフセット */
	private long nextOffset;
	
	/** 次のカーソル */
	private long nextCursor;
	
	/** Twitterフレンドリスト */
	private List<TwitterFriend> twitterFriendList;

	public long getNextOffset() {
		return nextOffset;
	}

	public void setNextOffset(long nextOffset) {
		this.nextOffset = nextOffset;
	}

	/**
	 * Primitive long, so it reads 0 when never set and cannot express an absent cursor; only the
	 * friend list can be null.
	 */
	public long getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(long nextCursor) {
		this.nextCursor = nextCursor;
	}

	public List<TwitterFriend> getTwitterFriendList() {
		return twitterFriendList;
	}

	public void setTwitterFriendList(List<TwitterFriend> twitterFriendList) {
		this.twitterFriendList = twitterFriendList;
	}
}
