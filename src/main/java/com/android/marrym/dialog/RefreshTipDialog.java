/*
 * Tip dialog that needs no setup from callers. At construction, initViews fills the text from an
 * HTML string resource and wires the OK button to open MECLUBActivity. onCreate only attaches the
 * view and enables outside-touch cancel.
 */
package com.android.marrym.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.activity.MECLUBActivity;

/*
    刷新提示框
 */
public class RefreshTipDialog extends Dialog {

    private View mContentView;

    public RefreshTipDialog(Context context) {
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
        mContentView = getLayoutInflater().inflate(R.layout.dialog_refresh_tip, null);

        TextView mTvOpenVip = (TextView) mContentView.findViewById(R.id.tv_open_vip);
        Button mBtnOk = (Button) mContentView.findViewById(R.id.btn_ok);

        // Html.fromHtml turns the markup in the resource into styled spans instead of showing the
        // tags as literal text.
        mTvOpenVip.setText(Html.fromHtml(getContext().getString(R.string.open_vip_refresh_tip1)));
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the dialog's context. dismiss() is not called here,
                // so the dialog stays on screen until it is closed some other way.
                Intent intent = new Intent(getContext(), MECLUBActivity.class);
                getContext().startActivity(intent);
            }
        });
    }
}
