package jp.melvoza.amebasp.core.platform.message;

/**
 * Message定数。
 */
public interface MessageConst {
	
	/** メッセージ状態：未読 */
	public static final String MESSAGE_STATUS_NOT_OPENED = "1";
	/** メッセージ状態：既読 */
	public static final String MESSAGE_STATUS_OPENED = "2";
	/** メッセージ状態：返信済 */
	public static final String MESSAGE_STATUS_REPLIED = "3";
}
