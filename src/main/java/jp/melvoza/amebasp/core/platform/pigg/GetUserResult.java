package jp.melvoza.amebasp.core.platform.pigg;

import java.io.Serializable;

public class GetUserResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer existpigg = null;

	private Integer goodPiggCount = null;

	private Integer goodComment = null;

	private Integer gender = null;

	private Integer skin = null;

	/**
	 * @return existpigg
	 */
	public Integer getExistpigg() {
		return existpigg;
	}

	/**
	 * @param existpigg セットする existpigg
	 */
	public void setExistpigg(Integer existpigg) {
		this.existpigg = existpigg;
	}

	/**
	 * @return goodPiggCount
	 */
	public Integer getGoodPiggCount() {
		return goodPiggCount;
	}

	/**
	 * @param goodPiggCount セットする goodPiggCount
	 */
	public void setGoodPiggCount(Integer goodPiggCount) {
		this.goodPiggCount = goodPiggCount;
	}

	/**
	 * @return goodComment
	 */
	public Integer getGoodComment() {
		return goodComment;
	}

	/**
	 * @param goodComment セットする goodComment
	 */
	public void setGoodComment(Integer goodComment) {
		this.goodComment = goodComment;
	}

	/**
	 * @return gender
	 */
	public Integer getGender() {
		return gender;
	}

	/**
	 * @param gender セットする gender
	 */
	public void setGender(Integer gender) {
		this.gender = gender;
	}

	/**
	 * @return skin
	 */
	public Integer getSkin() {
		return skin;
	}

	/**
	 * @param skin セットする skin
	 */
	public void setSkin(Integer skin) {
		this.skin = skin;
	}
}
