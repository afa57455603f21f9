/*
 * Parcelable holder for module information: user info, a count of stored SM2 key-pair indexes, a
 * library version and an array of per-key attributes. Fields have package access with plain
 * getters and setters. Reading from a Parcel is left entirely to the WTXTStructClass constructor.
 */
package com.belrelor.xtkey.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

public class WTXTModuleInfo extends WTXTStructClass {
    WTXTUserInfo userInfo ;  //用户（管理员）信息
    /**
     * Nothing in this class ties this count to the length of pSM2Attr; keep the two consistent
     * when setting them.
     */
    int nIndexNum ;     //存放SM2密钥对数据索引个数
    int nVersion;     //算法库版本
    WTXTSm2Attr[] pSM2Attr;  //SM2密钥属性


    public WTXTModuleInfo(Parcel in) {
        super(in);
    }

    public WTXTModuleInfo() {
    }

    public WTXTUserInfo getUserInfo() {
        return userInfo;
    }

    public int getnIndexNum() {
        return nIndexNum;
    }

    public int getnVersion() {
        return nVersion;
    }

    public WTXTSm2Attr[] getpSM2Attr() {
        return pSM2Attr;
    }

    public void setUserInfo(WTXTUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setnIndexNum(int nIndexNum) {
        this.nIndexNum = nIndexNum;
    }

    public void setnVersion(int nVersion) {
        this.nVersion = nVersion;
    }

    public void setpSM2Attr(WTXTSm2Attr[] pSM2Attr) {
        this.pSM2Attr = pSM2Attr;
    }

    /**
     * Required by Parcelable so instances can be rebuilt from a Parcel; createFromParcel goes
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<WTXTModuleInfo> CREATOR = new Parcelable.Creator<WTXTModuleInfo>() {

        @Override
        public WTXTModuleInfo createFromParcel(Parcel in) {
            return new WTXTModuleInfo(in);
        }

        @Override
        public WTXTModuleInfo[] newArray(int size) {
            return new WTXTModuleInfo[size];
        }
    };
}
