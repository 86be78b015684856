/*
 * Reports every change of its own height to a single listener.
 */
package com.android.marrym.meet.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout that tells, from its change of height, whether the soft keyboard went away.
 */
public class HiddenKeyBookLayout extends LinearLayout {
	private InputListener listener;

	public HiddenKeyBookLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(InputListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, which is skipped; every later height change, including
		// one caused by rotation, is reported.
		if (listener != null && oldh != 0 && h != oldh) {
			// Passes true when the height grew (1000 to 1800, for example), which is read as the
			// keyboard being hidden, and false when it shrank.
			listener.OnInputListener(h > oldh);
		}
	}

	public interface InputListener {
		void OnInputListener(boolean isHideInput);
	}
}
