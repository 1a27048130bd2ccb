/*
 * Asynchronous callback that receives either a typed result or the cause of a failed request.
 */
package jp.melvoza.amebasp.common.oauth;

public interface MelvozaOAuthRequestListener<T> {

	void onSuccess(T result);

	void onFailure(Throwable error);

}
