package com.elnetro.peng.location;

import com.baidu.location.LocServiceMode;

/**
 * Wrapper over the Baidu location client; settings changes only take effect before start.
 */
public interface BaiduLocation {

	/**
	 * 设置产品线名称
	 * @param Prod 产品名称
	 */
	public void setProdName(String Prod);

	/**
	 * 开启GPS
	 */
	public void openGPS();

	/**
	 * 关闭GPS
	 */
	public void closeGPS();

	/**
	 * 设置坐标类型
	 * @param coorType 坐标类型
	 */
	public void setCoorType(String coorType);

	/**
	 * 设置地址类型，可选择简要地址和详细地址
	 * @param addrType 地址类型
	 */
	public void setAddrType(String addrType);

	/**
	 * 设置定位服务，可选择前台服务和后台服务
	 * @param serviceMode 定位服务模式
	 */
	public void setServiceMode(LocServiceMode serviceMode);

	/**
	 * 设置定位时间间隔
	 * @param timeSpan 定位间隔时间
	 */
	public void setTimeSpan(int timeSpan);

	/**
	 * 开启定位
	 */
	public void start();

	/**
	 * 关闭定位
	 */
	public void stop();

	/**
	 * 是否不间断定位
	 * @param isNotified 是否不间断定位
	 */
	public void isNotified(Boolean isNotified);

	/**
	 * 是否获取定位信息
	 * @param isGetLocationInfo 是否获取定位信息
	 */
	public void isGetLocationInfo(Boolean isGetLocationInfo);

	/**
	 * 获取定位
	 */
	public void locating();

	/**
	 * 获取定位信息
	 */
	public LocationInfo getLocationInfo();

	/**
	 * 设置默认配置
	 */
	public void setDefaultConfig();
}
