/*
 * Serializable result for one received message: message code, sender and recipient ids, title,
 * body, status and send date, all strings that start null. It is a superset of ReceivedMessageDto.
 */
package jp.melvoza.amebasp.core.platform.message;

import java.io.Serializable;

/**
 * getReceivedDetail APIの結果を格納するクラス
 */
public class GetReceivedDetailResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private String messageCode = null;
	private String fromMelvozaId = null;
	private String toMelvozaId = null;
	private String title = null;
	/**
	 * The body and recipient id appear here but not in the list item, so fetching them needs this
	 * detail result.
	 */
	private String body = null;
	/**
	 * Status and send date are kept as raw strings; nothing here interprets their values.
	 */
	private String status = null;
	private String sendDate = null;

	public String getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

	public String getFromMelvozaId() {
		return fromMelvozaId;
	}

	public void setFromMelvozaId(String fromMelvozaId) {
		this.fromMelvozaId = fromMelvozaId;
	}

	public String getToMelvozaId() {
		return toMelvozaId;
	}

	public void setToMelvozaId(String toMelvozaId) {
		this.toMelvozaId = toMelvozaId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
}
