/*
 * Serializable page of friend id strings plus the offset for the next page; nextOffset is a
 * primitive long that defaults to 0, and the list is null until set.
 */
package jp.melvoza.amebasp.core.friend;

import java.io.Serializable;
import java.util.List;

/**
 * getFriends の結果を格納するクラス
 */
public class GetFriendsResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private long nextOffset;
	private List<String> friendList = null;

	public long getNextOffset() {
		return nextOffset;
	}

	public void setNextOffset(long nextOffset) {
		this.nextOffset = nextOffset;
	}

	public List<String> getFriendList() {
		return friendList;
	}

	public void setFriendList(List<String> friendList) {
		this.friendList = friendList;
	}
}
