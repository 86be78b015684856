/*
 * A ListView that always measures to the full height of its rows, so it can be placed inside a
 * scrolling container.
 */
package com.android.marrym.meet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SpreadListView extends ListView  {

	public SpreadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpreadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpreadListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measure at full content height so the list can sit inside a scrolling parent
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
