/*
 * Serializable result pairing an Integer total count with a list of NowUserDto from this package;
 * unlike GetFollowerResult, each follower is an object, not a plain string.
 */
package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;
import java.util.List;

/**
 * getFollowerAndFlag APIの結果を格納するクラス
 */
public class GetFollowerAndFlagResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer totalCount = null;
	private List<NowUserDto> followersList = null;

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public List<NowUserDto> getFollowersList() {
		return followersList;
	}

	public void setFollowersList(List<NowUserDto> followersList) {
		this.followersList = followersList;
	}
}
