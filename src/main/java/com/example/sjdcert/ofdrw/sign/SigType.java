package com.example.sjdcert.ofdrw.sign;

/**
 * 签名类型：电子签章 / 数字签名
 */
public enum SigType {
    Seal,
    Sign
}
