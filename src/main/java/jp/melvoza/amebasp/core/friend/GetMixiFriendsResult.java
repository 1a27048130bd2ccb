/*
 * Same shape as GetFriendsResult under a different list name: a primitive long next offset that
 * defaults to 0, and an id list that stays null until setMixiFriendList.
 */
package jp.melvoza.amebasp.core.friend;

import java.io.Serializable;
import java.util.List;

/**
 * getMixiFriends の結果を格納するクラス
 */
public class GetMixiFriendsResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private long nextOffset;
	private List<String> mixiFriendList = null;

	public long getNextOffset() {
		return nextOffset;
	}

	public void setNextOffset(long nextOffset) {
		this.nextOffset = nextOffset;
	}

	public List<String> getMixiFriendList() {
		return mixiFriendList;
	}

	public void setMixiFriendList(List<String> mixiFriendList) {
		this.mixiFriendList = mixiFriendList;
	}
}
