/*
 * Serializable checklist entry; MelvozaHomeClient.getCheckList builds one per element of the
 * response's checklist array with ClassUtil.adjustObjectType and collects them into
 * GetCheckListResult.
 */
package jp.melvoza.amebasp.core.home;

import java.io.Serializable;

public class CheckListDto implements Serializable {	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every field is a String or Long reference starting at null, so a getter returns null for any
	 * value that was never set.
	 */
	private String melvozaId = null;
	private String amemberLimitedFlag = null;
	private String blogTitle = null;
	private String entryId = null;
	private String entryTitle = null;
	/**
	 * Held as a Long number rather than a String, unlike the other fields.
	 */
	private Long  entryUpdateDate = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	public String getAmemberLimitedFlag() {
		return amemberLimitedFlag;
	}

	public void setAmemberLimitedFlag(String amemberLimitedFlag) {
		this.amemberLimitedFlag = amemberLimitedFlag;
	}

	public String getBlogTitle() {
		return blogTitle;
	}

	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getEntryTitle() {
		return entryTitle;
	}

	public void setEntryTitle(String entryTitle) {
		this.entryTitle = entryTitle;
	}

	public Long getEntryUpdateDate() {
		return entryUpdateDate;
	}

	public void setEntryUpdateDate(Long entryUpdateDate) {
		this.entryUpdateDate = entryUpdateDate;
	}
}
