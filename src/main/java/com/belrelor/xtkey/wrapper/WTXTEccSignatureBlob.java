package com.belrelor.xtkey.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

/*
* ECC签名值: r and s, 64 bytes each, the 32-byte value right-aligned
* */
public class WTXTEccSignatureBlob extends WTXTStructClass {
    byte[] r;
    byte[] s;

    public static final Parcelable.Creator<WTXTEccSignatureBlob> CREATOR = new Parcelable.Creator<WTXTEccSignatureBlob>() {
        @Override
        public WTXTEccSignatureBlob createFromParcel(Parcel in) {
            return new WTXTEccSignatureBlob(in);
        }

        @Override
        public WTXTEccSignatureBlob[] newArray(int size) {
            return new WTXTEccSignatureBlob[size];
        }
    };

    public WTXTEccSignatureBlob(Parcel in) {
        super(in);
    }

    public WTXTEccSignatureBlob() {
    }
}
