/*
 * Keeps one process-wide stack of activities so they can all be finished at once: pushActivity
 * records an activity, popActivity forgets it, and exitActivity finishes whatever is still
 * recorded, newest first.
 */
package com.elnetro.peng;

import java.util.Stack;

import android.app.Activity;

/**
 * 记录打开的 Activity, 退出程序时全部关闭.
 */
public class ActivityStackManager {

	private static ActivityStackManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Lazily creates the single instance; synchronized so two threads cannot each create one.
	 */
	public static synchronized ActivityStackManager getInstance() {
		if (instance == null) {
			instance = new ActivityStackManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	public void popActivity(Activity activity) {
		// Uses remove rather than pop, because the closing activity need not be on top; an
		// activity that was never pushed leaves the stack unchanged.
		activityStack.remove(activity);
	}

	/**
	 * 关闭所有记录的 Activity.
	 */
	public void exitActivity() {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}
}
