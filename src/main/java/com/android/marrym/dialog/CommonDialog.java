/*
 * Generic confirm dialog with one message line and two buttons. The view is inflated at
 * construction, so the message, button labels and click listeners can be set before the first
 * show. onCreate then attaches the view and lets an outside touch cancel the dialog.
 */
package com.android.marrym.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.marrym.R;

/**
 * 确认弹框
 */
public class CommonDialog extends Dialog {

    private View mContentView;

    private TextView mTvMessage;
    private Button mBtnLeft;
    private Button mBtnRight;

    /**
     * Inflating in the constructor keeps the fields non-null before onCreate, which only runs on
     * the first show.
     */
    public CommonDialog(Context context) {
        super(context, R.style.dialog_style_default);

        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mContentView);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        mContentView = getLayoutInflater().inflate(R.layout.dialog_common, null);

        mTvMessage = (TextView) mContentView.findViewById(R.id.tv_message);
        mBtnLeft = (Button) mContentView.findViewById(R.id.btn_cancel);
        mBtnRight = (Button) mContentView.findViewById(R.id.btn_ok);
    }

    /**
     * The two overloads take either a literal string or a string resource id, which the TextView
     * resolves.
     */
    public void setMessage(String message) {
        mTvMessage.setText(message);
    }

    public void setMessage(int rId) {
        mTvMessage.setText(rId);
    }

    public void setLeftButtonText(int rId) {
        mBtnLeft.setText(rId);
    }

    public void setRightButtonText(int rId) {
        mBtnRight.setText(rId);
    }

    /**
     * A click does not dismiss the dialog. Each listener must call dismiss() itself if the dialog
     * should close.
     */
    public void setOnLeftClickListener(View.OnClickListener listener) {
        mBtnLeft.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        mBtnRight.setOnClickListener(listener);
    }
}
