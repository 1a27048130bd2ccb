package jp.melvoza.amebasp.common.oauth.rpc;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * RPC通信におけるリクエストの作成とレスポンスの解析を行います。
 *
 */
public interface RPCSerializer {

	/**
	 * RPC通信のContentTypeを取得します。
	 *
	 * @return ContentType
	 */
	public String getContentType();

	/**
	 * リクエストを生成して出力します。
	 *
	 * @param inputDto リクエスト情報
	 * @param os リクエストを出力するストリーム
	 * @throws Exception 作成失敗
	 */
	public void inputDtoToOutputStream(RPCInputDto inputDto, OutputStream os) throws Exception;

	/**
	 * レスポンスの内容を解析しオブジェクトに戻します。
	 *
	 * @param is レスポンスを読み込むストリーム
	 * @return 構築されたオブジェクト
	 * @throws Exception 解析失敗
	 */
	public Object handleRPCResponseInputStream(InputStream is) throws Exception;


}
