/*
 * Holds an ECC public key as a bit length plus X and Y coordinate byte arrays. It is Parcelable
 * through CREATOR and the Parcel constructor, which only passes the Parcel on to WTXTStructClass.
 */
package com.belrelor.xtkey.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

/*
* ECC公钥
* */
public class WTXTEccPublicKeyBlob extends WTXTStructClass {
    /**
     * A long, unlike the int lengths in the sibling structs, and setBitLen stores any value
     * without a range check.
     */
    long BitLen;
    byte[] XCoordinate;
    byte[] YCoordinate;
    public static final Parcelable.Creator<WTXTEccPublicKeyBlob> CREATOR = new Parcelable.Creator<WTXTEccPublicKeyBlob>() {
        @Override
        public WTXTEccPublicKeyBlob createFromParcel(Parcel in) {
            return new WTXTEccPublicKeyBlob(in);
        }

        @Override
        public WTXTEccPublicKeyBlob[] newArray(int size) {
            return new WTXTEccPublicKeyBlob[size];
        }
    };

    public WTXTEccPublicKeyBlob(Parcel in) {
        super(in);
    }
    public WTXTEccPublicKeyBlob() {
    }

    public long getBitLen() {
        return BitLen;
    }

    public byte[] getXCoordinate() {
        return XCoordinate;
    }

    public byte[] getYCoordinate() {
        return YCoordinate;
    }

    public void setBitLen(long bitLen) {
        BitLen = bitLen;
    }

    /**
     * Stores the array reference, not a copy.
     */
    public void setXCoordinate(byte[] XCoordinate) {
        this.XCoordinate = XCoordinate;
    }

    public void setYCoordinate(byte[] YCoordinate) {
        this.YCoordinate = YCoordinate;
    }
}
