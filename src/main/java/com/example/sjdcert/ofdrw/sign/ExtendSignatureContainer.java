package com.example.sjdcert.ofdrw.sign;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * 扩展签名容器：电子印章签名容器的接口
 */
public interface ExtendSignatureContainer {

    /**
     * 摘要算法
     */
    MessageDigest getDigestFnc();

    /**
     * 签名算法OID
     */
    ASN1ObjectIdentifier getSignAlgOID();

    /**
     * 对数据流签名，返回签名容器
     */
    byte[] sign(InputStream in, String propertyInfo) throws IOException, GeneralSecurityException;

    /**
     * 对已算好的摘要签名，返回签名容器
     */
    byte[] sign(byte[] hash, String propertyInfo) throws IOException, GeneralSecurityException;

    /**
     * 电子印章(DER)
     */
    byte[] getSeal() throws IOException;

    /**
     * 签名类型
     */
    SigType getSignType();
}
