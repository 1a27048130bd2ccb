/*
 * Serializable result bean pairing a user id with a list of CheckListDto items; both start null,
 * and the setter keeps the caller's list reference.
 */
package jp.melvoza.amebasp.core.home;

import java.io.Serializable;
import java.util.List;

/**
 * getCheckList APIの結果を格納するクラス
 */
public class GetCheckListResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private String melvozaId = null;
	private List<CheckListDto> checkList = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	public List<CheckListDto> getCheckList() {
		return checkList;
	}

	public void setCheckList(List<CheckListDto> checkList) {
		this.checkList = checkList;
	}
}
