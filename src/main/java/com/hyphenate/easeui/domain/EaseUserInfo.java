/*
 * A plain user profile value that can be passed between Android components as a Parcelable.
 * writeToParcel and createFromParcel carry id, nickname, avatar and age.
 */
package com.hyphenate.easeui.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class EaseUserInfo implements Parcelable {

    public String id;
    public String nickname;
    public String avatar;
    public String age;
    public String sex;

    public static final Parcelable.Creator<EaseUserInfo> CREATOR = new Creator<EaseUserInfo>() {

        @Override
        public EaseUserInfo createFromParcel(Parcel source) {
            EaseUserInfo info = new EaseUserInfo();
            // Fields are read in the same order writeToParcel writes them, and changing one order
            // without the other mixes up the values.
            info.id = source.readString();
            info.nickname = source.readString();
            info.avatar = source.readString();
            info.age = source.readString();
            return info;
        }

        @Override
        public EaseUserInfo[] newArray(int size) {
            return new EaseUserInfo[size];
        }
    };

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(age);
    }
}
