/*
 * A button that applies a typeface from the application object, chosen by a font-name attribute,
 * and sets its background's alpha by drawable state. The background is kept in m_drawable: each
 * constructor captures the inflated one, the two setter overrides replace it, and
 * drawableStateChanged reapplies it with an alpha for the current state.
 */
package com.torrirel.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.Button;

import com.talroRio.TalverelApplication;
import com.talroRio.R;

public class CustomButton extends Button {
	private Drawable m_drawable;

	public CustomButton(Context context) {
		super(context);
		m_drawable = getBackground();

	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_drawable = getBackground();

		// The font name is index 0 of the R.styleable.CustomTextView array; getString returns null
		// when the layout omits it, and init then changes nothing.
		final TypedArray styleAttrs = context.obtainStyledAttributes(attrs,R.styleable.CustomTextView);

		final String fontName = styleAttrs.getString(0);
		styleAttrs.recycle();
		init(fontName);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_drawable = getBackground();

		final TypedArray styleAttrs = context.obtainStyledAttributes(attrs,R.styleable.CustomTextView);

		final String fontName = styleAttrs.getString(0);
		styleAttrs.recycle();
		init(fontName);
	}

	/**
	 * Names are tested for Bold, then Regular, then Light, and the first match wins, so BoldLight
	 * gives the bold face. A name with none of the three passes null to setTypeface. An exception
	 * during lookup, such as a failed cast of the application object, is caught and the typeface
	 * stays as it was.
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

	@Override
	public void setBackgroundResource(int resid) {
		// The drawable is stored, not passed to the superclass, so it shows only once
		// drawableStateChanged finds the view pressed, focused or enabled; a disabled button keeps
		// its old background until its state changes.
		m_drawable = getResources().getDrawable(resid);
		drawableStateChanged();
	}

	@Override
	public void setBackgroundColor(int color) {
		m_drawable = new ColorDrawable(color);
		drawableStateChanged();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Each array holds one state, and stateSetMatches is true when that state appears in
		// curState.
		int[] STATE_PRESSED = { android.R.attr.state_pressed };
		int[] STATE_FOCUSED = { android.R.attr.state_focused };
		int[] STATE_ENABLE = { android.R.attr.state_enabled };

		int[] curState = getDrawableState();
		// Pressed or focused shows the background fully opaque (255). Enabled alone shows it at
		// 180 of 255. Any other state leaves the background and its alpha as last set. The
		// background is mutated first, so its alpha is its own and not that of every view that
		// shares the drawable.
		if (StateSet.stateSetMatches(STATE_PRESSED, curState)
				|| StateSet.stateSetMatches(STATE_FOCUSED, curState)) {
			m_drawable.mutate().setAlpha(255);
			setBackgroundDrawable(m_drawable);
		} else if (StateSet.stateSetMatches(STATE_ENABLE, curState)) {
			m_drawable.mutate().setAlpha(180);
			setBackgroundDrawable(m_drawable);
		}
	}
}
