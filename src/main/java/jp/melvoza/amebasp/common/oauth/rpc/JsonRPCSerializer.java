/*
 * Builds JSON-RPC style request bodies holding the method name, the argument array and an id, and
 * reads responses back. A response yields its result member, or its error member is turned into a
 * BadResponseCodeException. Each call creates its own JSONIC JSON instance set to the default
 * locale. The id comes from a static counter shared by every instance. Error codes map to
 * HTTP-like status codes: the parse, invalid request, method not found and invalid params codes
 * give 400, and anything else gives 500.
 */
package jp.melvoza.amebasp.common.oauth.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RPC通信におけるJSONリクエストの作成とJSONレスポンスの解析を行います。
 *
 */
public class JsonRPCSerializer implements RPCSerializer {

	/** ロガー */
	private static final Log log = LogFactory.getLog(JsonRPCSerializer.class);

	/** 送信時のContentType */
	public static final String CONTENT_TYPE = "application/json";

	/** RPCAPI共通エラーコード：構文解析エラー */
	public static final int ERROR_CODE_PARSE_ERROR = -32700;
	/** RPCAPI共通エラーコード：不正なリクエスト */
	public static final int ERROR_CODE_INVALID_REQUEST = -32600;
	/** RPCAPI共通エラーコード：メソッドが存在しない */
	public static final int ERROR_CODE_METHOD_NOT_FOUND = -32601;
	/** RPCAPI共通エラーコード：無効な引数 */
	public static final int ERROR_CODE_INVALID_PARAMS = -32602;
	/** RPCAPI共通エラーコード：内部エラー */
	public static final int ERROR_CODE_INTERNAL_ERROR = -32603;

	/** RPCのシーケンス採番 */
	protected static final AtomicLong sequence = new AtomicLong(1);

	/* (非 Javadoc)
	 * @see jp.melvoza.amebasp.common.oauth.rpc.RPCSerializer#getContentType()
	 */
	@Override
	public String getContentType() {
		return CONTENT_TYPE;
	}

	/* (非 Javadoc)
	 * @see jp.melvoza.amebasp.common.oauth.rpc.RPCSerializer#inputDtoToOutputStream(jp.melvoza.amebasp.common.oauth.rpc.RPCInputDto, java.io.OutputStream)
	 */
	@Override
	public void inputDtoToOutputStream(RPCInputDto inputDto, OutputStream os) throws Exception {

		// A new JSON instance per call means the setPrettyPrint call below affects only this
		// request.
		JSON json = new JSON();
		json.setLocale(Locale.getDefault());

		// リクエスト情報のMapを生成
		Map<String, Object> requestMap = new LinkedHashMap();
		// LinkedHashMap keeps method, params and id in that insertion order in the output.
		requestMap.put("method", inputDto.methodName);
		requestMap.put("params", inputDto.args);
		// getAndIncrement is atomic, so concurrent requests get distinct ids; the first request in
		// the process gets 1 and the next gets 2, across all instances.
		requestMap.put("id", sequence.getAndIncrement());

		// 設定に応じJSON作成
		if (log.isDebugEnabled()) {
			// With debug logging on, the body is formatted to a string so it can be logged, then
			// written as UTF-8 bytes; otherwise JSONIC writes straight into os.
			json.setPrettyPrint(true);
			String jsonStr = json.format(requestMap);
			if (log.isDebugEnabled()) {
				log.debug("リクエストで送信するJSONの内容:" + jsonStr);
			}
			os.write(jsonStr.getBytes("UTF-8"));

		} else {
			json.format(requestMap, os);
		}
	}

	/* (非 Javadoc)
	 * @see jp.melvoza.amebasp.common.oauth.rpc.RPCSerializer#handleRPCResponseInputStream(java.io.InputStream)
	 */
	@Override
	public Object handleRPCResponseInputStream(InputStream is) throws Exception {

		JSON json = new JSON();
		json.setLocale(Locale.getDefault());

		// JSON形式のレスポンスからMapを生成
		Map<String, Object> map = (Map)json.parse(is);

		if (log.isDebugEnabled()) {
			log.debug("JSON形式のレスポンスの内容のMap:" + map);
		}

		// A null parse result is reported as an IOException; a top-level JSON array would instead
		// fail earlier with ClassCastException on the Map cast.
		if (map == null) {
			// 不正なレスポンス
			throw new IOException("レスポンスの内容が不正です。");
		}

		// A non-null error member takes the failure branch even when result is present as well; an
		// absent or null error returns result, which may itself be null.
		if (map.get("error") == null) {
			// 成功
			return map.get("result");

		} else {
			// 失敗
			@SuppressWarnings("unchecked")
			Map<String, Object> errorMap = (Map)map.get("error");
			String message = (String)ClassUtil.adjustObjectType(errorMap.get("message"), String.class);
			int errorCode = ClassUtil.adjustObjectType(errorMap.get("code"), Integer.class);
			// Example: code -32601 gives 400, while -32603 or any server-defined code gives 500.
			int responseCode = 500;
			if (errorCode == JsonRPCSerializer.ERROR_CODE_PARSE_ERROR ||
				errorCode == JsonRPCSerializer.ERROR_CODE_INVALID_REQUEST ||
				errorCode == JsonRPCSerializer.ERROR_CODE_METHOD_NOT_FOUND ||
				errorCode == JsonRPCSerializer.ERROR_CODE_INVALID_PARAMS) {

				responseCode = 400;
			}
			throw new BadResponseCodeException(message, responseCode);
		}
	}

}
