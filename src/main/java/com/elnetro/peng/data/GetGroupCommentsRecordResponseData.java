/*
 * Holds a group's comments as a list of MessageBoard; the getter and setter pass the same list
 * object through.
 */
package com.elnetro.peng.data;

import java.util.List;

/**
 * 群组留言
 */
public class GetGroupCommentsRecordResponseData {

	private List<MessageBoard> comments;
	
	public List<MessageBoard> getComments() {
		return comments;
	}
	public void setComments(List<MessageBoard> comments) {
		this.comments = comments;
	}
}
