// Stand-in for the Baidu location SDK (not served here): told when LocationClient reports another fix.
package com.baidu.location;

/**
 * 位置变化监听
 */
public interface LocationChangedListener {

	public void onLocationChanged();
}
