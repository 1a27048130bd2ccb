/*
 * Serializable result of MelvozaHomeClient.getCommentHistory: the melvozaId from the response plus
 * the list of converted entries.
 */
package jp.melvoza.amebasp.core.home;

import java.io.Serializable;
import java.util.List;

public class GetCommentHistoryResult implements Serializable {	
	private static final long serialVersionUID = 1L;
	
	private String melvozaId = null;
	/**
	 * Null until set; whenever the client's converter returns normally it has set a new list,
	 * empty when the array has no elements.
	 */
	private List<CommentHistoryDto> commentHistory = null;
	
	public String getMelvozaId() {
		return melvozaId;
	}
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}
	public List<CommentHistoryDto> getCommentHistory() {
		return commentHistory;
	}
	public void setCommentHistory(List<CommentHistoryDto> commentHistory) {
		this.commentHistory = commentHistory;
	}
}
