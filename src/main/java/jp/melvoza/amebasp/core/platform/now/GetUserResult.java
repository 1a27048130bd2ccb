package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;

public class GetUserResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String melvozaId = null;

	private String denyReplyFlag = null;

	private String privateReplyFlag = null;

	private Integer followingCount = null;

	private Integer followersCount = null;

	private String isFollowingFlag = null;

	private String isFollowedFlag = null;

	private String mailStatus = null;

	private String newEntryDispFlag = null;

	private String blogUpFlag = null;

	/**
	 * @return melvozaId
	 */
	public String getMelvozaId() {
		return melvozaId;
	}

	/**
	 * @param melvozaId セットする melvozaId
	 */
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	/**
	 * @return denyReplyFlag
	 */
	public String getDenyReplyFlag() {
		return denyReplyFlag;
	}

	/**
	 * @param denyReplyFlag セットする denyReplyFlag
	 */
	public void setDenyReplyFlag(String denyReplyFlag) {
		this.denyReplyFlag = denyReplyFlag;
	}

	/**
	 * @return privateReplyFlag
	 */
	public String getPrivateReplyFlag() {
		return privateReplyFlag;
	}

	/**
	 * @param privateReplyFlag セットする privateReplyFlag
	 */
	public void setPrivateReplyFlag(String privateReplyFlag) {
		this.privateReplyFlag = privateReplyFlag;
	}

	/**
	 * @return followingCount
	 */
	public Integer getFollowingCount() {
		return followingCount;
	}

	/**
	 * @param followingCount セットする followingCount
	 */
	public void setFollowingCount(Integer followingCount) {
		this.followingCount = followingCount;
	}

	/**
	 * @return followersCount
	 */
	public Integer getFollowersCount() {
		return followersCount;
	}

	/**
	 * @param followersCount セットする followersCount
	 */
	public void setFollowersCount(Integer followersCount) {
		this.followersCount = followersCount;
	}

	/**
	 * @return isFollowingFlag
	 */
	public String getIsFollowingFlag() {
		return isFollowingFlag;
	}

	/**
	 * @param isFollowingFlag セットする isFollowingFlag
	 */
	public void setIsFollowingFlag(String isFollowingFlag) {
		this.isFollowingFlag = isFollowingFlag;
	}

	/**
	 * @return isFollowedFlag
	 */
	public String getIsFollowedFlag() {
		return isFollowedFlag;
	}

	/**
	 * @param isFollowedFlag セットする isFollowedFlag
	 */
	public void setIsFollowedFlag(String isFollowedFlag) {
		this.isFollowedFlag = isFollowedFlag;
	}

	/**
	 * @return mailStatus
	 */
	public String getMailStatus() {
		return mailStatus;
	}

	/**
	 * @param mailStatus セットする mailStatus
	 */
	public void setMailStatus(String mailStatus) {
		this.mailStatus = mailStatus;
	}

	/**
	 * @return newEntryDispFlag
	 */
	public String getNewEntryDispFlag() {
		return newEntryDispFlag;
	}

	/**
	 * @param newEntryDispFlag セットする newEntryDispFlag
	 */
	public void setNewEntryDispFlag(String newEntryDispFlag) {
		this.newEntryDispFlag = newEntryDispFlag;
	}

	/**
	 * @return blogUpFlag
	 */
	public String getBlogUpFlag() {
		return blogUpFlag;
	}

	/**
	 * @param blogUpFlag セットする blogUpFlag
	 */
	public void setBlogUpFlag(String blogUpFlag) {
		this.blogUpFlag = blogUpFlag;
	}
}
