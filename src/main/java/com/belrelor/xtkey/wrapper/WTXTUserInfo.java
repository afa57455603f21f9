/*
 * Owner record of a version number and five text fields kept as byte arrays. The String
 * constructors turn text into bytes. The base class's encode lays the fields into a 420-byte block
 * with fixed slot widths, and decode fills them back from such a block. The Parcel constructor and
 * WTXTModuleInfo decoding both build instances through that decode path.
 */
package com.belrelor.xtkey.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

public class WTXTUserInfo extends WTXTStructClass{

    int nVersion;
    byte[] szUserName;
    byte[] szMobileNum;
    byte[] szAppID;
    byte[] szUUID;
    byte[] szUnit;
    public static final Parcelable.Creator<WTXTUserInfo> CREATOR = new Parcelable.Creator<WTXTUserInfo>() {
        @Override
        public WTXTUserInfo createFromParcel(Parcel in) {
            return new WTXTUserInfo(in);
        }

        @Override
        public WTXTUserInfo[] newArray(int size) {
            return new WTXTUserInfo[size];
        }
    };
    /**
     * All five arrays stay null here. encode reads each one's length, so all must be set first,
     * unless the object is filled by decode.
     */
    public WTXTUserInfo(){
    }
    /**
     * Each field starts as an empty array, so a null String leaves an empty, zero-filled slot
     * instead of a null. Four fields use the platform default charset, and szUnit uses UTF-8,
     * keeping the empty array if encoding throws. Lengths are counted in encoded bytes. For
     * example, 11 CJK characters give 33 UTF-8 bytes, which is over the 32-byte unit slot that
     * encode requires.
     */
    public WTXTUserInfo(String szUserName,String szMobileNum,String szAppID,String szUUID,String szUnit,int nVersion){
        this.szAppID=new byte[0];;
        this.szUserName=new byte[0];;
        this.szMobileNum=new byte[0];;
        this.szUUID=new byte[0];;
        this.szUnit=new byte[0];;
        if(szAppID!=null) {this.szAppID = szAppID.getBytes();}
        if(szMobileNum!=null) {this.szMobileNum=szMobileNum.getBytes();}
        if(szUserName!=null){this.szUserName = szUserName.getBytes();}
        if(szUUID!=null) {this.szUUID = szUUID.getBytes();}
        if(szUnit!=null)
        {
            try {
                this.szUnit = szUnit.getBytes("UTF-8");
            } catch (Exception e) {

            }

        }
        this.nVersion = nVersion;
    }
    /**
     * Same conversion as the constructor above, with nVersion fixed at 1.
     */
    public WTXTUserInfo(String szUserName,String szMobileNum,String szAppID,String szUUID,String szUnit){
        this.szAppID=new byte[0];;
        this.szUserName=new byte[0];;
        this.szMobileNum=new byte[0];;
        this.szUUID=new byte[0];;
        this.szUnit=new byte[0];;
        if(szAppID!=null) {this.szAppID = szAppID.getBytes();}
        if(szMobileNum!=null) {this.szMobileNum=szMobileNum.getBytes();}
        if(szUserName!=null){this.szUserName = szUserName.getBytes();}
        if(szUUID!=null) {this.szUUID = szUUID.getBytes();}
        if(szUnit!=null)
        {
            try {
                this.szUnit = szUnit.getBytes("UTF-8");
            } catch (Exception e) {

            }
        }
        this.nVersion = 1;
    }
    /**
     * Fields come from the 420-byte block through the base class's decode.
     */
    public WTXTUserInfo(Parcel in) {
        super(in);
    }

    /**
     * The stored array itself is returned. After decode it is the full fixed-width slot, for
     * example 32 bytes for the app ID with trailing zeros.
     */
    public byte[] getSzAppID() {
        return szAppID;
    }

    public byte[] getSzMobileNum() {
        return szMobileNum;
    }

    public byte[] getSzUUID() {
        return szUUID;
    }

    public byte[] getSzUnit() {
        return szUnit;
    }

    public byte[] getSzUserName() {
        return szUserName;
    }

    public int getnVersion() {
        return nVersion;
    }

    /**
     * The setters store the array as given. encode requires each one to fit its slot width.
     */
    public void setSzAppID(byte[] szAppID) {
        this.szAppID = szAppID;
    }

    public void setSzMobileNum(byte[] szMobileNum) {
        this.szMobileNum = szMobileNum;
    }

    public void setSzUUID(byte[] szUUID) {
        this.szUUID = szUUID;
    }

    public void setSzUnit(byte[] szUnit) {
        this.szUnit = szUnit;
    }

    public void setSzUserName(byte[] szUserName) {
        this.szUserName = szUserName;
    }

    public void setnVersion(int nVersion) {
        this.nVersion = nVersion;
    }


}
