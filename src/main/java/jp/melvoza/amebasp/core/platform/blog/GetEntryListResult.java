/*
 * Serializable page of blog entries with the blog title and the previous and next offsets. The
 * offsets are strings, unlike the long offsets in the friend results, and every field starts null.
 */
package jp.melvoza.amebasp.core.platform.blog;

import java.io.Serializable;
import java.util.List;

/**
 * getEntryList APIの結果を格納するクラス
 */
public class GetEntryListResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private String blogTitle = null;
	private String prevOffset = null;
	private String nextOffset = null;
	/**
	 * EntryDto here is the blog package's own type, because this class is in the same package and
	 * has no import.
	 */
	private List<EntryDto> entryList = null;

	public String getBlogTitle() {
		return blogTitle;
	}

	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	public String getPrevOffset() {
		return prevOffset;
	}

	public void setPrevOffset(String prevOffset) {
		this.prevOffset = prevOffset;
	}

	public String getNextOffset() {
		return nextOffset;
	}

	public void setNextOffset(String nextOffset) {
		this.nextOffset = nextOffset;
	}

	public List<EntryDto> getEntryList() {
		return entryList;
	}

	public void setEntryList(List<EntryDto> entryList) {
		this.entryList = entryList;
	}
}
