package com.elnetro.peng.data;

/**
 * 
 * 我的名片实体
 *
 */
public class MyBusinessCardInfo {
}
