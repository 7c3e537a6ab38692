/*
 * Recommend reply wrapper; when getData is null RecommendAsyncTask sends -1.
 */
package com.elnetro.peng.data.hunt;

/**
 * 服务器的返回: 推荐结果.
 */
public class RecommendResponse {

	private RecommendResponseData data;

	public RecommendResponseData getData() {
		return data;
	}
}
