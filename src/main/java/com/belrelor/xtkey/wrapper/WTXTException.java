/*
 * Exception that carries a single int error code and can be sent through an Android Parcel, with
 * constants for local, network and server failures. Only errorCode crosses the Parcel:
 * writeToParcel, the Parcel constructor and readFromParcel each move that one int.
 */
package com.belrelor.xtkey.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

public class WTXTException extends Exception implements Cloneable, Parcelable {
    /**
     * Local codes are this base plus a small offset, for example Err_WTXT_CIPHER = 0x000F0000 +
     * 0x000B = 0x000F000B. The network codes further down use offsets from 0x0100, reaching at
     * most 0x000F0102. The server codes are fixed literals from 0x00100001 up, so the three groups
     * never overlap.
     */
    public static final int Err_WTXT_BASE = 0x000F0000;

    public static final int Err_WTXT_OK  = 0x00000000;
    /**
     * 0xFFFFFFFF is -1 as a Java int, making it the only negative code here.
     */
    public static final int Err_WTXT_FAIL  = 0xFFFFFFFF;
    public static final int Err_WTXT_NOT_INITIALIZE = Err_WTXT_BASE + 0x0001;
    public static final int Err_WTXT_NEED_RESET_MODULE = Err_WTXT_BASE + 0x0002;

    public static final int Err_WTXT_INVALID_ARGS = Err_WTXT_BASE + 0x0003;
    public static final int Err_WTXT_MEM_LESS = Err_WTXT_BASE + 0x0004;
    public static final int Err_WTXT_GEN_SM2_COKEYPAIR = Err_WTXT_BASE + 0x0005;
    public static final int Err_WTXT_SM2_SIGN = Err_WTXT_BASE + 0x0006;
    public static final int Err_WTXT_SM2_VERIFY = Err_WTXT_BASE + 0x0007;
    public static final int Err_WTXT_SM2_ENCRYPT = Err_WTXT_BASE + 0x0008;
    public static final int Err_WTXT_SM2_DECRYPT = Err_WTXT_BASE + 0x0009;
    public static final int Err_WTXT_HASH = Err_WTXT_BASE + 0x000A;
    public static final int Err_WTXT_CIPHER = Err_WTXT_BASE + 0x000B;
    public static final int Err_WTXT_CERT_NOT_FOUND = Err_WTXT_BASE + 0x000C;
    public static final int Err_WTXT_WRITE_CERT = Err_WTXT_BASE + 0x000D;
    public static final int Err_WTXT_GEN_RANDOM = Err_WTXT_BASE + 0x000E;
    public static final int Err_WTXT_NOT_SUPPORT_FUNCTION = Err_WTXT_BASE + 0x000F;
    public static final int Err_WTXT_USER_CANCEL_OP = Err_WTXT_BASE + 0x0010;

    // 连接超时
    public static final int Err_WTXT_NET_CONNECT = Err_WTXT_BASE + 0x0100;
    // 接收数据解析失败
    public static final int Err_WTXT_NET_RECV_PARSE = Err_WTXT_BASE + 0x0101;
    // 接收数据超时
    public static final int Err_WTXT_NET_RECV_DATA = Err_WTXT_BASE + 0x0102;

    // APP ID对应的安全策略未配置
    public static final int Err_WTXT_SRV_APP_INVALID_CONFIG = 0x00100002;
    // 指定手机号未找到
    public static final int Err_WTXT_SRV_MOBILE_NUM_NOT_FOUND = 0x00100001;
    // 短信验证失败！
    public static final int Err_WTXT_SRV_SMS_ACK_ERR = 0x00100004;
    // FP校验失败
    public static final int Err_WTXT_SRVDEVICE_FP_NOT_MATCH = 0x00100003;
    // 设备被锁定禁止访问
    public static final int Err_WTXT_SRV_DEVICE_NOT_SAFE = 0x00100005;
    // 该手机绑定了已存在的设备
    public static final int Err_WTXT_SRV_MOBILE_NUM_CONFLICT = 0x00100006;
    // 密码校验失败
    public static final int Err_WTXT_SRV_VERIFY_PASSWORD_FAIL = 0x00100007;
    // 连续错误次数，密码已锁定
    public static final int Err_WTXT_SERVER_PASSWORD_LOCKED = 0x00100008;
    // 服务端协私钥不存在
    public static final int Err_WTXT_SERVER_COPRIVATEKEY_NOT_FOUND = 0x00100009;
    // 验证签名失败，无效的请求
    public static final int Err_WTXT_SRV_INVALID_SIGNATURE = 0x00100010;

    /**
     * Starts at 0, equal to Err_WTXT_OK, when the no-argument constructor is used, and no
     * constructor or setter checks it against the constants.
     */
    protected int errorCode;

    public WTXTException(){

    }

    /**
     * No message is passed to Exception, so getMessage() returns null and the code is the only
     * detail.
     */
    public WTXTException(int errorCode){
        this.errorCode =  errorCode;
    }

    public static final Parcelable.Creator<WTXTException> CREATOR = new Parcelable.Creator<WTXTException>() {
        @Override
        public WTXTException createFromParcel(Parcel in) {
            return new WTXTException(in);
        }

        @Override
        public WTXTException[] newArray(int size) {
            return new WTXTException[size];
        }
    };

    /**
     * The message, cause and stack trace are not written, so the rebuilt exception holds only the
     * code plus a stack trace from where it was recreated.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
    }

    public WTXTException(Parcel in){
        errorCode = in.readInt();
    }

    public void readFromParcel(Parcel in)
    {
        errorCode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }



    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


}
