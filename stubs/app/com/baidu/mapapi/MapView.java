// Stand-in for the Baidu map SDK (not served here): the map view. It fetches and draws no map: a solid placeholder
// colour (light for the street map, dark green for satellite), its overlays over it, and child views placed at
// GeoPoints. Points are placed by a plain linear projection around the centre; a tap is passed to the overlays.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图（占位）
 */
public class MapView extends ViewGroup {

	/** 街道图 */
	private static final int STREET_COLOR = 0xFFEDE6D3;
	/** 卫星图 */
	private static final int SATELLITE_COLOR = 0xFF2E4A33;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private boolean mSatellite = false;
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 12;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/** 占位地图没有缩放按钮 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** 各层总是画出 */
	public void setDrawOverlayWhenZooming(boolean on) {
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
		invalidate();
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	/** 经纬度 → 本视图内的像素坐标 */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = scale();
		// Points are placed on a plain linear scale around the centre, while the SDK map uses a
		// Mercator projection, so points far from the centre land elsewhere than on a real map.
		out.x = (int) Math.round(getWidth() / 2 + (point.getLongitudeE6() - mCenter.getLongitudeE6()) * scale);
		out.y = (int) Math.round(getHeight() / 2 - (point.getLatitudeE6() - mCenter.getLatitudeE6()) * scale);
		return out;
	}

	/** 像素坐标 → 经纬度 */
	public GeoPoint fromPixels(int x, int y) {
		double scale = scale();
		return new GeoPoint((int) Math.round(mCenter.getLatitudeE6() - (y - getHeight() / 2) / scale),
				(int) Math.round(mCenter.getLongitudeE6() + (x - getWidth() / 2) / scale));
	}

	/** 每微度的像素数：0 级时 256 像素为 360 度 */
	private double scale() {
		return 256 * Math.pow(2, mZoom) / 360E6;
	}

	/** 中心或缩放变了：重新摆放子视图并重画 */
	void refresh() {
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fills one flat colour where the SDK map draws map tiles, and each overlay is drawn once,
		// with shadow false.
		canvas.drawColor(mSatellite ? SATELLITE_COLOR : STREET_COLOR);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every finger lift counts as a tap at that spot, even after a drag, and the map never
		// pans or zooms by gesture, unlike the SDK map.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
			List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
			invalidate();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** 子视图按 align（Gravity）对齐到其 point 的像素位置；point 为 null 时对齐到左上角 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point at = lp.point == null ? new Point(0, 0) : toPixels(lp.point, null);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = at.x;
			int horizontal = lp.align & Gravity.HORIZONTAL_GRAVITY_MASK;
			if (horizontal == Gravity.CENTER_HORIZONTAL) {
				left -= width / 2;
			} else if (horizontal == Gravity.RIGHT) {
				left -= width;
			}
			int top = at.y;
			int vertical = lp.align & Gravity.VERTICAL_GRAVITY_MASK;
			if (vertical == Gravity.CENTER_VERTICAL) {
				top -= height / 2;
			} else if (vertical == Gravity.BOTTOM) {
				top -= height;
			}
			child.layout(left, top, left + width, top + height);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, Gravity.TOP | Gravity.LEFT);
	}

	/**
	 * 子视图的位置：地图上的点 point 和对齐方式 align（Gravity）
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public GeoPoint point;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height);
			this.point = point;
			this.align = align;
		}
	}
}
