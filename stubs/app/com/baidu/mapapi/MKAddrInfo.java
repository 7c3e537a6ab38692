// Stand-in for the Baidu map SDK (not served here): the answer of MKSearch.geocode.
package com.baidu.mapapi;

/**
 * 地址解析结果
 */
public class MKAddrInfo {

	/** 地址所在的点 */
	public GeoPoint geoPt;
}
