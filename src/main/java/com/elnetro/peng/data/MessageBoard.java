/*
 * Mostly read-only message data; companyUUID is the only settable field, and commentIndex alone
 * decides the sort order.
 */
package com.elnetro.peng.data;

/**
 * 企业组留言板的一条留言; 按 commentIndex 升序排列, 最新的在最后.
 */
public class MessageBoard implements Comparable<MessageBoard> {

	private String companyUUID;
	private String name;
	private String comment;
	private String avatarurl;
	private String createddate;
	private int commentIndex;

	public void setCompanyUUID(String companyUUID) {
		this.companyUUID = companyUUID;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public String getCreateddate() {
		return createddate;
	}

	public int getCommentIndex() {
		return commentIndex;
	}

	@Override
	public int compareTo(MessageBoard another) {
		// Compares with relational tests instead of subtraction, so extreme indexes cannot
		// overflow: 3 vs 5 gives -1, and 5 vs 5 gives 0. A null argument throws
		// NullPointerException.
		return commentIndex < another.commentIndex ? -1 : (commentIndex == another.commentIndex ? 0 : 1);
	}
}
