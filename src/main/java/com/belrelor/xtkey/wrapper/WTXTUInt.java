/*
 * Carries a single int through a Parcel as one bare writeInt/readInt value, with no length prefix
 * or decode step.
 */
package com.belrelor.xtkey.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

public class WTXTUInt implements Cloneable,Parcelable{
    int value;
    public WTXTUInt(){

    }

    public static final Parcelable.Creator<WTXTUInt> CREATOR = new Parcelable.Creator<WTXTUInt>() {
        @Override
        public WTXTUInt createFromParcel(Parcel in) {
            return new WTXTUInt(in);
        }

        @Override
        public WTXTUInt[] newArray(int size) {
            return new WTXTUInt[size];
        }
    };

    public WTXTUInt(Parcel in) {
        this.value=in.readInt();
    }
    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
       dest.writeInt(value);
    }
    /**
     * Mirrors writeToParcel so an existing instance can be refilled in place from the same Parcel
     * position.
     */
    public void readFromParcel(Parcel in) {
        this.value= in.readInt();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
