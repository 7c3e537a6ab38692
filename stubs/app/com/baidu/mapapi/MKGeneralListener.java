// Stand-in for the Baidu map SDK (not served here): the general listener BMapManager.init takes. The stand-in has
// no key or network check to report, so it has no callbacks.
package com.baidu.mapapi;

/**
 * 地图引擎的通用监听
 */
public interface MKGeneralListener {
}
