package jp.melvoza.amebasp.core.platform.sppoint;

import java.io.Serializable;

/**
 * ユーザがポイントを引き落とすAPIのレスポンス情報
 * 
 */
public class DrawUserActivityPointResult implements Serializable {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** アメーバID */
	private String melvozaId = null;

	/** アプリ識別ID (例：i*****) */
	private String appId = null;

	/** 行動種別 */
	private Integer activityType = null;

	/** ポイント (積算型はその旨を示すマイナスの値) */
	private Integer point = null;

	/** 処理可否 */
	private Integer statusCode = null;

	/**
	 * {@link #melvozaId}を取得します。
	 * 
	 * @return melvozaId
	 */
	public String getMelvozaId() {
		return melvozaId;
	}

	/**
	 * {@link #melvozaId}を設定します。
	 * 
	 * @param melvozaId
	 *            melvozaId
	 */
	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	/**
	 * {@link #appId}を取得します。
	 * 
	 * @return appId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * {@link #appId}を設定します。
	 * 
	 * @param appId
	 *            appId
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * {@link #activityType}を取得します。
	 * 
	 * @return activityType
	 */
	public Integer getActivityType() {
		return activityType;
	}

	/**
	 * {@link #activityType}を設定します。
	 * 
	 * @param activityType
	 *            activityType
	 */
	public void setActivityType(Integer activityType) {
		this.activityType = activityType;
	}

	/**
	 * {@link #point}を取得します。
	 * 
	 * @return point
	 */
	public Integer getPoint() {
		return point;
	}

	/**
	 * {@link #point}を設定します。
	 * 
	 * @param point
	 *            point
	 */
	public void setPoint(Integer point) {
		this.point = point;
	}

	/**
	 * {@link #statusCode}を取得します。
	 * 
	 * @return 処理可否
	 */
	public Integer getStatusCode() {
		return statusCode;
	}

	/**
	 * {@link #statusCode}を設定します。
	 * 
	 * @param statusCode
	 *            処理可否
	 */
	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

}
