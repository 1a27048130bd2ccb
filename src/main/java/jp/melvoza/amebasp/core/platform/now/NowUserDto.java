/*
 * Serializable bean holding a user id and a following flag, both as strings. Both fields start
 * null and change only through the plain getters and setters, which do no checks.
 */
package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;

public class NowUserDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String melvozaId = null;

	/**
	 * Kept as a String rather than a boolean, so any text value, or null when unset, passes
	 * through unchanged.
	 */
	private String isFollowingFlag = null;

	/**
	 * @return melvozaId
	 */
	public String getMelvozaId() {
		return melvozaId;
	}

	/**
	 * @param melvozaId
	 *            セットする melvozaId
	 */
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	/**
	 * @return isFollowingFlag
	 */
	public String getIsFollowingFlag() {
		return isFollowingFlag;
	}

	/**
	 * @param isFollowingFlag
	 *            セットする isFollowingFlag
	 */
	public void setIsFollowingFlag(String isFollowingFlag) {
		this.isFollowingFlag = isFollowingFlag;
	}

}
