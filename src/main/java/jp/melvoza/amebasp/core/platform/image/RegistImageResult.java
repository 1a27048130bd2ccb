/*
 * Serializable result bean for an uploaded image: user id, image id, title and image URL, all
 * strings that start null and are stored without validation.
 */
package jp.melvoza.amebasp.core.platform.image;

import java.io.Serializable;

/**
 * registImage APIの結果を格納するクラス
 */
public class RegistImageResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private String melvozaId = null;
	private String imageId = null;
	private String title = null;
	private String imageUrl = null;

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
}
