/*
 * Base for records that travel through a Parcel as a raw byte array held in value. encode packs
 * subclass fields into value and decode unpacks value into fields, picking the fixed layout with
 * an instanceof chain on the runtime type. writeToParcel calls encode and then writes an int
 * length followed by the array. readFromParcel reads and checks that length, reads the bytes and
 * calls decode, so a subclass's Parcel constructor ends with its fields filled. The WTXTModuleInfo
 * layout nests a WTXTUserInfo block and a run of WTXTSm2Attr blocks, and decodes each slice
 * through the same decode.
 */
package com.belrelor.xtkey.wrapper;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class WTXTStructClass implements  Cloneable,Parcelable {
    /**
     * Serialized form. encode replaces it for types that have an encode branch, and decode reads
     * from it. It is null until it is set, read or encoded.
     */
    byte[] value;
    public WTXTStructClass(){

    }
    /**
     * A plain WTXTStructClass matches no branch in encode or decode, so only the raw bytes are
     * carried.
     */
    public static final Parcelable.Creator<WTXTStructClass> CREATOR = new Parcelable.Creator<WTXTStructClass>() {
        @Override
        public WTXTStructClass createFromParcel(Parcel in) {
            return new WTXTStructClass(in);
        }

        @Override
        public WTXTStructClass[] newArray(int size) {
            return new WTXTStructClass[size];
        }
    };

    /**
     * This runs inside super(in) of subclasses, before their field initializers. A subclass field
     * given an initializer would overwrite the value decode just set.
     */
    public WTXTStructClass(Parcel in) {
        this.readFromParcel(in);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * encode runs first so value reflects the current fields. For a type with no encode branch,
     * whatever value already holds is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.encode();
        // A null value is written as an empty array with length 0, so readFromParcel gets a
        // zero-length array instead of failing.
        if(value==null)
        {
            value=new byte[0];
        }
        // The explicit length lets the reader size its array before readByteArray fills it. The
        // reader must consume exactly this int followed by the array.
        dest.writeInt(value.length);
        dest.writeByteArray(value);
    }
    public void readFromParcel(Parcel in) {
        int length = in.readInt();
        // The length is checked before allocating. For example, a length of 1000000 with 200 bytes
        // left throws BadParcelableException instead of allocating a large array.
        if (length < 0 || length > in.dataAvail()) {
            throw new BadParcelableException("invalid length: " + length);
        }
        value = new byte[length];
        in.readByteArray(value);

       // decode needs value to be long enough for the subclass layout, and a short array makes
       // arraycopy throw.
       this.decode();
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
    /**
     * Chooses a layout by runtime type. Types with no branch leave value untouched.
     */
    public void encode(){
        if(this instanceof WTXTEccPublicKeyBlob)
        {
            WTXTEccPublicKeyBlob tmp= (WTXTEccPublicKeyBlob) this;
            // The size is the X length plus 4 bytes for BitLen plus the Y length. With 64-byte
            // coordinates that gives 132 bytes, which decode reads back as BitLen 0-3, X 4-67 and
            // Y 68-131.
            value=new byte[tmp.XCoordinate.length+4+tmp.YCoordinate.length];
            byte[] BitLen = Util.intToBytes((int)tmp.BitLen);
            System.arraycopy(BitLen, 0, value, 0, BitLen.length);
            System.arraycopy(tmp.XCoordinate, 0, value, BitLen.length, tmp.XCoordinate.length);
            System.arraycopy(tmp.YCoordinate, 0, value, BitLen.length+ tmp.XCoordinate.length, tmp.YCoordinate.length);

        }
        else if(this instanceof WTXTEccSignatureBlob){
            WTXTEccSignatureBlob tmp= (WTXTEccSignatureBlob) this;
            // The buffer is a fixed 128 bytes. With 64-byte r and s it is filled exactly, matching
            // decode's offsets 0 and 64, and any unused tail stays zero.
            int len = 128;
            value=new byte[len];
            System.arraycopy(tmp.r, 0, value, 0, tmp.r.length);
            System.arraycopy(tmp.s, 0, value, tmp.r.length, tmp.s.length);
        }
        else if(this instanceof WTXTUserInfo){
            WTXTUserInfo tmp= (WTXTUserInfo) this;
            // 4+64+32+32+256+32 = 420 bytes, the same size WTXTModuleInfo decode slices out for
            // its owner block. Offsets advance by slot width rather than array length, so shorter
            // strings are zero-padded. Each array must fit its slot: name within 64 bytes, mobile
            // within 32, app ID within 32, UUID within 256 and unit within 32.
            int len=4+64+32+32+256+32;
            value=new byte[len];
            int offset=0;
            byte[] Version = Util.intToBytes(tmp.nVersion);
            System.arraycopy(Version, 0, value, 0, Version.length);
            offset+=Version.length;
            System.arraycopy(tmp.szUserName, 0, value, offset, tmp.szUserName.length);
            offset+=64;
            System.arraycopy(tmp.szMobileNum, 0, value, offset, tmp.szMobileNum.length);
            offset+=32;
            System.arraycopy(tmp.szAppID, 0, value, offset, tmp.szAppID.length);
            offset+=32;
            System.arraycopy(tmp.szUUID, 0, value, offset, tmp.szUUID.length);
            offset+=256;
            System.arraycopy(tmp.szUnit, 0, value, offset, tmp.szUnit.length);
        }
        else if(this instanceof  WTXTEccCipherBlob){
            WTXTEccCipherBlob tmp= (WTXTEccCipherBlob) this;
            // A 164-byte header (X, Y, hash, length) is followed by uiCipherLen bytes. For
            // example, uiCipherLen 16 gives 180 bytes. pbCipher is copied whole, so it must not be
            // longer than uiCipherLen.
            int len=64+64+32+4+tmp.uiCipherLen;
            value=new byte[len];
            int offset=0;
            System.arraycopy(tmp.XCoordinate, 0, value, offset, tmp.XCoordinate.length);
            offset+=tmp.XCoordinate.length;
            System.arraycopy(tmp.YCoordinate, 0, value, offset, tmp.YCoordinate.length);
            offset+=tmp.YCoordinate.length;
            System.arraycopy(tmp.bHash, 0, value, offset, tmp.bHash.length);
            offset+=tmp.bHash.length;

            byte[] CipherLen = Util.intToBytes(tmp.uiCipherLen);
            System.arraycopy(CipherLen, 0, value, offset, CipherLen.length);
            offset+=CipherLen.length;
            System.arraycopy(tmp.pbCipher, 0, value, offset, tmp.pbCipher.length);
        }
        else if(this instanceof  WTXTBlockCipherParam){
            WTXTBlockCipherParam tmp= (WTXTBlockCipherParam) this;
            // 140 bytes = a 128-byte IV slot plus three 4-byte ints at offsets 128, 132 and 136.
            int len=140;
            value=new byte[len];
            int offset=0;
            // A null IV leaves the slot zero-filled. The offset still jumps to 128 whatever the IV
            // length.
            if(tmp.bIV!=null)
            {
                System.arraycopy(tmp.bIV, 0, value, offset, tmp.bIV.length) ;
            }
            offset+=128;
            byte[] IVLen=Util.intToBytes(tmp.uiIVLen);
            System.arraycopy(IVLen, 0, value, offset, IVLen.length);
            offset+=IVLen.length;
            byte[] PaddingType=Util.intToBytes(tmp.uiPaddingType);
            System.arraycopy(PaddingType, 0, value, offset, PaddingType.length);
            offset+=PaddingType.length;
            byte[] FreeBitLen=Util.intToBytes(tmp.uiFreeBitLen);
            System.arraycopy(FreeBitLen, 0, value, offset, FreeBitLen.length);
        }
    }
    /**
     * Each branch copies into newly allocated arrays, so decoded fields do not share storage with
     * value. Types with no branch keep only value.
     */
    public void decode(){
        if(this instanceof WTXTEccPublicKeyBlob)
        {
            WTXTEccPublicKeyBlob tmp= (WTXTEccPublicKeyBlob) this;
            byte[] BitLen=new byte[4];
            // Offsets are fixed at 0, 4 and 68 with 64-byte coordinates, so value needs at least
            // 132 bytes regardless of what BitLen holds.
            System.arraycopy(value,0,BitLen,0,4);
            tmp.BitLen=Util.byteToInt(BitLen);
            byte[] XCoordinate=new byte[64];
            System.arraycopy(value,4,XCoordinate,0,64);
            tmp.XCoordinate=XCoordinate;
            byte[] YCoordinate=new byte[64];
            System.arraycopy(value,4+64,YCoordinate,0,64);
            tmp.YCoordinate=YCoordinate;

        }
        else if(this instanceof WTXTEccSignatureBlob){
            WTXTEccSignatureBlob tmp= (WTXTEccSignatureBlob) this;
            // r comes from bytes 0-63 and s from 64-127, which needs at least 128 bytes.
            byte[] r=new byte[64];
            System.arraycopy(value, 0, r, 0, r.length);
            tmp.r=r;
            byte[] s=new byte[64];
            System.arraycopy(value, 64, s, 0, s.length);
            tmp.s=s;
        }
        else if(this instanceof WTXTEccCipherBlob){
            WTXTEccCipherBlob tmp= (WTXTEccCipherBlob) this;
            byte[] XCoordinate=new byte[64];
            System.arraycopy(value, 0, XCoordinate, 0, XCoordinate.length);
            tmp.XCoordinate=XCoordinate;
            byte[] YCoordinate=new byte[64];
            System.arraycopy(value, 64, YCoordinate, 0, YCoordinate.length);
            tmp.YCoordinate=YCoordinate;
            byte[] bHash=new byte[32];
            System.arraycopy(value, 64+64, bHash, 0, bHash.length);
            tmp.bHash=bHash;
            byte[] nCipherLen=new byte[4];
            System.arraycopy(value, 64+64+32, nCipherLen, 0, nCipherLen.length);
            tmp.uiCipherLen=Util.byteToInt(nCipherLen);
            // The cipher length is taken from the bytes left after the 164-byte header, not from
            // uiCipherLen. For example, a 180-byte value yields a 16-byte pbCipher.
            byte[] pData=new byte[value.length-(64+64+32+4)];
            System.arraycopy(value, 64+64+32+4, pData, 0, pData.length);
            tmp.pbCipher=pData;
        }
        else if(this instanceof WTXTModuleInfo){
            // Layout: version at 0-3, a 420-byte owner block at 4-423, the attribute count at
            // 424-427, then 16-byte WTXTSm2Attr records from 428.
            WTXTModuleInfo tmp= (WTXTModuleInfo) this;
            WTXTUserInfo OwnerInfo=new WTXTUserInfo();

            byte[] version=new byte[4];
            System.arraycopy(value, 0, version, 0, version.length);
            tmp.nVersion=Util.byteToInt(version);
            byte[] userInfo=new byte[420];
            System.arraycopy(value, 4, userInfo, 0, 420);
            OwnerInfo.setValue(userInfo);
            OwnerInfo.decode();
            tmp.userInfo=OwnerInfo;
            byte[] nIndexNum=new byte[4];
            System.arraycopy(value, 424, nIndexNum, 0, nIndexNum.length);
            tmp.nIndexNum=Util.byteToInt(nIndexNum);
            // The count must fit in the bytes after offset 428. For example, a 460-byte value
            // allows (460-428)/16 = 2, so a count of 3 or a negative count is rejected before the
            // array is allocated.
            if (tmp.nIndexNum < 0 || tmp.nIndexNum > (value.length - 428) / 16) {
                throw new IllegalArgumentException("invalid index count: " + tmp.nIndexNum);
            }

            WTXTSm2Attr[] attrs=new WTXTSm2Attr[tmp.nIndexNum];
            int offset=428;
            for(int i=0;i<attrs.length;i++){
                WTXTSm2Attr elem=new WTXTSm2Attr();
                byte[] data=new byte[16];
                System.arraycopy(value, offset, data, 0,data.length);
                offset+=16;
                elem.setValue(data);
                // The element's runtime type selects the WTXTSm2Attr branch, which reads the four
                // ints from this 16-byte slice.
                elem.decode();
                attrs[i]=elem;
            }
            tmp.pSM2Attr=attrs;
        }
        else if(this instanceof WTXTUserInfo){
            WTXTUserInfo tmp= (WTXTUserInfo) this;

            // The offsets are 0, 4, 68, 100, 132 and 388, needing 420 bytes. Each decoded field
            // keeps its full slot width, trailing zeros included.
            byte[] version=new byte[4];
            System.arraycopy(value, 0, version, 0, version.length);
            tmp.nVersion=Util.byteToInt(version);
            int offset=4;
            byte[] name=new byte[64];
            System.arraycopy(value, offset, name, 0, name.length);
            tmp.szUserName=name;
            offset+=64;
            byte[] mobile=new byte[32];
            System.arraycopy(value, offset,mobile, 0, mobile.length);
            tmp.szMobileNum=mobile;
            offset+=32;
            byte[] appId =new byte[32];
            System.arraycopy(value, offset,appId, 0, appId.length);
            tmp.szAppID=appId;
            offset+=32;
            byte[] uuid=new byte[256];
            System.arraycopy(value, offset, uuid, 0, uuid.length);
            tmp.szUUID=uuid;
            offset+=256;
            byte[] unit=new byte[32];
            System.arraycopy(value, offset, unit, 0, unit.length);
            tmp.szUnit=unit;

        }
        else if(this instanceof WTXTSm2Attr){
            WTXTSm2Attr tmp= (WTXTSm2Attr) this;
            // Reads four ints from bytes 0-15.
            byte[] version=new byte[4];
            System.arraycopy(value, 0, version, 0, version.length);
            tmp.nVersion=Util.byteToInt(version);
            byte[] KeyIndex=new byte[4];
            System.arraycopy(value, 4, KeyIndex, 0, KeyIndex.length);
            tmp.uiKeyIndex=Util.byteToInt(KeyIndex);
            byte[] KeyState=new byte[4];
            System.arraycopy(value, 4+4, KeyState, 0, KeyState.length);
            tmp.uiKeyState=Util.byteToInt(KeyState);
            byte[] CertState=new byte[4];
            System.arraycopy(value, 4+4+4, CertState, 0, CertState.length);
            tmp.uiCertState=Util.byteToInt(CertState);
        }
        else if(this instanceof WTXTBlockCipherParam){
            WTXTBlockCipherParam tmp= (WTXTBlockCipherParam) this;
            // Mirrors encode: the IV slot, then IV length, padding type and free bit length. An IV
            // length of 0 means the 16-byte SM4 block.
            byte[] IVLen=new byte[4];
            // The three ints are read before the IV because the IV size depends on uiIVLen.
            System.arraycopy(value, 128, IVLen, 0, IVLen.length);
            tmp.uiIVLen=Util.byteToInt(IVLen);
            byte[] PaddingType=new byte[4];
            System.arraycopy(value, 128+4, PaddingType, 0, PaddingType.length);
            tmp.uiPaddingType=Util.byteToInt(PaddingType);
            byte[] FreeBitLen=new byte[4];
            System.arraycopy(value, 128+4+4, FreeBitLen, 0, FreeBitLen.length);
            tmp.uiFreeBitLen=Util.byteToInt(FreeBitLen);
            // For example, uiIVLen 24 copies bytes 0-23 of the slot. The value must be 0 to 128 so
            // the allocation and copy stay inside the 128-byte slot.
            byte[] IV=new byte[tmp.uiIVLen==0?16:tmp.uiIVLen];
            System.arraycopy(value, 0, IV, 0, IV.length);
            tmp.bIV=IV;
        }
    }
}
