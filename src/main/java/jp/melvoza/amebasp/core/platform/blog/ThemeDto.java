/*
 * Serializable bean pairing a theme id with its display name; both are plain strings that start
 * null, and the setters do no checks.
 */
package jp.melvoza.amebasp.core.platform.blog;

import java.io.Serializable;

/**
 * ブログのテーマ
 */
public class ThemeDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String themeId = null;
	private String themeName = null;

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
}
