/*
 * A vertical layout of two text views. The first holds the content, capped at two lines while
 * collapsed. The second is a toggle below it: each click flips the expanded state and swaps the
 * toggle's label.
 */
package com.android.marrym.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text that shows its first lines, with a "more" switch that shows it all.
 */
public class MoreTextView extends LinearLayout implements View.OnClickListener {
	private static final int COLLAPSED_LINES = 2;
	private final TextView content;
	private final TextView more;
	private boolean expand;

	public MoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		content = new TextView(context);
		more = new TextView(context);
		more.setText("展开");
		more.setOnClickListener(this);
		addView(content);
		addView(more);
		// Starts collapsed so that the label and the line cap agree before any text is set.
		setExpand(false);
	}

	public void setText(CharSequence text) {
		content.setText(text);
		// The toggle appears only for text longer than 40 characters. Shorter or null text hides
		// it but leaves the current expand state as it was.
		more.setVisibility(text == null || text.length() <= 40 ? GONE : VISIBLE);
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
		content.setMaxLines(expand ? Integer.MAX_VALUE : COLLAPSED_LINES);
		more.setText(expand ? "收起" : "展开");
	}

	@Override
	public void onClick(View v) {
		setExpand(!expand);
	}
}
