/*
 * Holds one table-of-contents row: a title string and an image number, which the field comment
 * says counts from 1, with plain getters and setters.
 */
package jp.co.zenlabex.app.android.am825006free.entity;

/**
 * 目次の1行（タイトルと画像番号）
 */
public class Content {

	/** タイトル */
	private String title;

	/** 画像番号（1から） */
	private int number;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
