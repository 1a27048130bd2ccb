package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;

public class EntryDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String melvozaId = null;

	private String entryId = null;

	private String entryText = null;

	private String replyMelvozaId = null;

	private String replyEntryId = null;

	private String registDateStr = null;

	private String entryDeviceStatus = null;

	private String denyReplyFlag = null;

	private String thumbnailImageUrl = null;

	private String originalImageUrl = null;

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
	 * @return entryId
	 */
	public String getEntryId() {
		return entryId;
	}

	/**
	 * @param entryId セットする entryId
	 */
	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	/**
	 * @return entryText
	 */
	public String getEntryText() {
		return entryText;
	}

	/**
	 * @param entryText セットする entryText
	 */
	public void setEntryText(String entryText) {
		this.entryText = entryText;
	}

	/**
	 * @return replyMelvozaId
	 */
	public String getReplyMelvozaId() {
		return replyMelvozaId;
	}

	/**
	 * @param replyMelvozaId セットする replyMelvozaId
	 */
	public void setReplyMelvozaId(String replyMelvozaId) {
		this.replyMelvozaId = replyMelvozaId;
	}

	/**
	 * @return replyEntryId
	 */
	public String getReplyEntryId() {
		return replyEntryId;
	}

	/**
	 * @param replyEntryId セットする replyEntryId
	 */
	public void setReplyEntryId(String replyEntryId) {
		this.replyEntryId = replyEntryId;
	}

	/**
	 * @return registDateStr
	 */
	public String getRegistDateStr() {
		return registDateStr;
	}

	/**
	 * @param registDateStr セットする registDateStr
	 */
	public void setRegistDateStr(String registDateStr) {
		this.registDateStr = registDateStr;
	}

	/**
	 * @return entryDeviceStatus
	 */
	public String getEntryDeviceStatus() {
		return entryDeviceStatus;
	}

	/**
	 * @param entryDeviceStatus セットする entryDeviceStatus
	 */
	public void setEntryDeviceStatus(String entryDeviceStatus) {
		this.entryDeviceStatus = entryDeviceStatus;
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
	 * @return thumbnailImageUrl
	 */
	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	/**
	 * @param thumbnailImageUrl セットする thumbnailImageUrl
	 */
	public void setThumbnailImageUrl(String thumbnailImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
	}

	/**
	 * @return originalImageUrl
	 */
	public String getOriginalImageUrl() {
		return originalImageUrl;
	}

	/**
	 * @param originalImageUrl セットする originalImageUrl
	 */
	public void setOriginalImageUrl(String originalImageUrl) {
		this.originalImageUrl = originalImageUrl;
	}
}
