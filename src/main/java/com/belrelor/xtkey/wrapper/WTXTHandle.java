/*
 * Wraps one long value as a Parcelable so it can pass through an Android Parcel, where it is
 * written and read as a single long.
 */
package com.belrelor.xtkey.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

public class WTXTHandle implements Cloneable, Parcelable{
    /**
     * Stays 0 until it is set or read from a Parcel.
     */
    long value;

    public static final Parcelable.Creator<WTXTHandle> CREATOR = new Parcelable.Creator<WTXTHandle>() {
        @Override
        public WTXTHandle createFromParcel(Parcel in) {
            return new WTXTHandle(in);
        }

        @Override
        public WTXTHandle[] newArray(int size) {
            return new WTXTHandle[size];
        }
    };

    public WTXTHandle(){

    }

    public WTXTHandle(Parcel in){
        value = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(value);
    }

    /**
     * Overwrites this instance in place and must read exactly what writeToParcel wrote, which is
     * one long.
     */
    public void readFromParcel(Parcel in)
    {
        value = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value)
    {
        this.value = value;
    }
}
