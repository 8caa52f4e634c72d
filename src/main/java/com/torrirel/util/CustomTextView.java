/*
 * A TextView that applies a typeface from the application object, chosen by a font-name attribute,
 * and then marks itself selected.
 */
package com.torrirel.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talroRio.TalverelApplication;
import com.talroRio.R;

public class CustomTextView extends TextView {
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray styleAttrs = context.obtainStyledAttributes(attrs,R.styleable.CustomTextView);

		final String fontName = styleAttrs.getString(0);
		init(fontName);
		styleAttrs.recycle();
		// The selected state lets a marquee ellipsize, if the layout sets one, scroll without the
		// view having focus.
		setSelected(true);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray styleAttrs = context.obtainStyledAttributes(attrs,R.styleable.CustomTextView);

		final String fontName = styleAttrs.getString(0);
		init(fontName);
		styleAttrs.recycle();
		setSelected(true);
	}

	/**
	 * Checks Bold, Regular and Light in that order. A name that matches none passes null to
	 * setTypeface, and any exception leaves the typeface unchanged.
	 */
	public void init(String fontName) {
		try {
			if(fontName!=null)
			{
				Typeface tf= null;
				if (fontName.contains("Bold")) {
					tf = ((TalverelApplication) getContext().getApplicationContext()).robotoBold;
				} else if (fontName.contains("Regular")) {
					tf = ((TalverelApplication) getContext().getApplicationContext()).robotoRegular;
				} else if (fontName.contains("Light")) {
					tf = ((TalverelApplication) getContext().getApplicationContext()).robotoLight;
				} 
				setTypeface(tf);
			}
		} catch (Exception e) {
		}
	}
}
