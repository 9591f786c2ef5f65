/*
 * A TextView whose focus never drops. isFocused is fixed at true, and both focus callbacks forward
 * only gain events to TextView, so focus-loss events never reach the base class.
 */
package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
	// Always reports itself as focused so that marquee text keeps scrolling

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// A lost view focus is swallowed here, so TextView never handles this view as unfocused.
		if (focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		// The same filter applies to window focus: only gains reach TextView.
		if (focused)
			super.onWindowFocusChanged(focused);
	}

	public ScrollingTextView(Context context) {
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
