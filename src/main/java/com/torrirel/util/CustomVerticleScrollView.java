/*
 * A ScrollView that leaves mostly horizontal drags to its children, and also every move while
 * scrolling is disabled, instead of intercepting them.
 */
package com.torrirel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomVerticleScrollView extends ScrollView  {
	private float xDistance, yDistance, lastX, lastY;
	
	// true means vertical scrolling is allowed
	private boolean scrollEnabled = true;

	public CustomVerticleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void DisableScroll()
	{
		scrollEnabled = false;
	}
	
	public void EnableScroll()
	{
		scrollEnabled = true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			// Travel is summed from ACTION_DOWN. Moves of (10,3) and then (8,2) give 18 against 5,
			// so the gesture stays with the child.
			xDistance += Math.abs(curX - lastX);
			yDistance += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;
			if (xDistance > yDistance || !scrollEnabled)
				return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
