/*
 * Assembles a DER-encoded SES_Signature from a to-be-signed structure and a signature value
 * computed elsewhere, so no private key is held here. An optional TimeStampHook stamps the raw
 * signature value before encoding, as in SESV4Container.
 */
package com.example.sjdcert.ofdrw.sign.signContainer;

import org.ofdrw.gm.ses.v4.SES_Signature;
import org.ofdrw.gm.ses.v4.SESeal;
import org.ofdrw.gm.ses.v4.TBS_Sign;
import com.example.sjdcert.ofdrw.sign.SigType;
import com.example.sjdcert.ofdrw.sign.timestamp.TimeStampHook;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.jcajce.provider.digest.SM3;

/**
 * 国密V4标准的电子印章签名容器
 * <p>
 * SES Seal Container V4
 */
public class SESV4ContainerV2{

    /**
     * seal is read only by getSeal. certificate is read only by sign, since signWithEmptyTbs takes
     * its certificate as an argument.
     */
    private final SESeal seal;
    private final Certificate certificate;

    private TimeStampHook timeStampHook;

    public SESV4ContainerV2(SESeal seal, Certificate certificate) {
        this.seal = seal;
        this.certificate = certificate;
    }


    public SESV4ContainerV2(SESeal seal, Certificate certificate, TimeStampHook timeStampHook) {
        this.seal = seal;
        this.certificate = certificate;
        this.timeStampHook = timeStampHook;
    }

    /**
     * Leaves seal null and sets no hook. Signatures built from such an instance carry no
     * timestamp, and getSeal has no seal to encode.
     */
    public SESV4ContainerV2(Certificate certificate) {
        this.seal = null;
        this.certificate = certificate;
    }

    /**
     * Returns a fresh SM3 instance per call, matching the sm2sign_with_sm3 OID written into each
     * signature, for callers that compute the hash or signature outside this class.
     */
    public MessageDigest getDigestFnc() {	//获取摘要算法
        return new SM3.Digest();
    }

    /**
     * 生成符合GMT 0031-2014标准的电子印章签名值
     *
     * @param to_be_sign      待签名结构
     * @param signature_value 已计算好的签名值
     * @return 签名容器
     * @throws IOException
     */
    public byte[] sign(TBS_Sign to_be_sign, byte[] signature_value) throws IOException, GeneralSecurityException {

        // 完成签名值结构
        SES_Signature sesSignature = new SES_Signature()
                .setToSign(to_be_sign)
                .setCert(certificate)
                .setSignatureAlgID(GMObjectIdentifiers.sm2sign_with_sm3)
                .setSignature(signature_value);

        // 5. 时间戳扩展
        if (timeStampHook != null) {
            // 时间戳处理

            // 1. 回调时间戳函数， 时间戳可以保护签名值，确保签名数据在此之后没被篡改过。
            byte[] stampValue = timeStampHook.apply(signature_value);

            // 2. 设置时间戳
            if (stampValue != null) {
                // Both to_be_sign and signature_value are placed as given, so the container only
                // holds together if the caller computed signature_value over the DER encoding of
                // to_be_sign.
                sesSignature.setTimeStamp(new DERBitString(stampValue));
            }
        }

        // 6. 获取签名容器
        return sesSignature.getEncoded("DER");
    }

    /**
     * 生成符合GMT 0031-2014标准的电子印章签名值，待签名结构为空
     * @param signature_value 已计算好的签名值
     * @param cert 证书
     * @return 签名容器
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public byte[] signWithEmptyTbs(byte[] signature_value, Certificate cert) throws IOException, GeneralSecurityException {


        // 完成签名值结构
        SES_Signature sesSignature = new SES_Signature()
                .setToSign(new TBS_Sign())
                .setCert(cert)
                .setSignatureAlgID(GMObjectIdentifiers.sm2sign_with_sm3)
                .setSignature(signature_value);

        // 5. 时间戳扩展
        if (timeStampHook != null) {
            // 时间戳处理

            // 1. 回调时间戳函数， 时间戳可以保护签名值，确保签名数据在此之后没被篡改过。
            byte[] stampValue = timeStampHook.apply(signature_value);

            // 2. 设置时间戳
            if (stampValue != null) {
                // signWithEmptyTbs wraps an empty TBS_Sign and takes the cert argument instead of the
                // certificate field. The timestamp still covers signature_value.
                sesSignature.setTimeStamp(new DERBitString(stampValue));
            }
        }

        // Encoding happens after the optional timestamp is set, so the returned bytes include it.
        System.out.println(sesSignature.getEncoded("DER"));
        // 6. 获取签名容器
        return sesSignature.getEncoded("DER");
    }

    public byte[] getSeal() throws IOException {
        return seal.getEncoded("DER");
    }

    public SigType getSignType() {
        return SigType.Seal;
    }


}
