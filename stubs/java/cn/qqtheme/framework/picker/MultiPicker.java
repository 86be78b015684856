/* Stand-in for the app's two-column picker from the AndroidPicker fork (not served). The second value
 * is empty when the first column's first item stands alone (the "no preference" entry). */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class MultiPicker extends WheelPicker {
    private String[] items1 = new String[0], items2 = new String[0];
    private String selected1 = "", selected2 = "";
    private boolean firstStandsAlone;
    private OnMultiPickListener listener;
    private NumberPicker column1, column2;

    public MultiPicker(Activity activity) {
        super(activity);
    }

    public void setItems1(String[] items, String selected, boolean firstStandsAlone) {
        items1 = items;
        selected1 = selected;
        this.firstStandsAlone = firstStandsAlone;
    }

    public void setItems2(String[] items, String selected) {
        items2 = items;
        selected2 = selected;
    }

    public void setOnMultiPickListener(OnMultiPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        column1 = column(items1, indexOf(items1, selected1));
        column2 = column(items2, indexOf(items2, selected2));
        layout.addView(column1);
        layout.addView(column2);
        return layout;
    }

    @Override
    protected void onSubmit() {
        if (listener == null || items1.length == 0) {
            return;
        }
        int first = column1.getValue();
        String second = (firstStandsAlone && first == 0) || items2.length == 0 ? "" : items2[column2.getValue()];
        listener.onMultiPick(items1[first], second);
    }

    public interface OnMultiPickListener {
        void onMultiPick(String item1, String item2);
    }
}
