/*
 * Holds one key attribute record as four ints. The base class fills them from a 16-byte block:
 * version at 0, key index at 4, key state at 8 and certificate state at 12.
 */
package com.belrelor.xtkey.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

public class WTXTSm2Attr extends WTXTStructClass {
    int nVersion;//版本
    int uiKeyIndex;//索引
    int uiKeyState;//密钥状态
    int uiCertState;//证书状态
    public static final Parcelable.Creator<WTXTSm2Attr> CREATOR = new Parcelable.Creator<WTXTSm2Attr>() {
        @Override
        public WTXTSm2Attr createFromParcel(Parcel in) {
            return new WTXTSm2Attr(in);
        }

        @Override
        public WTXTSm2Attr[] newArray(int size) {
            return new WTXTSm2Attr[size];
        }
    };
    /**
     * The base constructor reads the bytes and runs decode before this body runs. The fields have
     * no initializers, so the decoded values survive.
     */
    public WTXTSm2Attr(Parcel in) {
        super(in);
    }
    /**
     * All four fields start at 0 and value starts null. Call setValue with at least 16 bytes
     * before calling decode.
     */
    public WTXTSm2Attr()
    {
        super();
    }

    public int getUiCertState() {
        return uiCertState;
    }

    public int getUiKeyIndex() {
        return uiKeyIndex;
    }

    public int getUiKeyState() {
        return uiKeyState;
    }

    public int getnVersion() {
        return nVersion;
    }

    public void setUiCertState(int uiCertState) {
        this.uiCertState = uiCertState;
    }

    public void setUiKeyIndex(int uiKeyIndex) {
        this.uiKeyIndex = uiKeyIndex;
    }

    public void setUiKeyState(int uiKeyState) {
        this.uiKeyState = uiKeyState;
    }

    public void setnVersion(int nVersion) {
        this.nVersion = nVersion;
    }
}
