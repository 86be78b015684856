/*
 * Holds two static helpers: one turns a birthday string into a whole age in years against the
 * device clock, and one builds a two-button dialog that either closes or sends the user to the
 * identity authentication screen.
 */
package com.android.marrym.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.marrym.R;
import com.android.marrym.activity.IdentityAuthActivity;
import com.android.marrym.dialog.CommonDialog;

import java.util.Calendar;

public class MarryUtils {

    /**
     * Reads the first eight characters as four year digits, two month digits and two day digits; a
     * null, short or non-numeric string ends in the catch and gives 0, and a birth year equal to
     * or after the current year also gives 0. Example: birth month 9, current year is birth year
     * plus 30 and current month is 5, so 30 is cut to 29.
     */
    public static int getAge(String birthday) {
        int age = 0;
        try {
            int birthYear = Integer.parseInt(birthday.substring(0, 4));// 索引下标从0开始算
            int birthMonth = Integer.parseInt(birthday.substring(4, 6));
            int birthDay = Integer.parseInt(birthday.substring(6, 8));
            Calendar cal = Calendar.getInstance();// 获取当前系统时间
            int yearNow = cal.get(Calendar.YEAR);
            int monthNow = cal.get(Calendar.MONTH) + 1;
            int dayNow = cal.get(Calendar.DAY_OF_MONTH);
            if (yearNow > birthYear) {
                age = yearNow - birthYear;
                // 今年的生日还没到就减一岁
                if (birthMonth > monthNow) {
                    age--;
                } else if (birthMonth == monthNow) {
                    if (birthDay > dayNow) {
                        age--;
                    }
                }
            }
        } catch (Exception e) {
        }

        return age;
    }


    public static Dialog createPermissionDialog(final Context context, String permissionMessage){

        final CommonDialog mDialog = new CommonDialog(context);
        mDialog.setMessage(permissionMessage);
        mDialog.setLeftButtonText(R.string.cancel);
        mDialog.setRightButtonText(R.string.goto_auth);
        mDialog.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IdentityAuthActivity.class);
                context.startActivity(intent);
                mDialog.dismiss();
            }
        });


        return mDialog;

    }

}
