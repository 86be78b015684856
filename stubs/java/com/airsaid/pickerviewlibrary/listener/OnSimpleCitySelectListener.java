/* Stand-in for Android-PickerView-Library's city listener (the library is not served). */
package com.airsaid.pickerviewlibrary.listener;

public abstract class OnSimpleCitySelectListener {
    /** The picked province, city and area; the city is empty for a municipality. */
    public void onCitySelect(String prov, String city, String area) {
    }

    /** The same choice as one text. */
    public void onCitySelect(String str) {
    }
}
