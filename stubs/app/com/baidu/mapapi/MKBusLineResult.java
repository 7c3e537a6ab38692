// Stand-in for the Baidu map SDK (not served here): a result type of MKSearchListener. The stand-in only geocodes,
// so it never makes one.
package com.baidu.mapapi;

/**
 * 公交线路搜索结果
 */
public class MKBusLineResult {
}
