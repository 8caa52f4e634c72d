package com.talroRio.controllayouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import com.talroRio.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class works for performing some tasks which are common among all different device type panels.
 * 
 */
public class CommonMethods {

	/**
	 * This method sets the text to center.
	 * @param context The context object.
	 * @param titleText The TextView which is used for the title.
	 * @param title The title string.
	 * @param widthInPixels The actual width of the device title TextView.
	 * @param leftMarginInPixels The actual left margin of the title.
	 */
	public void setTextToCenter(Context context, TextView titleText,
			String title, int widthInPixels, int leftMarginInPixels) {

		titleText.setText(title);
		// The selected state lets a marquee-ellipsized title scroll.
		titleText.setSelected(true);
		Paint p = new Paint();
		// Text is measured at V20dip regardless of the TextView's own size.
		p.setTextSize(context.getResources().getDimension(R.dimen.V20dip));
		p.setColor(Color.parseColor("#ffffff"));
		int widthOfTextInPixels = (int) p.measureText(titleText.getText()
				.toString());

		// Padding that centres the text on the screen. For example, a 1080 px screen with 400 px
		// of text gives 540 - 200 = 340. If that is below the left margin, the margin is used so
		// the title clears the back button.
		int diff = (widthInPixels / 2) - (widthOfTextInPixels / 2);
		if (diff > leftMarginInPixels) {
			titleText.setPadding(diff, 0, 0, 0);
		} else {
			titleText.setPadding(leftMarginInPixels, 0, 0, 0);
		}
	}

	/**
	 * This method provides better touch response on mobile devices for the listening device.
	 * @param parent The parent view.
	 * @param delegate  The view that will get the touch delegate
	 * @param top The number of pixels above the given view delegate to react to input events
	 * @param bottom The number of pixels below the given view delegate to react to input events
	 * @param left The number of pixels left of the given view delegate to react to input events
	 * @param right The number of pixels right of the given view delegate to react to input events
	 */
	public void setTouchDelegate(View parent, View delegate, int top,
			int bottom, int left, int right) {

		// increase touch area for respective button
		parent.post(getTouchDelegateAction(parent, delegate, top, bottom, left,
				right));
	}

	/**
	 * This method returns the runnable for the touch delegate.
	 * @return the runnable that enlarges the touch area of the delegate view
	 */
	public Runnable getTouchDelegateAction(final View parent,
			final View delegate, final int top, final int bottom,
			final int left, final int right) {
		return new Runnable() {
			public void run() {
				final Rect bounds = new Rect();
				delegate.getHitRect(bounds);
				// Negative values clamp to 0, so the touch area only grows. A parent holds one
				// TouchDelegate, so a later call replaces an earlier one.
				bounds.top -= Math.max(0, top);
				bounds.bottom += Math.max(0, bottom);
				bounds.left -= Math.max(0, left);
				bounds.right += Math.max(0, right);
				final TouchDelegate touchDelegate = new TouchDelegate(bounds,
						delegate);
				parent.setTouchDelegate(touchDelegate);
			}
		};
	}

	/**
	 * This method gets the current time stamp.
	 * @return the current time formatted as yyyy/MM/dd HH:mm:ss:SSS
	 */
	public String getCurrentTimestamp() {
		SimpleDateFormat df = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss:SSS");
		return df.format(new Date());
	}
}
