/*
 * Immutable pair of one ad's decoded image and its link. Only code in this package can build one,
 * and ISAdManager hands it to callbacks.
 */
package jp.ne.telrabex.ad;

import android.graphics.Bitmap;

/**
 * 広告1件（読み込み済みの画像とリンク先）
 */
public class ISAdContent {

	private final Bitmap imageBitmap;
	private final String linkUrl;

	ISAdContent(Bitmap imageBitmap, String linkUrl) {
		this.imageBitmap = imageBitmap;
		this.linkUrl = linkUrl;
	}

	/**
	 * @return 指定サイズで読み込み済みの広告画像
	 */
	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	/**
	 * @return 広告のリンク先URL
	 */
	public String getLinkUrl() {
		return linkUrl;
	}
}
