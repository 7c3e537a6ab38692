/*
 * Job-list reply; a null getData makes GetJobsAsyncTask report -1.
 */
package com.elnetro.peng.data.hunt;

import java.util.List;

/**
 * 服务器的返回: 职位列表.
 */
public class GetJobsRecordResponse {

	private List<JobSearchData> data;

	public List<JobSearchData> getData() {
		return data;
	}
}
