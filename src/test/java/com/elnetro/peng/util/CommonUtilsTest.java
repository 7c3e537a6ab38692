package com.elnetro.peng.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Card search matches the search key that every saved card starts with CommonUtils.getPinyinSearchKey.
 */
public class CommonUtilsTest {

	@Test
	public void searchKeyIsFullPinyinThenInitialsOfTheHanzi() {
		assertEquals("zhangsanzs", CommonUtils.getPinyinSearchKey("张三"));
		// Latin letters and digits stay, lowercased and without the space; only 吕 adds an initial:
		// tom2 + lv + l.
		assertEquals("tom2lvl", CommonUtils.getPinyinSearchKey("Tom 2吕"));
	}

	@Test
	public void cardWithoutNameGetsAnEmptyKey() {
		assertEquals("", CommonUtils.getPinyinSearchKey(null));
	}
}
