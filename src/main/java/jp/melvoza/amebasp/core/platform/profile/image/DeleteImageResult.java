package jp.melvoza.amebasp.core.platform.profile.image;

import java.io.Serializable;

/**
 * プロフィール画像の削除結果。
 *
 */
public class DeleteImageResult implements Serializable {
	/** serialVersionUID。 */
	private static final long serialVersionUID = 1L;

	/** アメーバID */
	private String melvozaId = null;

	/** 画像ID */
	private String pictureId = null;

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
	 * pictureId を取得する。
	 *
	 * @return pictureId
	 */
	public String getPictureId() {
		return pictureId;
	}

	/**
	 * pictureId を設定する。
	 *
	 * @param pictureId pictureId
	 */
	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

}
