/* Stand-in for the app's province/city picker from the AndroidPicker fork (not served): the second
 * column follows the first over the map the caller hands it. */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;
import java.util.Map;

public class LocationPicker extends WheelPicker {
    private String[] provinces = new String[0];
    private Map<String, List<String>> items;
    private OnLocationPickListener listener;
    private NumberPicker column1, column2;

    public LocationPicker(Activity activity) {
        super(activity);
    }

    public void setItems(Map<String, List<String>> items) {
        this.items = items;
        provinces = items.keySet().toArray(new String[0]);
    }

    public void setOnLocationPickListener(OnLocationPickListener listener) {
        this.listener = listener;
    }

    private String[] cities(int province) {
        return provinces.length == 0 ? new String[0] : items.get(provinces[province]).toArray(new String[0]);
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        column1 = column(provinces, 0);
        column2 = column(cities(0), 0);
        column1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setItems(column2, cities(newVal), 0);
            }
        });
        layout.addView(column1);
        layout.addView(column2);
        return layout;
    }

    @Override
    protected void onSubmit() {
        if (listener != null && provinces.length > 0) {
            String[] cities = cities(column1.getValue());
            listener.onLocationPick(provinces[column1.getValue()], cities.length == 0 ? "" : cities[column2.getValue()]);
        }
    }

    public interface OnLocationPickListener {
        void onLocationPick(String item1, String item2);
    }
}
