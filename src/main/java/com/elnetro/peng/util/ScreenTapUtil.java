package com.elnetro.peng.util;

public class ScreenTapUtil {

	private static long clickTime = 0;
	/**
	 * Returns true at most once per dY milliseconds across all callers, because the last accepted
	 * time is a single static value; a rejected call does not reset the timer.
	 */
	public static boolean isClickAble(long dY){
		boolean isAble = false;
		long nowTime = System.currentTimeMillis();
		long disY = nowTime - clickTime;
		if(disY > dY){
			isAble = true;
			clickTime = System.currentTimeMillis();
		}
		return isAble;
	}
}
