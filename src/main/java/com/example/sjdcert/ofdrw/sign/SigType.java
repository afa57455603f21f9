package com.example.sjdcert.ofdrw.sign;

/**
 * 签名类型：电子签章
 */
public enum SigType {
    Seal
}
