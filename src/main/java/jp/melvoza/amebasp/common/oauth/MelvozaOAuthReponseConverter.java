/*
 * Turns a raw response string into a typed result, and convert may throw any exception.
 */
package jp.melvoza.amebasp.common.oauth;

public interface MelvozaOAuthReponseConverter<T> {

	T convert(String response) throws Exception;

}
