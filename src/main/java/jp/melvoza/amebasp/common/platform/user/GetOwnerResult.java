/*
 * Serializable result bean holding a member id, paging offset and limit, a total count, and the
 * list of owners. All fields start null; the numbers are boxed Integers, so an unset value stays
 * distinguishable from zero. The setters store the given list reference directly.
 */
package jp.melvoza.amebasp.common.platform.user;

import java.io.Serializable;
import java.util.List;

/**
 * getOwner APIの結果を格納するクラス
 * @see MelvozaPlatformUserClient
 */
public class GetOwnerResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private String memberMelvozaId = null;
	/**
	 * Offset and limit stay null until set; a value of 0 is a real setting, not an absent one.
	 */
	private Integer offset = null;
	private Integer limit = null;
	private Integer totalCount = null;
	private List<OwnerDto> ownerList = null;

	public String getMemberMelvozaId() {
		return memberMelvozaId;
	}
	public void setMemberMelvozaId(String memberMelvozaId) {
		this.memberMelvozaId = memberMelvozaId;
	}
	public Integer getOffset() {
		return offset;
	}
	public void setOffset(Integer offset) {
		this.offset = offset;
	}
	public Integer getLimit() {
		return limit;
	}
	public void setLimit(Integer limit) {
		this.limit = limit;
	}
	public Integer getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
	public List<OwnerDto> getOwnerList() {
		return ownerList;
	}
	public void setOwnerList(List<OwnerDto> ownerList) {
		this.ownerList = ownerList;
	}
}
