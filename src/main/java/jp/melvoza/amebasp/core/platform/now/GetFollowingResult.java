/*
 * Serializable holder for one result: a boxed total count and a list of plain strings. Both fields
 * start as null until a setter is called.
 */
package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;
import java.util.List;

/**
 * getFollowing APIの結果を格納するクラス
 */
public class GetFollowingResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer totalCount = null;
	/**
	 * Holds String elements, unlike the NowUserDto list in GetFollowingAndFlagResult.
	 */
	private List<String> followersList = null;

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public List<String> getFollowersList() {
		return followersList;
	}

	public void setFollowersList(List<String> followersList) {
		this.followersList = followersList;
	}
}
