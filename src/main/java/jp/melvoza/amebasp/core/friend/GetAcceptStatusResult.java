/*
 * Serializable pair returned by FriendService.getAcceptStatus: a running flag and the time of the
 * previous run.
 */
package jp.melvoza.amebasp.core.friend;

import java.io.Serializable;
import java.sql.Timestamp;

public class GetAcceptStatusResult implements Serializable {	
	private static final long serialVersionUID = 1L;
	
	/** 実行中であるか否 */
	private boolean executing;

	/** 前回実行日時 */
	private Timestamp lastModified = null;

	public boolean isExecuting() {
		return executing;
	}

	public void setExecuting(boolean executing) {
		this.executing = executing;
	}

	/**
	 * Returns null until setLastModified has been called with a value.
	 */
	public Timestamp getLastModified() {
		return lastModified;
	}

	public void setLastModified(Timestamp lastModified) {
		this.lastModified = lastModified;
	}
}
