/* Stand-in for AndroidPicker's DatePicker (not served): year, month and day columns within a range;
 * the picked date reaches the listener with a two-digit month and day. */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends WheelPicker {
    private int startYear = 1900, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private int year, month, day;
    private OnYearMonthDayPickListener listener;
    private NumberPicker yearColumn, monthColumn, dayColumn;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        day = now.get(Calendar.DAY_OF_MONTH);
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The flag is ignored here, while AndroidPicker's DatePicker uses it to decide whether the
     * lower wheels jump back to their first item when a wheel above them turns.
     */
    public void setResetWhileWheel(boolean reset) {
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        yearColumn = numbers(startYear, endYear, year);
        // Months always run 1 to 12 and days 1 to the month's length, whatever the range, whereas
        // AndroidPicker narrows these wheels in the range's first and last year; here a date
        // outside the range is caught only in onSubmit, which drops it.
        monthColumn = numbers(1, 12, month);
        dayColumn = numbers(1, 31, day);
        NumberPicker.OnValueChangeListener clamp = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                clampDay();
            }
        };
        yearColumn.setOnValueChangedListener(clamp);
        monthColumn.setOnValueChangedListener(clamp);
        clampDay();
        layout.addView(yearColumn);
        layout.addView(monthColumn);
        layout.addView(dayColumn);
        return layout;
    }

    private NumberPicker numbers(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void clampDay() {
        Calendar c = Calendar.getInstance();
        c.set(yearColumn.getValue(), monthColumn.getValue() - 1, 1);
        dayColumn.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onSubmit() {
        int y = yearColumn.getValue(), m = monthColumn.getValue(), d = dayColumn.getValue();
        long picked = y * 10000L + m * 100 + d;
        if (picked < startYear * 10000L + startMonth * 100 + startDay
                || picked > endYear * 10000L + endMonth * 100 + endDay) {
            return;
        }
        if (listener != null) {
            listener.onDatePicked(String.valueOf(y), String.format(Locale.US, "%02d", m),
                    String.format(Locale.US, "%02d", d));
        }
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
