package com.elnetro.peng.android.activity.hunt;

import com.baidu.mapapi.MKGeneralListener;

/**
 * General listener of the map engine, passed to BMapManager.init; the map screen needs nothing from
 * it.
 */
public class MyGeneralListener implements MKGeneralListener {
}
