// Stand-in for the Baidu map SDK (not served here): the callbacks of MKSearch.
package com.baidu.mapapi;

/**
 * 搜索结果监听；error 为 0 表示成功
 */
public interface MKSearchListener {

	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);

	public void onGetTransitRouteResult(MKTransitRouteResult res, int error);

	public void onGetSuggestionResult(MKSuggestionResult res, int error);

	public void onGetPoiResult(MKPoiResult res, int type, int error);

	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

	public void onGetBusDetailResult(MKBusLineResult res, int error);

	public void onGetAddrResult(MKAddrInfo res, int error);
}
