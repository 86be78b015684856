/* Stand-in base of AndroidPicker's pickers (the picker library is not served): a dialog that shows
 * the picker's columns with cancel and confirm; confirm hands the choice to onSubmit. */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public abstract class WheelPicker {
    protected final Activity activity;
    private AlertDialog dialog;
    private boolean canceledOnTouchOutside = true;
    private int topPadding;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public void setTopPadding(int px) {
        topPadding = px;
    }

    /**
     * Ignored here: every column always takes an equal weighted share of the width, while
     * AndroidPicker lays its columns out by weight only when this is set.
     */
    public void setUseWeight(boolean useWeight) {
    }

    /** The picker's columns. */
    protected abstract View makeCenterView();

    /** Confirm was pressed: hand the choice on. */
    protected abstract void onSubmit();

    protected NumberPicker column(String[] items, int selected) {
        NumberPicker picker = new NumberPicker(activity);
        setItems(picker, items, selected);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    protected static void setItems(NumberPicker picker, String[] items, int selected) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, items.length - 1));
        picker.setDisplayedValues(items.length == 0 ? null : items);
        picker.setValue(Math.max(0, Math.min(selected, items.length - 1)));
    }

    protected static int indexOf(String[] items, String item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(item)) {
                return i;
            }
        }
        return 0;
    }

    public void show() {
        if (dialog == null) {
            View center = makeCenterView();
            center.setPadding(0, topPadding, 0, 0);
            dialog = new AlertDialog.Builder(activity)
                    .setView(center)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            onSubmit();
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
