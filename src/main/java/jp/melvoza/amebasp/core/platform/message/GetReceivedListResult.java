/*
 * Serializable page of received messages, filled field by field by the converter in
 * MelvozaPlatformMessageClient.getReceivedList from the response's messageResult entry. The page
 * number and both page flags are kept as strings, and the list holds ReceivedMessageDto entries;
 * all four fields stay null until set.
 */
package jp.melvoza.amebasp.core.platform.message;

import java.io.Serializable;
import java.util.List;

/**
 * メッセージ受信リスト結果(Platform側共通インターフェース)。
 */
public class GetReceivedListResult implements Serializable{
	/**
	 * サイリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;

	private String pageNo = null; /*!< ページ番号 */
	private String existsPrevPage = null; /*!< 前ページの有無 */
	private String existsNextPage = null; /*!< 次ページの有無 */
	private List<ReceivedMessageDto> list = null; /*!< 受信メッセージリスト */

	
    // ---- getter/setter ----------------------------------------

	public String getPageNo() {
		return pageNo;
	}
	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	public String getExistsPrevPage() {
		return existsPrevPage;
	}
	public void setExistsPrevPage(String existsPrevPage) {
		this.existsPrevPage = existsPrevPage;
	}
	public String getExistsNextPage() {
		return existsNextPage;
	}
	public void setExistsNextPage(String existsNextPage) {
		this.existsNextPage = existsNextPage;
	}
	public List<ReceivedMessageDto> getList() {
		return list;
	}
	public void setList(List<ReceivedMessageDto> list) {
		this.list = list;
	}
}
