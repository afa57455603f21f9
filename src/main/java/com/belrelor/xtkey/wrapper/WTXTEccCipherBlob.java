/*
 * Holds an ECC ciphertext as its parts in a Parcelable form: two coordinate byte arrays, a hash,
 * the cipher bytes and their stated length. Instances come either from CREATOR through the Parcel
 * constructor, or from the no-argument constructor followed by the setters.
 */
package com.belrelor.xtkey.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

public class WTXTEccCipherBlob extends WTXTStructClass {
    byte[] XCoordinate;
    byte[] YCoordinate;
    byte[] bHash;
    /**
     * Stated separately from pbCipher and never checked against pbCipher.length here.
     */
    int uiCipherLen;
    byte[] pbCipher;

    public static final Parcelable.Creator<WTXTEccCipherBlob> CREATOR = new Parcelable.Creator<WTXTEccCipherBlob>() {
        @Override
        public WTXTEccCipherBlob createFromParcel(Parcel in) {
            return new WTXTEccCipherBlob(in);
        }

        @Override
        public WTXTEccCipherBlob[] newArray(int size) {
            return new WTXTEccCipherBlob[size];
        }
    };

    public WTXTEccCipherBlob(Parcel in) {
        super(in);
    }

    public WTXTEccCipherBlob() {
    }

    public byte[] getPbCipher() {
        return pbCipher;
    }

    public int getUiCipherLen() {
        return uiCipherLen;
    }

    public byte[] getXCoordinate() {
        return XCoordinate;
    }

    public byte[] getYCoordinate() {
        return YCoordinate;
    }

    public byte[] getbHash() {
        return bHash;
    }

    /**
     * Stores the caller's array itself, not a copy, so later writes to that array show through
     * getPbCipher.
     */
    public void setPbCipher(byte[] pbCipher) {
        this.pbCipher = pbCipher;
    }

    public void setUiCipherLen(int uiCipherLen) {
        this.uiCipherLen = uiCipherLen;
    }

    public void setXCoordinate(byte[] XCoordinate) {
        this.XCoordinate = XCoordinate;
    }

    public void setYCoordinate(byte[] YCoordinate) {
        this.YCoordinate = YCoordinate;
    }

    public void setbHash(byte[] bHash) {
        this.bHash = bHash;
    }

}
