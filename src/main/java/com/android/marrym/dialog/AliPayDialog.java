/*
 * Builds a payment confirmation dialog with an amount line, two action buttons and two radio
 * options. The views are inflated in the constructor, so every setter can be called before show().
 * onCreate then installs that view and lets a touch outside close the dialog. The dialog keeps no
 * selection state of its own: callers attach listeners to the buttons and radio options and get
 * results through those callbacks.
 */
package com.android.marrym.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.marrym.R;

/**
 * 确认弹框
 */
public class AliPayDialog extends Dialog {

    private View mContentView;

    private TextView mTvMoney;
    private Button mBtnLeft;
    private Button mBtnRight;
    private RadioButton buttonzh;
    private RadioButton buttonwei;
    private RelativeLayout zhifuLayout;
    private RelativeLayout weixinLayout;

    /**
     * Inflation happens here, not in onCreate, because onCreate only runs when the dialog is first
     * shown. Setters called before that would otherwise hit null fields.
     */
    public AliPayDialog(Context context) {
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
        // Each findViewById below searches this detached tree. An id missing from the layout
        // leaves its field null, and the matching setter would then throw.
        mContentView = getLayoutInflater().inflate(R.layout.dialog_ali_pay, null);

        mBtnLeft = (Button) mContentView.findViewById(R.id.btn_cancel);
        mBtnRight = (Button) mContentView.findViewById(R.id.btn_ok);
        mTvMoney = (TextView) mContentView.findViewById(R.id.tv_money);
        buttonzh = (RadioButton) mContentView.findViewById(R.id.zhifubao);
        buttonwei = (RadioButton) mContentView.findViewById(R.id.weixin);
        zhifuLayout = (RelativeLayout) mContentView.findViewById(R.id.zhifuLayout);
        weixinLayout = (RelativeLayout) mContentView.findViewById(R.id.weixinLayout);
    }



    /**
     * Takes text that is already formatted; no currency formatting is done here.
     */
    public void setMoney(String money) {
        mTvMoney.setText(money);
    }

    public void setLeftButtonText(int rId) {
        mBtnLeft.setText(rId);
    }

    public void setRightButtonText(int rId) {
        mBtnRight.setText(rId);
    }

    /**
     * A new listener replaces any earlier one on the button. A click does not close the dialog, so
     * the listener must call dismiss() if it should.
     */
    public void setOnLeftClickListener(View.OnClickListener listener) {
        mBtnLeft.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        mBtnRight.setOnClickListener(listener);
    }

    /**
     * Only click callbacks are attached to the radio options. Working out which option is checked
     * is left to the listener.
     */
    public void setZhiFuBaoClickListener(View.OnClickListener listener){
        buttonzh.setOnClickListener(listener);
    }
    public void setWeiXinClickListener(View.OnClickListener listener){
        buttonwei.setOnClickListener(listener);
    }
}
