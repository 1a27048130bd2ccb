/*
 * Serializable bean pairing a user id with a friend flag; the id starts null and the flag starts
 * false until the setters run.
 */
package jp.melvoza.amebasp.core.friend;

import java.io.Serializable;

/**
 * Facebookでつながっているユーザー
 */
public class FacebookFriend implements Serializable {
	private static final long serialVersionUID = 1L;
	private String melvozaId = null;
	private boolean friend;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}
}
