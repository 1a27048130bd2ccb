/*
 * Serializable comment-history entry; MelvozaHomeClient.getCommentHistory converts each element of
 * the response's commentHistory array into one of these with ClassUtil.adjustObjectType.
 */
package jp.melvoza.amebasp.core.home;

import java.io.Serializable;

public class CommentHistoryDto implements Serializable {	
	private static final long serialVersionUID = 1L;
	
	private String melvozaId = null;
	private String blogTitle = null;
	/**
	 * The only numeric field; like the rest it is a nullable reference initialized to null, so
	 * unboxing it unchecked can fail.
	 */
	private Long commentPostedDate = null;
	/**
	 * A count kept as a String, so callers must parse it before doing arithmetic and handle null.
	 */
	private String entryCommentCount = null;
	private String entryId = null;
	private String entryTitle = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	public String getBlogTitle() {
		return blogTitle;
	}

	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	public Long getCommentPostedDate() {
		return commentPostedDate;
	}

	public void setCommentPostedDate(Long commentPostedDate) {
		this.commentPostedDate = commentPostedDate;
	}

	public String getEntryCommentCount() {
		return entryCommentCount;
	}

	public void setEntryCommentCount(String entryCommentCount) {
		this.entryCommentCount = entryCommentCount;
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
}
