/*
 * Serializable result bean with the same four fields as RegistImageResult, plus a thumbnail URL
 * and thumbnail width and height. All seven are strings that start null.
 */
package jp.melvoza.amebasp.core.platform.image;

import java.io.Serializable;

/**
 * miscImage registImage APIの結果を格納するクラス
 */
public class RegistMiscImageResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private String melvozaId = null;
	private String imageId = null;
	private String title = null;
	private String imageUrl = null;
	private String thumbnailUrl = null;
	/**
	 * The thumbnail dimensions are kept as strings; a caller needing numbers must parse them and
	 * handle null.
	 */
	private String thumbWidth = null;
	private String thumbHeight = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getThumbWidth() {
		return thumbWidth;
	}

	public void setThumbWidth(String thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	public String getThumbHeight() {
		return thumbHeight;
	}

	public void setThumbHeight(String thumbHeight) {
		this.thumbHeight = thumbHeight;
	}
}
