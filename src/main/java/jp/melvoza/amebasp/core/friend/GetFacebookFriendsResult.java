/*
 * Serializable page of Facebook friends returned by FriendService.getFacebookFriends, with the
 * offset for the next request.
 */
package jp.melvoza.amebasp.core.friend;

import java.io.Serializable;
import java.util.List;

public class GetFacebookFriendsResult implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/** 次のオフセット */
	private long nextOffset;
	
	/** Facebookフレンドリスト */
	private List<FacebookFriend> facebookFriendList;

	public long getNextOffset() {
		return nextOffset;
	}

	public void setNextOffset(long nextOffset) {
		this.nextOffset = nextOffset;
	}

	/**
	 * Null until set, since the field has no initializer; nextOffset likewise defaults to 0.
	 */
	public List<FacebookFriend> getFacebookFriendList() {
		return facebookFriendList;
	}

	public void setFacebookFriendList(List<FacebookFriend> facebookFriendList) {
		this.facebookFriendList = facebookFriendList;
	}
}
