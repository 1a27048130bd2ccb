package jp.melvoza.amebasp.common.oauth;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/** コールバック情報を保持するホルダークラス */
public class MelvozaOAuthRequestInfoHolder {

	/** シングルトン */
	private static final MelvozaOAuthRequestInfoHolder singleton = new MelvozaOAuthRequestInfoHolder();
	
	/** コールバックID用のシーケンス */
	private AtomicLong sequence = new AtomicLong(1);
	
	/** コールバック情報マップ */
	private ConcurrentMap<Long, MelvozaOAuthRequestInfo> map = new ConcurrentHashMap<Long, MelvozaOAuthRequestInfo>();
	
	/**
	 * コンストラクタ（隠蔽）。
	 */
	private MelvozaOAuthRequestInfoHolder() {
	}
	
	/**
	 * インスタンスを取得。
	 * @return インスタンス
	 */
	public static MelvozaOAuthRequestInfoHolder getInstance() {
		return singleton;
	}

	/**
	 * コールバック情報を登録。
	 * @param requestInfo コールバック情報
	 * @return コールバックID
	 */
	public long regist(MelvozaOAuthRequestInfo requestInfo) {
		long num = sequence.getAndIncrement();
		map.put(num, requestInfo);
		return num;
	}

	/**
	 * コールバック情報を取得。
	 * @param requestID コールバックID
	 * @return コールバック情報
	 */
	public MelvozaOAuthRequestInfo get(long requestID) {
		return map.get(requestID);
	}

	/**
	 * コールバック情報を取得して削除。
	 * @param requestID コールバックID
	 * @return コールバック情報
	 */
	public MelvozaOAuthRequestInfo getAndRemove(long requestID) {
		return map.remove(requestID);
	}

}
