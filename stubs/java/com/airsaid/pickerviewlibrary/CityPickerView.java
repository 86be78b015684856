/* Stand-in for Android-PickerView-Library's CityPickerView (the library is not served): a dialog with
 * province, city and area columns over the small list in city.txt beside this file. */
package com.airsaid.pickerviewlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.airsaid.pickerviewlibrary.listener.OnSimpleCitySelectListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CityPickerView {
    private final Context context;
    private final List<String[]> rows = new ArrayList<>();
    private boolean cancelable = true;
    private String title = "";
    private OnSimpleCitySelectListener listener;

    public CityPickerView(Context context) {
        this.context = context;
        // Only the rows of the small city.txt beside this class are offered, not the library's
        // full bundled list of provinces; each row splits on a bar into province, city and
        // comma-separated areas.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                CityPickerView.class.getResourceAsStream("city.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    rows.add(line.split("\\|", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Ignored here, as are the submit text and header colours below, while the library's view
     * applies these colours to its header.
     */
    public void setCancelTextColor(int color) {
    }

    public void setSubmitTextColor(int color) {
    }

    public void setHeadBackgroundColor(int color) {
    }

    public void setOnCitySelectListener(OnSimpleCitySelectListener listener) {
        this.listener = listener;
    }

    private String[] provinces() {
        List<String> out = new ArrayList<>();
        for (String[] row : rows) {
            if (!out.contains(row[0])) {
                out.add(row[0]);
            }
        }
        return out.toArray(new String[0]);
    }

    private List<String[]> rowsOf(String province) {
        List<String[]> out = new ArrayList<>();
        for (String[] row : rows) {
            if (row[0].equals(province)) {
                out.add(row);
            }
        }
        return out;
    }

    private static void fill(NumberPicker picker, String[] items) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(items.length - 1);
        picker.setDisplayedValues(items);
        picker.setValue(0);
    }

    private String[] cities(String province) {
        List<String> out = new ArrayList<>();
        for (String[] row : rowsOf(province)) {
            out.add(row[1]);
        }
        return out.toArray(new String[0]);
    }

    public void show() {
        final String[] provinces = provinces();
        final NumberPicker prov = new NumberPicker(context), city = new NumberPicker(context), area = new NumberPicker(context);
        LinearLayout layout = new LinearLayout(context);
        for (NumberPicker p : new NumberPicker[]{prov, city, area}) {
            p.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(p);
        }
        fill(prov, provinces);
        fill(city, cities(provinces[0]));
        fill(area, rowsOf(provinces[0]).get(0)[2].split(","));
        prov.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(city, cities(provinces[newVal]));
                fill(area, rowsOf(provinces[newVal]).get(0)[2].split(","));
            }
        });
        city.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(area, rowsOf(provinces[prov.getValue()]).get(newVal)[2].split(","));
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener == null) {
                            return;
                        }
                        String[] row = rowsOf(provinces[prov.getValue()]).get(city.getValue());
                        String a = row[2].split(",")[area.getValue()];
                        listener.onCitySelect(row[0], row[1], a);
                        listener.onCitySelect(row[0] + row[1] + a);
                    }
                })
                .create();
        dialog.setCancelable(cancelable);
        dialog.show();
    }
}
