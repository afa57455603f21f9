/*
 * Carries block cipher settings (a padding type, an IV length, the IV bytes and a further integer)
 * as a Parcelable struct. CREATOR rebuilds instances by handing the Parcel to the WTXTStructClass
 * constructor. This class reads no field itself, so what gets restored depends on that base class.
 */
package com.belrelor.xtkey.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * block算法参数
 *
 * */
public class WTXTBlockCipherParam extends WTXTStructClass {
    int uiPaddingType;     /*填充类型*/
    /**
     * Kept apart from bIV, and no setter checks that it equals bIV.length, so callers must keep
     * the two in step.
     */
    int uiIVLen;           /*初始向量的长度*/
    int uiFreeBitLen;
    byte[] bIV;           /*初始向量*/

    public static final Parcelable.Creator<WTXTBlockCipherParam> CREATOR = new Parcelable.Creator<WTXTBlockCipherParam>() {
        @Override
        public WTXTBlockCipherParam createFromParcel(Parcel in) {
            return new WTXTBlockCipherParam(in);
        }

        @Override
        public WTXTBlockCipherParam[] newArray(int size) {
            return new WTXTBlockCipherParam[size];
        }
    };


    public WTXTBlockCipherParam(){

    }

    public WTXTBlockCipherParam(Parcel in) {
        super(in);
    }

    public int getUiFreeBitLen() {
        return uiFreeBitLen;
    }

    public int getUiIVLen() {
        return uiIVLen;
    }

    public int getUiPaddingType() {
        return uiPaddingType;
    }

    public byte[] getbIV() {
        return bIV;
    }

    public void setUiFreeBitLen(int uiFreeBitLen) {
        this.uiFreeBitLen = uiFreeBitLen;
    }

    public void setUiIVLen(int uiIVLen) {
        this.uiIVLen = uiIVLen;
    }

    public void setUiPaddingType(int uiPaddingType) {
        this.uiPaddingType = uiPaddingType;
    }

    public void setbIV(byte[] bIV) {
        this.bIV = bIV;
    }

   }
