/*
 * A RelativeLayout that watches the touches going to its children and turns horizontal flings into
 * calls on a registered listener. onInterceptTouchEvent feeds each event to a GestureDetector, and
 * when SwipeGestureListener returns true the layout takes the gesture from its children. A
 * leftward fling or a single tap asks isTouchHandled, and a rightward fling calls openDrawer.
 */
package com.torrirel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {
	View.OnTouchListener gestureListener;
	/**
	 * Distances are in pixels and velocity in pixels per second, as GestureDetector reports them.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;
	InterceptTouchEventListener interceptTouchEventListener;

	public CustomRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(context, new SwipeGestureListener());
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			gestureDetector = new GestureDetector(context, new SwipeGestureListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public CustomRelativeLayout(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new SwipeGestureListener());
	}

	class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return interceptTouchEventListener != null ? interceptTouchEventListener
					.isTouchHandled() : super.onSingleTapUp(e);
		}

		/**
		 * Vertical drift above 250 rejects the fling first. Otherwise horizontal travel decides:
		 * from x 400 to x 250 is 150, which is over 120, so with horizontal speed above 200 the
		 * fling counts as leftward. With no listener, or on any exception, the result is false.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean ret = false;
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					ret = false;
				} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					ret = interceptTouchEventListener != null ? interceptTouchEventListener.isTouchHandled() : false;

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					ret = interceptTouchEventListener != null ? interceptTouchEventListener.openDrawer() : false;
				}
			} catch (Exception e) {
				ret = false;
			}
			return ret;
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return gestureDetector.onTouchEvent(ev);
	}

	public void setInterceptTouchEventListener(
			InterceptTouchEventListener eventListener) {
		interceptTouchEventListener = eventListener;
	}

	public interface InterceptTouchEventListener {
		public boolean isTouchHandled();
		public boolean openDrawer();
	}

}
