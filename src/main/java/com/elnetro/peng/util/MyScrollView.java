/*
 * A ScrollView whose first child can be dragged vertically past either end of the scroll range,
 * then either springs back or slides a full screen away. Each move event shifts the child by
 * calling layout() directly, and the first displacement stores the child's bounds in normal. On
 * release, a short drag restores normal and sends CANCEL to the handler. A longer drag down slides
 * the child down and sends SEARCH, while a longer drag up slides it up and sends SINGLE_CHANGE or
 * DOUBLE_CHANGE. While a slide runs, isFocus blocks all touch handling, and goBack later returns
 * the child to the screen.
 */
package com.elnetro.peng.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengApplication;

public class MyScrollView extends ScrollView{

	/**
	 * Message codes sent to the handler set by setHandler; a handler must be set before any drag
	 * is released, because every release path that moved the child sends to it.
	 */
	public static final int CANCEL = 0xff000004;
	public static final int SINGLE_CHANGE = 0xff000002;
	public static final int DOUBLE_CHANGE = 0xff000003;
	public static final int SEARCH = 0xff000001;
	
	/**
	 * Last pointer Y used to compute each move's delta; -1 means this gesture has not had a MOVE
	 * yet.
	 */
	private float y = -1;
	/**
	 * Y of the gesture's first MOVE, because ACTION_DOWN is ignored; it is compared with the
	 * release Y to pick the outcome.
	 */
	private float downY = -1;
	private View inner;
	/**
	 * Child bounds before the drag; an empty rect means the child is not displaced, and restore
	 * paths set it empty again.
	 */
	private Rect normal = new Rect();
	private boolean isMove = false;
	/**
	 * Set when a release slides the child off-screen; goBack reads it and always clears it.
	 */
	public boolean isNeedBack = false;
	private boolean isFocus = false;
	private boolean isTwoPointTouch;
	private Handler handler;
	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public float getDownY() {
		return downY;
	}

	public void setInner(View inner) {
		this.inner = inner;
	}
	
	/**
	 * Also resets y, so the next delta is measured from the same point as the gesture start.
	 */
	public void setDownY(float downY) {
		this.downY = downY;
		this.y = downY;
	}
	
	public void setY(float y) {
		this.y = y;
	}
	
	
	/**
	 * Takes the first child as the dragged view, so an inflated layout works without calling
	 * setInner.
	 */
	@Override
	protected void onFinishInflate() {
		
		if(getChildCount() > 0){
			inner = getChildAt(0);

		}
		
	}
	
	/**
	 * The drag logic runs before normal scrolling, and super still receives every event either
	 * way.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(inner == null){
			return super.onTouchEvent(ev);
		}else {
			commOnTouchEvent(ev);
			
		}
		
		return super.onTouchEvent(ev);
	}
	
	public void commOnTouchEvent(MotionEvent ev) {
		
		if(!isFocus ){
			int action = ev.getAction();
			switch(action){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				
				if(!isTwoPointTouch && ev.getPointerCount()>=2){
					isTwoPointTouch = true;
				}
				if(ev.getPointerCount()>=2){
					isTwoPointTouch = true;
				}
				
				// The start point is taken here, on the first MOVE, since DOWN sets nothing.
				if(downY ==-1) {
					downY = ev.getY();
					y = downY;
				}
				float currentY = ev.getY();
				// A positive delta means the finger moved up. For example, y=500 and currentY=470
				// give deltaY=30, and the child moves up 30 px.
				int deltaY = (int)(y - currentY);
				
				y = currentY;
				
				if(isNeedMove()){//是否需要滑动
					// Each step must exceed SCREEN_HEIGHT/60 (1920/60=32). Because y was already
					// advanced, a step of 30 px is dropped rather than added to the next one.
					if(Math.abs(deltaY) > ((Integer)PengApplication.getInstance().getValueByKey("SCREEN_HEIGHT")).intValue()/60 ){
						
						isMove = true;
						// Bounds are captured only once per displacement, so a restore returns the
						// child to where it sat before dragging.
						if(normal.isEmpty()){
							normal.set(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());					
						}
						
						
						inner.layout(inner.getLeft(), inner.getTop() - deltaY, inner.getRight(), inner.getBottom()  - deltaY);

					}
				}
				
				
				break;
			case MotionEvent.ACTION_UP:
				if(isMove){
					if(ev.getY()-downY>0){
					// The release threshold is SCREEN_HEIGHT/6. With 1920 px, a drag of more than
					// 320 px down slides the view and sends SEARCH.
					if(Math.abs(downY-ev.getY())>((Integer)PengApplication.getInstance().getValueByKey("SCREEN_HEIGHT")).intValue()/6){
						isNeedBack = true;
						animation(SEARCH);
					}else{
						handler.sendEmptyMessage(CANCEL);
						animation();
					}
					}else{
						// For an upward release, a drag of under 320 px (at 1920 px height)
						// springs back; otherwise the pointer flag picks DOUBLE_CHANGE over
						// SINGLE_CHANGE.
						if(Math.abs(downY-ev.getY())< ((Integer)PengApplication.getInstance().getValueByKey("SCREEN_HEIGHT")).intValue()/6){
							handler.sendEmptyMessage(CANCEL);
							animation();
						}else{
							isNeedBack = true;
							int what = SINGLE_CHANGE;
							if (isTwoPointTouch) {
								what = DOUBLE_CHANGE;
								isTwoPointTouch = false;
							}
							animation2(what);
						}
					}
					
					isMove = false;

				}
				// Every gesture ends here, so the next one starts from its own first MOVE and
				// with one finger unless a second is seen again.
				downY = -1;
				y = -1;
				isTwoPointTouch = false;
				
				break;
			}
		}	
	}
	/**
	 * Lays the child back at normal at once and animates from its displaced top to 0. That start
	 * point matches the drag offset when the original top was 0.
	 */
	public void animation(){
				
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(), 0);
		
		ta.setDuration(500);
		inner.startAnimation(ta);		
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		
		normal.setEmpty();
	}
	

	
	/**
	 * Slides the child up by one screen height. On end, the child is laid out at -H..0 and then
	 * `what` is sent. normal is left set, so goBack can see that a displacement happened.
	 */
	private void animation2(final int what){
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(), -((Integer)PengApplication.getInstance().getValueByKey("SCREEN_HEIGHT")).intValue());
		ta.setDuration(500);
		inner.startAnimation(ta);	
		ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isFocus = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				inner.layout(inner.getLeft(), -((Integer)PengApplication.getInstance().getValueByKey("SCREEN_HEIGHT")).intValue(), inner.getRight(), 0);	
				isFocus = false;
				handler.sendEmptyMessage(what);
			}
		});
	}
	
	/**
	 * Mirror of animation2(what) for downward slides: the child finishes laid out at H..2H, one
	 * screen below its home.
	 */
	private void animation(final int what){
		
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(), ((Integer)PengApplication.getInstance().getValueByKey("SCREEN_HEIGHT")).intValue());
		ta.setDuration(500);
		inner.startAnimation(ta);	
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isFocus = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				inner.layout(inner.getLeft(), ((Integer)PengApplication.getInstance().getValueByKey("SCREEN_HEIGHT")).intValue(), inner.getRight(), ((Integer)PengApplication.getInstance().getValueByKey("SCREEN_HEIGHT")).intValue() * 2);
				isFocus = false;
				handler.sendEmptyMessage(what);
			}
		});
	}

	/**
	 * Restores the child to 0,0,SCREEN_WIDTH,SCREEN_HEIGHT rather than to normal, and only when a
	 * slide happened and normal is still set.
	 */
	public void goBack(){
		if(isNeedBack){
			if(!normal.isEmpty()){
				LogUtil.print("left:" + normal.left + "    top:" + normal.top + "   right:" + normal.right + "   bottom:" + normal.bottom);
				inner.layout(0, 0, ((Integer)PengApplication.getInstance().getValueByKey("SCREEN_WIDTH")).intValue(), ((Integer)PengApplication.getInstance().getValueByKey("SCREEN_HEIGHT")).intValue());
				normal.setEmpty();
			}			
		}
		isNeedBack = false;
	}
	
	
	/**
	 * Public spring-back with a 400 ms fill-after animation; it sends CANCEL and then
	 * SINGLE_CHANGE or DOUBLE_CHANGE based on the pointer flag, which it clears.
	 */
	public void animation2(){//取消下拉时的动画
		
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(), 0);
		ta.setFillAfter(true);
		ta.setDuration(400);
		inner.startAnimation(ta);		
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		
		normal.setEmpty();
		handler.sendEmptyMessage(CANCEL); 
		Message message = new Message();
		if (isTwoPointTouch) {
			isTwoPointTouch = false;
			message.what = DOUBLE_CHANGE;
		}else{
			message.what = SINGLE_CHANGE;
		}
		
		handler.sendMessage(message);
		
	}
	public boolean isNeedAnimation() {
		return !normal.isEmpty();
	}
	
	/**
	 * Allows dragging only at the top or bottom. For example, content 2400 px in a 1920 px view
	 * gives offset 480; if the content is shorter than the view, the offset is negative and only
	 * scrollY 0 matches.
	 */
	public boolean isNeedMove() {
		int offset = inner.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		if(scrollY == 0 || scrollY == offset){
			return true;
		}
		return false;
	}
}
