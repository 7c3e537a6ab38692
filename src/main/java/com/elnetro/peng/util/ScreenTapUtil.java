package com.elnetro.peng.util;

public class ScreenTapUtil {

	private static long clickTime = 0;
	/**
	 * Returns true at most once per interval milliseconds across all callers, because the last accepted
	 * time is a single static value; a rejected call does not reset the timer.
	 */
	public static boolean isClickAble(long interval){
		boolean isAble = false;
		long nowTime = System.currentTimeMillis();
		long elapsed = nowTime - clickTime;
		if(elapsed > interval){
			isAble = true;
			clickTime = System.currentTimeMillis();
		}
		return isAble;
	}
}
