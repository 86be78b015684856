/*
 * Dialog with two text lines set from string resources, where only the second line responds to
 * clicks. Views are inflated in the constructor so the setters work before show. onCreate installs
 * the view and enables cancel on outside touch.
 */
package com.android.marrym.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.marrym.R;

/*
    开通会员的弹框
 */
public class CommonDialog2 extends Dialog {

    private View mContentView;

    private TextView mTvMessage1;
    private TextView mTvMessage2;

    public CommonDialog2(Context context) {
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
        mContentView = getLayoutInflater().inflate(R.layout.dialog_open_vip, null);

        mTvMessage1 = (TextView) mContentView.findViewById(R.id.textview1);
        mTvMessage2 = (TextView) mContentView.findViewById(R.id.textview2);
    }

    /**
     * Both message setters take resource ids only; there is no String overload.
     */
    public void setMessage1(int rId) {
        mTvMessage1.setText(rId);
    }
    public void setMessage2(int rId) {
        mTvMessage2.setText(rId);
    }
    //点击第二行文字的事件
    public void setOnMessageClickListener(View.OnClickListener listener) {
        // The click handler runs without dismissing the dialog, so closing it is up to the
        // listener.
        mTvMessage2.setOnClickListener(listener);
    }
}
