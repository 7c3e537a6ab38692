package com.elnetro.peng.data;

/**
 * 名片搜索列表的分组键.
 */
public class UILocate {
}
