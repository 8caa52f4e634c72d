/*
 * An EditText that applies a typeface chosen by a font-name attribute and forwards each text
 * change, as a String, to at most one listener. setTextChangeListener replaces the listener held
 * in the field, and with none set, changes are not reported.
 */
package com.torrirel.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talroRio.TalverelApplication;
import com.talroRio.R;

public class CustomEditText extends EditText {
	private onTextChangeListener textChangeListener;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray styleAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.CustomTextView);

		final String fontName = styleAttrs.getString(0);
		init(fontName);
		styleAttrs.recycle();
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray styleAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.CustomTextView);

		final String fontName = styleAttrs.getString(0);
		init(fontName);
		styleAttrs.recycle();
	}

	/**
	 * Same lookup as the other custom views: Bold, then Regular, then Light, and the first match
	 * wins. A name with none of them passes null to setTypeface, and any exception leaves the
	 * typeface unchanged.
	 */
	public void init(String fontName) {
		try {
			if (fontName != null) {
				Typeface tf = null;
				if (fontName.contains("Bold")) {
					tf = ((TalverelApplication) getContext()
							.getApplicationContext()).robotoBold;
				} else if (fontName.contains("Regular")) {
					tf = ((TalverelApplication) getContext()
							.getApplicationContext()).robotoRegular;
				} else if (fontName.contains("Light")) {
					tf = ((TalverelApplication) getContext()
							.getApplicationContext()).robotoLight;
				}
				setTypeface(tf);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * This runs for each change, including those made through setText. The listener gets the whole
	 * current text, not the range given by start and the two lengths.
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		if (textChangeListener != null)
			textChangeListener.onTextChanged(text.toString());
	}

	public interface onTextChangeListener{
		public void onTextChanged(String text);
	}

	public onTextChangeListener getTextChangeListener() {
		return textChangeListener;
	}

	public void setTextChangeListener(onTextChangeListener textChangeListener) {
		this.textChangeListener = textChangeListener;
	}

}
