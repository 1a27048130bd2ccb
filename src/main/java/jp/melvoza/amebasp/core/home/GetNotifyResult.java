/*
 * Serializable notification counts; MelvozaHomeClient.getNotify builds it by handing the whole
 * decoded JSON map to ClassUtil.adjustObjectType in one call, with no per-field code.
 */
package jp.melvoza.amebasp.core.home;

import java.io.Serializable;

public class GetNotifyResult implements Serializable {	
	private static final long serialVersionUID = 1L;
	
	private String melvozaId = null;
	/**
	 * All four counts are Strings, not numbers, and stay null until set, so parse them and check
	 * for null before comparing.
	 */
	private String commentCount = null;
	private String commentWaitCount = null;
	private String readerCount = null;
	private String readerWaitCount = null;
	
	public String getMelvozaId() {
		return melvozaId;
	}
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getCommentWaitCount() {
		return commentWaitCount;
	}
	public void setCommentWaitCount(String commentWaitCount) {
		this.commentWaitCount = commentWaitCount;
	}
	public String getReaderCount() {
		return readerCount;
	}
	public void setReaderCount(String readerCount) {
		this.readerCount = readerCount;
	}
	public String getReaderWaitCount() {
		return readerWaitCount;
	}
	public void setReaderWaitCount(String readerWaitCount) {
		this.readerWaitCount = readerWaitCount;
	}
}
