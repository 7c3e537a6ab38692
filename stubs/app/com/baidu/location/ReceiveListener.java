// Stand-in for the Baidu location SDK (not served here): receives each location reply of LocationClient.
package com.baidu.location;

/**
 * 定位结果监听
 */
public interface ReceiveListener {

	/**
	 * @param receStr the reply as JSON, or "InternetException" when there is no fix
	 */
	public void onReceive(String receStr);
}
