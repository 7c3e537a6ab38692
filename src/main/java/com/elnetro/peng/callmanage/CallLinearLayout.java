/*
 * A draggable floating card, shown over other apps through WindowManager, that displays a
 * contact's name, position and company. The constructor inflates the layout into itself and
 * computes startX and startY, the top-left corner a 164 by 183 dp card would have if it were
 * centred on the screen. While it is dragged, the card moves by writing into the static
 * LayoutParams that GalaxyNoteReceiverViewActivity also uses when it adds the view. Those params,
 * and pressX and pressY, are shared by every instance.
 */
package com.elnetro.peng.callmanage;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnetro.peng.LogUtil;
import com.elnetro.peng.R;
import com.elnetro.peng.util.CommonUtils;

public class CallLinearLayout extends LinearLayout {
	private View view;
	WindowManager wm = null;
	public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	private float startX;
	private float startY;
	/**
	 * A value of 0 means the offset has not been captured yet for the current call.
	 */
	public static float pressX = 0;
	private static float pressY = 0;
	private TextView positionTextView;
	private TextView nameTextView;
	private TextView companyTextView;

	public CallLinearLayout(Context context, WindowManager wm, Handler handler) {
		super(context);
		this.wm = wm;

		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = factory.inflate(R.layout.call_manage_layout2, this);// *** 意思是将该xml布局加到组件中
		positionTextView = (TextView) view.findViewById(R.id.position);
		nameTextView = (TextView) view.findViewById(R.id.name);
		companyTextView = (TextView) view.findViewById(R.id.company);

		// 获取屏幕宽高
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		int screenW = metric.widthPixels; //屏幕的宽
		int screenH = metric.heightPixels; //屏幕的高
		LogUtil.print("screenW = " + screenW + "   screenH = " + screenH);

		// On a 1080 px wide screen where 164 dp is 492 px, startX = (1080 - 492) / 2 = 294.
		startX = (screenW - CommonUtils.dip2px(context, 164)) / 2;
		startY = (screenH - CommonUtils.dip2px(context, 183)) / 2;
		LogUtil.print("startX = " + startX + "   startY = " + startY);
	}

	public void setName(String name) {
		// A null or empty value leaves the layout's existing text in place. The same holds for
		// position and company.
		if (!TextUtils.isEmpty(name)) {
			nameTextView.setText(name);
		}
	}

	public void setPosition(String position) {
		if (!TextUtils.isEmpty(position)) {
			positionTextView.setText(position);
		}
	}

	public void setCompany(String company) {
		if (!TextUtils.isEmpty(company)) {
			companyTextView.setText(company);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();
		// Returning true consumes every event, which is what lets the MOVE events that follow a
		// DOWN reach this view.
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// pressX and pressY are static, like params, and pressX is reset only for a new call
			// (PhoneStatReceiver), so the touch offset is captured on the call's first press
			// across all instances; later drags reuse it.
			if (pressX == 0) {
				pressX = x - startX;
				pressY = y - startY;
				LogUtil.print("x = " + x + "   y = " + y);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			updateView(x, y);
			break;

		default:
			break;
		}
		return true;
	}

	private void updateView(float x, float y) {

		try {
			// Since pressX = downX - startX, this reduces to x - downX. With startX 294 and a
			// press at 400, pressX is 106, and a move to 500 gives params.x = 100, which under
			// centre gravity means 100 px right of centre.
			params.x = (int) (x - startX - pressX);
			params.y = (int) (y - startY - pressY);
			wm.updateViewLayout(this, params);
		} catch (Exception e) {
			// If updating the layout throws, the card is taken off the screen. view is this layout
			// itself, because inflate with a root returns that root.
			wm.removeView(view);
		}

	}
}
