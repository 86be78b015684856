/*
 * Shows a full-width comment input strip pinned to the bottom of the screen, built on an
 * AlertDialog, and brings up the soft keyboard for it. showCommentDialog shows the dialog first
 * and then replaces its window content, so the window exists when it is configured. It clears the
 * window flags that block keyboard focus and schedules showKeyboard 200 ms later to focus the
 * field and ask the input method again. The caller supplies the submit listener and gets the
 * dialog back.
 */
package com.android.marrym.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.utils.ZhUtils;

public class TopicCommentDialog {

    /**
     * 显示评价的dialog
     * @param context
     * @param commitListener
     * @return
     */
    public static AlertDialog showCommentDialog(Context context, View.OnClickListener commitListener) {

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() must run before getWindow().setContentView. Showing first builds the
        // AlertDialog's own content, so the custom view set next replaces it and is not itself
        // overwritten.
        dialog.show();

        final View v = LayoutInflater.from(context).inflate(R.layout.zhang_dialog_input, null);
        // A transparent background lets the inflated layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setContentView(v);
        // Width is the screen width reported by ZhUtils and height wraps the content. Together
        // with BOTTOM gravity, this makes the input sit as a strip along the lower edge.
        dialog.getWindow().setLayout(ZhUtils.getScreenWidth(context),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);

        final EditText mEtComment = (EditText) v.findViewById(R.id.mEtLijiPingLup);
        TextView mTvComment=(TextView) v.findViewById(R.id.mTxtPingLun);
        // Submit is triggered by a text view, not a button, and the dialog is not dismissed here.
        mTvComment.setOnClickListener(commitListener);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEtComment, InputMethodManager.SHOW_IMPLICIT);
        // An AlertDialog with no editable field in its own content sets these flags, and they stop
        // the keyboard from attaching. Clearing them lets the EditText take input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //延迟弹出软键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Called after a 200 ms delay, once the window has been laid out and can take
                // focus. The immediate showSoftInput call above may not take effect because the
                // window is not ready yet.
                showKeyboard(mEtComment);
            }
        }, 200);
        return dialog;
    }

    //只是一个弹出键盘的方法
    public static void showKeyboard(EditText editText){
        // A null field is ignored without error.
        if(editText!=null) {
            //设置可获得焦点
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            //请求获得焦点
            editText.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) editText
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 makes this an explicit request, unlike the SHOW_IMPLICIT call in
            // showCommentDialog.
            inputManager.showSoftInput(editText, 0);
        }
    }


}
