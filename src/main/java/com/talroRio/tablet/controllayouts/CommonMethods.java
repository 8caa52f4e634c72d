/*
 * These are small view helpers for the tablet layouts. setTextToCenter pads a title so its text
 * sits centred across a given width but never starts left of a given margin. setTouchDelegate
 * widens a child's tap area by posting a Runnable to its parent, which builds a TouchDelegate from
 * the child's bounds once layout has run.
 */
package com.talroRio.tablet.controllayouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import com.talroRio.R;

public class CommonMethods {
	public CommonMethods() {
	}

	public void setTextToCenter(Context context, TextView titleText, String title, int widthInPixels, int leftMarginInPixels) {
		titleText.setText(title);
		titleText.setSelected(true);
		Paint paint = new Paint();
		paint.setTextSize(context.getResources().getDimension(R.dimen.V20dip));
		paint.setColor(Color.parseColor("#ffffff"));
		int widthOfTextInPixels = (int) paint.measureText(titleText.getText().toString());
		// diff is the padding that centres the text. With width 800 and text width 200, diff is
		// 300; with margin 120 the padding is 300, and with margin 350 it is 350. The text is
		// measured at V20dip, not at titleText's own size.
		int diff = (widthInPixels / 2) - (widthOfTextInPixels / 2);
		if(diff > leftMarginInPixels){
			titleText.setPadding(diff, 0, 0, 0);
		}else
			titleText.setPadding(leftMarginInPixels, 0, 0, 0);
	}
	public void setTouchDelegate(final View parent,final View delegateButton,final int topPadding,final int bottomPadding,final int leftPadding,final int rightPadding){
        // Posting delays the work until after layout, so getHitRect returns real bounds instead of
        // an empty rect.
        parent.post( getTouchDelegateAction( parent,delegateButton,topPadding,bottomPadding,leftPadding,rightPadding ) );
    }
	public Runnable getTouchDelegateAction(final View parent,final View delegate,final int topPadding,final int bottomPadding,final int leftPadding,final int rightPadding) {
		return new Runnable ( ) {
			@Override
			public void run ( ) {
				Rect r = new Rect();
				// The hit rect is in the parent's coordinates. Negative paddings are treated as 0
				// below.
				delegate.getHitRect ( r );

				//setting touch delegate with buttons specific padding
				r.top -= Math.max(0,topPadding);
				r.bottom += Math.max(0,bottomPadding);
				r.left -= Math.max(0,leftPadding);
				r.right += Math.max(0,rightPadding);

				TouchDelegate td = new TouchDelegate ( r , delegate );
				// A view holds a single TouchDelegate, so this replaces any earlier one set on the
				// same parent.
				parent.setTouchDelegate ( td );
			}
		};
    }
}
