/*
 * Serializable holder for one result: a boxed total count and a list of EntryDto entries. Both
 * fields stay null until their setters run.
 */
package jp.melvoza.amebasp.core.platform.now;

import java.io.Serializable;
import java.util.List;

/**
 * getTimelineList APIの結果を格納するクラス
 */
public class GetTimelineListResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer totalCount = null;
	private List<EntryDto> entryList = null;

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public List<EntryDto> getEntryList() {
		return entryList;
	}

	public void setEntryList(List<EntryDto> entryList) {
		this.entryList = entryList;
	}
}
