// A stand-in for the Huawei scan kit's scan result (com.huawei.hms.ml.scan.HmsScan), not the real one.
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

/** One decoded code: its text and its type (one bit of the type mask; all 13 bits = 8191). */
public class HmsScan implements Parcelable {
    public static final int QRCODE_SCAN_TYPE = 1;
    public static final int AZTEC_SCAN_TYPE = 1 << 1;
    public static final int CODABAR_SCAN_TYPE = 1 << 2;
    public static final int CODE39_SCAN_TYPE = 1 << 3;
    public static final int CODE93_SCAN_TYPE = 1 << 4;
    public static final int CODE128_SCAN_TYPE = 1 << 5;
    public static final int DATAMATRIX_SCAN_TYPE = 1 << 6;
    public static final int EAN8_SCAN_TYPE = 1 << 7;
    public static final int EAN13_SCAN_TYPE = 1 << 8;
    public static final int ITF14_SCAN_TYPE = 1 << 9;
    public static final int UPCCODE_A_SCAN_TYPE = 1 << 10;
    public static final int UPCCODE_E_SCAN_TYPE = 1 << 11;
    public static final int PDF417_SCAN_TYPE = 1 << 12;

    public final String originalValue;
    public final int scanType;

    public HmsScan(String originalValue, int scanType) {
        this.originalValue = originalValue;
        this.scanType = scanType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This stub parcels only the text and the type, while the Scan Kit's own HmsScan also
        // carries more, such as the code's corner points.
        dest.writeString(originalValue);
        dest.writeInt(scanType);
    }

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel in) {
            return new HmsScan(in.readString(), in.readInt());
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };
}
