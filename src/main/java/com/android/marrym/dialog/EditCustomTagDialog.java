/*
 * A dialog with a text field, a cancel button that closes it and an OK button whose action the
 * caller sets; the caller reads the text with getInputValue.
 */
package com.android.marrym.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.marrym.R;

/**
 * Asks for a tag of the user's own.
 */
public class EditCustomTagDialog extends Dialog {
	private final EditText mEtInput;
	private final Button mBtnRight;

	public EditCustomTagDialog(Context context) {
		super(context, R.style.dialog_style_default);
		setContentView(R.layout.dialog_edit_custom_tag);
		mEtInput = (EditText) findViewById(R.id.et_input);
		mBtnRight = (Button) findViewById(R.id.btn_ok);
		// Cancel only dismisses the dialog and reports nothing else.
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The OK button does nothing until this is set, and the dialog does not close itself on OK.
	 */
	public void setOnRightClickListener(View.OnClickListener listener) {
		mBtnRight.setOnClickListener(listener);
	}

	public String getInputValue() {
		// The text is trimmed, so input made only of spaces comes back empty.
		return mEtInput.getText().toString().trim();
	}

	public void setInputValue(String value) {
		mEtInput.setText(value);
	}
}
