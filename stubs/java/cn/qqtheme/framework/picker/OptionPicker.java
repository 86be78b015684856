/* Stand-in for AndroidPicker's OptionPicker (not served): one column of options. */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class OptionPicker extends WheelPicker {
    private final String[] items;
    private String selectedItem = "";
    private OnOptionPickListener listener;
    private NumberPicker column;

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        this.items = items;
    }

    public void setSelectedItem(String item) {
        selectedItem = item;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        // The column here is Android's NumberPicker, unlike AndroidPicker's OptionPicker, which
        // draws its options on its own wheel view.
        column = column(items, indexOf(items, selectedItem));
        layout.addView(column);
        return layout;
    }

    @Override
    protected void onSubmit() {
        if (listener != null && items.length > 0) {
            int index = column.getValue();
            listener.onOptionPicked(index, items[index]);
        }
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }
}
