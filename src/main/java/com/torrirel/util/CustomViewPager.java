package com.torrirel.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * This class is used to handle touch and scroll events on view pager
 */

public class CustomViewPager extends ViewPager {

	/**
	 * swipe is used to show whether view pager scrolling is enable/disable
	 */
	private boolean swipe = false;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Swiping starts enabled despite the field default.
		swipe = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled, the touch is neither handled nor intercepted, so child views still get
		// it.
		if (this.swipe)
			return super.onTouchEvent(event);
		else
			return false;
	}

	/**
	 * This method is used to disable view pager swipe
	 */
	public void disableSwipe() {
		this.swipe = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (this.swipe)
			return super.onInterceptTouchEvent(ev);
		else
			return this.swipe;
	}

	/**
	 * Passing false here has the same effect as disableSwipe; passing true turns swiping back on.
	 */
	public void setPagingEnabled(boolean enabled) {
		this.swipe = enabled;
	}

}
