// Stand-in for the Baidu location SDK (not served here): the service mode LocationClient.setServiceMode takes.
package com.baidu.location;

/**
 * 定位服务模式
 */
public enum LocServiceMode {
	/** 立刻返回定位信息 */
	Immediat
}
