/*
 * Dialog for choosing reasons from six checkboxes, with a counter line and an OK button whose text
 * changes as boxes are ticked. One shared listener recounts all boxes on every change. show()
 * clears the boxes and labels before each display, so reopening always starts empty. After the
 * caller's OK listener fires, getSelectCause reports the ticked labels.
 */
package com.android.marrym.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.marrym.R;

import java.util.ArrayList;
import java.util.List;

/*
    用户屏蔽原因对话框
 */
public class UserShieldDialog extends Dialog {

    private View mContentView;
    private Button mBtnOk;
    private TextView mTvSelectNum;
    /**
     * Fixed at six slots, all filled in initViews. Every loop walks all six, so each slot must be
     * bound before any change event or show().
     */
    private CheckBox[] mCheckboxs = new CheckBox[6];

    /**
     * Recounts every box instead of adjusting a running total, so the count stays correct whatever
     * order events arrive in. For example, ticking boxes 1 and 3 and then unticking 1 gives num 1.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int num = 0;
            for (int i = 0; i < mCheckboxs.length; i++) {
                if (mCheckboxs[i].isChecked()) {
                    num++;
                }
            }
            // With zero ticked, the default prompt and the dislike label come back. Otherwise the
            // count is formatted into shield_user_cause_num (two ticks pass 2) and the button
            // shows the OK text.
            if (num == 0) {
                mTvSelectNum.setText(R.string.shield_user_cause);
                mBtnOk.setText(R.string.dislike);
            } else {
                mTvSelectNum.setText(getContext().getString(R.string.shield_user_cause_num, num));
                mBtnOk.setText(R.string.ok);
            }
        }
    };

    public UserShieldDialog(Context context) {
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
        mContentView = getLayoutInflater().inflate(R.layout.dialog_user_shield, null);


        // All six boxes and the two labels are bound before any checkbox changes state, so the
        // shared recount never meets a null slot or label.
        mCheckboxs[0] = (CheckBox) mContentView.findViewById(R.id.checkbox1);
        mCheckboxs[0].setOnCheckedChangeListener(mOnCheckedChangeListener);

        mCheckboxs[1] = (CheckBox) mContentView.findViewById(R.id.checkbox2);
        mCheckboxs[1].setOnCheckedChangeListener(mOnCheckedChangeListener);

        mCheckboxs[2] = (CheckBox) mContentView.findViewById(R.id.checkbox3);
        mCheckboxs[2].setOnCheckedChangeListener(mOnCheckedChangeListener);

        mCheckboxs[3] = (CheckBox) mContentView.findViewById(R.id.checkbox4);
        mCheckboxs[3].setOnCheckedChangeListener(mOnCheckedChangeListener);

        mCheckboxs[4] = (CheckBox) mContentView.findViewById(R.id.checkbox5);
        mCheckboxs[4].setOnCheckedChangeListener(mOnCheckedChangeListener);

        mCheckboxs[5] = (CheckBox) mContentView.findViewById(R.id.checkbox6);
        mCheckboxs[5].setOnCheckedChangeListener(mOnCheckedChangeListener);

        mTvSelectNum = (TextView) mContentView.findViewById(R.id.tv_select_num);
        mBtnOk = (Button) mContentView.findViewById(R.id.btn_ok);
    }

    @Override
    public void show() {
        // Unchecking a ticked box fires the shared listener, which already rewrites the labels.
        // The two explicit sets below cover the case where nothing was ticked and so no event
        // fires.
        for (int i = 0; i < mCheckboxs.length; i++) {
            mCheckboxs[i].setChecked(false);
        }
        mTvSelectNum.setText(R.string.shield_user_cause);
        mBtnOk.setText(R.string.dislike);

        // super.show() comes last so the dialog appears in its reset state.
        super.show();
    }

    /**
     * Only the OK button takes a caller listener; the caller reads the choice with getSelectCause
     * and dismisses the dialog.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mBtnOk.setOnClickListener(listener);
    }

    /**
     * Collects the text of ticked boxes in array order; for example, boxes 2 and 5 give their two
     * texts in that order. With none ticked it returns one entry, the dislike string, so the list
     * is never empty.
     */
    public List<String> getSelectCause() {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < mCheckboxs.length; i++) {
            if (mCheckboxs[i].isChecked()) {
                list.add(mCheckboxs[i].getText().toString());
            }
        }

        if (list.isEmpty()) {
            list.add(getContext().getString(R.string.dislike));
        }

        return list;
    }
}
