/*
 * Serializable result bean holding two strings, a user id and an entry id, both null until set and
 * stored without checks.
 */
package jp.melvoza.amebasp.core.platform.blog;

import java.io.Serializable;

/**
 * editEntry APIの結果を格納するクラス
 */
public class EditEntryResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private String melvozaId = null;
	private String entryId = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}
}
