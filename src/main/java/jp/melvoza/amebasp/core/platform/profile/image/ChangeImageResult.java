package jp.melvoza.amebasp.core.platform.profile.image;

import java.io.Serializable;

/**
 * 表示されるプロフィール画像の変更結果。
 *
 */
public class ChangeImageResult implements Serializable {
	/** serialVersionUID。 */
	private static final long serialVersionUID = 1L;

	/** アメーバID */
	private String melvozaId = null;

	/** プロフィール画像。 */
	private ProfileImageDto profileImage = null;

	/**
	 * melvozaId を取得する。
	 *
	 * @return melvozaId
	 */
	public String getMelvozaId() {
		return melvozaId;
	}

	/**
	 * melvozaId を設定する。
	 *
	 * @param melvozaId melvozaId
	 */
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	/**
	 * profileImage を取得する。
	 *
	 * @return profileImage
	 */
	public ProfileImageDto getProfileImage() {
		return profileImage;
	}

	/**
	 * profileImage を設定する。
	 *
	 * @param profileImage profileImage
	 */
	public void setProfileImage(ProfileImageDto profileImage) {
		this.profileImage = profileImage;
	}

}
