/*
 * Serializable bean for one item of a blog entry list: entry id, title, theme id, publish flag and
 * publish date, all strings that start null. Unlike GetEntryResult, it has no entry text.
 */
package jp.melvoza.amebasp.core.platform.blog;

import java.io.Serializable;

/**
 * ブログ記事一覧の1件
 */
public class EntryDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String entryId = null;
	private String title = null;
	private String themeId = null;
	/**
	 * The flag and the date are kept as raw strings; nothing here parses or checks their format.
	 */
	private String publishFlg = null;
	private String publishDate = null;

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getPublishFlg() {
		return publishFlg;
	}

	public void setPublishFlg(String publishFlg) {
		this.publishFlg = publishFlg;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
}
