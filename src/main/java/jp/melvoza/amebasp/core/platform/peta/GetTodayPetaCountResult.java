/*
 * Serializable result bean for today's peta count, holding a user id, the count and the latest
 * date as strings. The peta client builds one from the "peta" member of the decoded JSON response
 * by passing that member to ClassUtil.adjustObjectType.
 */
package jp.melvoza.amebasp.core.platform.peta;

import java.io.Serializable;

public class GetTodayPetaCountResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String melvozaId = null;

	/**
	 * The count is held as a String, not a number, so callers parse it themselves; it stays null
	 * if never set.
	 */
	private String todayPetaCount = null;

	private String latestPetaDate = null;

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
	 * @return todayPetaCount
	 */
	public String getTodayPetaCount() {
		return todayPetaCount;
	}

	/**
	 * @param todayPetaCount セットする todayPetaCount
	 */
	public void setTodayPetaCount(String todayPetaCount) {
		this.todayPetaCount = todayPetaCount;
	}

	/**
	 * @return latestPetaDate
	 */
	public String getLatestPetaDate() {
		return latestPetaDate;
	}

	/**
	 * @param latestPetaDate セットする latestPetaDate
	 */
	public void setLatestPetaDate(String latestPetaDate) {
		this.latestPetaDate = latestPetaDate;
	}
}
