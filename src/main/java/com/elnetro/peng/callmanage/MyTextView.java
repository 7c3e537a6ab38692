/*
 * A phone number label that can be dragged around as a WindowManager window, and that shows the
 * number in a toast when released. The constructor starts a Runnable that calls postInvalidate and
 * reposts itself every 5 ms. Touch input is taken in screen coordinates, with TOOL_BAR_HIGH (set
 * by GalaxyNoteReceiverViewActivity.show) subtracted from y, and the new position goes into the
 * shared static params.
 */
package com.elnetro.peng.callmanage;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class MyTextView extends TextView {
	private final String TAG = MyTextView.class.getSimpleName();
	public static int TOOL_BAR_HIGH = 0;
	WindowManager wm = null;
	Context context;
	public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	private float x;
	private float y;
	private float startX;
	private float startY;
	private String phoneNumber;
	private Handler handler;
	
	// 每5毫秒重绘一次
	private Runnable update = new Runnable() {
		@Override
		public void run() {
			update();
			// Reposting from inside run keeps the cycle going, and postInvalidate may be called
			// from any thread.
			handler.postDelayed(update, 5);
		}
	};
	
	OnClickListener clickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Toast.makeText(context, phoneNumber, Toast.LENGTH_SHORT).show();
		}
	};

	public MyTextView(Context context, String phoneNumber,WindowManager wm) {
		super(context);
		this.wm = wm;
		this.context = context;
		this.phoneNumber = phoneNumber;
		setText(phoneNumber);
		setTextSize(16.0f);
		// new Handler() binds to the constructing thread's Looper, so this view has to be created
		// on a thread that has one, such as the main thread.
		handler = new Handler();
		handler.post(update);
	}

	private void update() {
		this.postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getRawX();
		// Raw y is measured from the top of the screen, so the status bar height is removed to
		// match window coordinates.
		y = event.getRawY() - TOOL_BAR_HIGH;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// getX and getY are relative to the view, so they record where inside the label it was
			// grabbed.
			startX = event.getX();
			startY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			updatePosition();
			break;

		case MotionEvent.ACTION_UP:
			updatePosition();
			// The grab offset is cleared so a stale value does not carry over to the next touch.
			startY = startX = 0;
			Toast.makeText(context, phoneNumber, Toast.LENGTH_SHORT).show();
			break;

		case MotionEvent.ACTION_OUTSIDE:

			break;
		}
		return true;
	}

	private void updatePosition() {
		// With rawX 500 and a grab offset of 20, params.x = 500 - 20 - 180 = 300.
		params.x = (int) (x - startX - 180);
		params.y = (int) (y - startY);
		wm.updateViewLayout(this, params);
	}
}
