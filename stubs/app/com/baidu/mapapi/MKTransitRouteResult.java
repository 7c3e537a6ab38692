// Stand-in for the Baidu map SDK (not served here): a result type of MKSearchListener. The stand-in only geocodes,
// so it never makes one.
package com.baidu.mapapi;

/**
 * 公交换乘搜索结果
 */
public class MKTransitRouteResult {
}
