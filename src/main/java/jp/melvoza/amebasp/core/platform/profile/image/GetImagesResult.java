/*
 * Serializable holder pairing a string ID with the list of ProfileImageDto entries for it. Both
 * fields start as null and are set only through the setters.
 */
package jp.melvoza.amebasp.core.platform.profile.image;

import java.io.Serializable;
import java.util.List;

/**
 * getImages APIの結果を格納するクラス
 */
public class GetImagesResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private String melvozaId = null;
	private List<ProfileImageDto> profileImages = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	public List<ProfileImageDto> getProfileImages() {
		return profileImages;
	}

	public void setProfileImages(List<ProfileImageDto> profileImages) {
		this.profileImages = profileImages;
	}
}
