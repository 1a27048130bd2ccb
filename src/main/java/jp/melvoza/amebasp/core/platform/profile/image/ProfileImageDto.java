/*
 * Serializable holder for a single profile image with three string fields: picture ID, main flag
 * and image URL. Each starts as null.
 */
package jp.melvoza.amebasp.core.platform.profile.image;

import java.io.Serializable;

/**
 * プロフィール画像
 */
public class ProfileImageDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pictureId = null;
	/**
	 * The flag is kept as a String, not a boolean, so callers compare its text.
	 */
	private String mainFlag = null;
	private String imageUrl = null;

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public String getMainFlag() {
		return mainFlag;
	}

	public void setMainFlag(String mainFlag) {
		this.mainFlag = mainFlag;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
