package jp.melvoza.amebasp.common.oauth.rpc;

import java.io.Serializable;

/**
 * RPC通信のリクエストの入力DTO
 *
 */
public class RPCInputDto implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 呼び出すメソッド名 */
	public String methodName = null;

	/** RPC呼び出しメソッドの引数 */
	public Object[] args = null;
}
