package com.android.marrym.utils;

import android.app.Activity;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.MultiPicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.util.ConvertUtils;

/**
 * 自定义picker
 */
public class PickerUtils {

	/**
	 * ＯptionPicker
	 * @param context
	 * @param strings
	 * @param selectedFirstItem
	 * @param optionPickListener
	 * @return
	 */
	public static OptionPicker showOptionPicker(final Activity context,String[] strings,String selectedFirstItem,OptionPicker.OnOptionPickListener optionPickListener){

		// Swap null for "" so setSelectedItem always receives a string.
		if(selectedFirstItem==null){
			selectedFirstItem = "";
		}

		// The picker is shown before it is returned. The returned picker lets callers dismiss it
		// later.
		final OptionPicker picker = new OptionPicker(context, strings);
		picker.setSelectedItem(selectedFirstItem);

		picker.setCanceledOnTouchOutside(true);


		picker.setOnOptionPickListener(optionPickListener);
		picker.show();
		return picker;
	}

	/**
	 * DatePicker
	 * @param context
	 * @param startDate
	 * @param endDate
	 * @param selectedDate
	 * @param yearMonthDayPickListener
	 * @return
	 */
	public static DatePicker showDatePicker(final Activity context, int[] startDate,int[] endDate,int[] selectedDate,DatePicker.OnYearMonthDayPickListener yearMonthDayPickListener){
		// Each array must hold at least {year, month, day}; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		DatePicker datePicker = new DatePicker(context);
		datePicker.setCanceledOnTouchOutside(true);
		datePicker.setUseWeight(true);
		// Converts 10 to pixels for the current screen density.
		datePicker.setTopPadding(ConvertUtils.toPx(context, 10));
		// The range end is set before the start, and the selection is set after both.
		datePicker.setRangeEnd(endDate[0],endDate[1],endDate[2]);
		datePicker.setRangeStart(startDate[0],startDate[1],startDate[2]);
		datePicker.setSelectedItem(selectedDate[0],selectedDate[1],selectedDate[2]);
		datePicker.setResetWhileWheel(false);
		datePicker.setOnDatePickListener(yearMonthDayPickListener);
		datePicker.show();
		return datePicker;
	}

	/**
	 * MultiPicker
	 * @param context
	 * @param firstItems
	 * @param secondItems
	 * @param selectedFirstItem
	 * @param onMultiPickListener
	 * @return
	 */
	public static MultiPicker showMultiPicker(final Activity context, String[] firstItems,String[] secondItems,String selectedFirstItem,final MultiPicker.OnMultiPickListener onMultiPickListener){
		final MultiPicker picker = new MultiPicker(context);
		// The first column takes firstItems with selectedFirstItem preselected. The second column
		// takes secondItems with nothing preselected.
		picker.setItems1(firstItems, selectedFirstItem,true);
		picker.setItems2(secondItems, "");
		picker.setCanceledOnTouchOutside(true);
		picker.setOnMultiPickListener(onMultiPickListener);
		picker.show();
		return picker;
	}
}
