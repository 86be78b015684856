/*
 * Two-button dialog for user information, using the same pattern as the other dialogs. The views
 * are inflated in the constructor so labels and listeners can be set before show. onCreate
 * attaches the view and enables cancel on outside touch.
 */
package com.android.marrym.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.android.marrym.R;

/**
 * 用户信息 弹框
 */
public class UserMessageDialog extends Dialog {


    private View mContentView;

    private Button mBtnLeft;
    private Button mBtnRight;

    public UserMessageDialog(@NonNull Context context) {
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
        mContentView = getLayoutInflater().inflate(R.layout.usermessage_dialog, null);
        // btn_ok is bound as the right button and btn_cancel as the left, and the setters are
        // named to match.
        mBtnRight = (Button) mContentView.findViewById(R.id.btn_ok);
        mBtnLeft = (Button) mContentView.findViewById(R.id.btn_cancel);
    }


    public void setLeftButtonText(int rId) {
        mBtnLeft.setText(rId);
    }

    public void setRightButtonText(int rId) {
        mBtnRight.setText(rId);
    }

    /**
     * A click does not close the dialog; the listener decides whether to call dismiss().
     */
    public void setOnLeftClickListener(View.OnClickListener listener) {
        mBtnLeft.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        mBtnRight.setOnClickListener(listener);
    }

}
