/*
 * Produces a DER-encoded V4 SES_Signature by SM2-signing, with the held private key, a TBS_Sign
 * that binds the seal, the current time, a data digest and a property string. Both sign methods
 * follow the same order. They build the TBS_Sign and sign its DER encoding with SM3WithSM2. They
 * wrap the result with the certificate and algorithm OID. When a TimeStampHook is set and returns
 * bytes, they attach a timestamp over the raw signature value. The stream overload computes the
 * SM3 digest itself, while the byte-array overload takes a digest that is already computed.
 */
package com.example.sjdcert.ofdrw.sign.signContainer;

import org.ofdrw.gm.ses.v1.SES_Header;
import org.ofdrw.gm.ses.v4.SES_Signature;
import org.ofdrw.gm.ses.v4.SESeal;
import org.ofdrw.gm.ses.v4.TBS_Sign;
import com.example.sjdcert.ofdrw.sign.ExtendSignatureContainer;
import com.example.sjdcert.ofdrw.sign.SigType;
import com.example.sjdcert.ofdrw.sign.timestamp.TimeStampHook;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.jcajce.provider.digest.SM3;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 国密V4标准的电子印章签名容器
 * <p>
 * SES Seal Container V4
 */
public class SESV4Container implements ExtendSignatureContainer {

    /**
     * These are fixed at construction and read on every sign call. The key signs, the seal goes
     * into TBS_Sign and is also returned by getSeal, and the certificate is embedded in
     * SES_Signature.
     */
    private final PrivateKey privateKey;
    private final SESeal seal;
    private final Certificate certificate;

    /**
     * Optional. When it is null, or when it returns null, the signature carries no timestamp.
     */
    private TimeStampHook timeStampHook;

    public SESV4Container(PrivateKey privateKey, SESeal seal, Certificate certificate) {
        this.privateKey = privateKey;
        this.seal = seal;
        this.certificate = certificate;
    }

    public SESV4Container(PrivateKey privateKey, SESeal seal, Certificate certificate, TimeStampHook timeStampHook) {
        this.privateKey = privateKey;
        this.seal = seal;
        this.certificate = certificate;
        this.timeStampHook = timeStampHook;
    }

    /**
     * Returns a new SM3 instance per call, so separate sign calls share no digest state. SM3
     * matches the sm2sign_with_sm3 OID that getSignAlgOID reports and that is written into each
     * signature.
     */
    @Override
    public MessageDigest getDigestFnc() {
        return new SM3.Digest();
    }

    @Override
    public ASN1ObjectIdentifier getSignAlgOID() {
        return GMObjectIdentifiers.sm2sign_with_sm3;
    }

    /**
     * 生成符合GMT 0031-2014标准的电子印章签名值
     *
     * @param in           数据输入流
     * @param propertyInfo 签名属性值
     * @return 签名容器
     * @throws IOException
     */
    @Override
    public byte[] sign(InputStream in, String propertyInfo) throws IOException, GeneralSecurityException {
        // 1. 计算原文摘要
        MessageDigest digestFnc = getDigestFnc();
        // The whole stream is read into memory and hashed in one step. The TBS_Sign time is taken
        // from the clock at each call, so signing the same data twice gives different encodings.
        byte[] digest = digestFnc.digest(IOUtils.toByteArray(in));

        // 2. to-be-sign值构造
        TBS_Sign tbsSign = new TBS_Sign()
                .setVersion(SES_Header.V4)
                .setEseal(seal)
                .setTimeInfo(new ASN1GeneralizedTime(new Date(), Locale.CHINA))
                .setDataHash(digest)
                .setPropertyInfo(propertyInfo);

        // 3. 进行签名
        // 3.1 使用私钥签名的栈签名
        Signature signature = Signature.getInstance("SM3WithSM2", new BouncyCastleProvider());

        // 3.2 使用私钥进行签名 与私钥是匹配的
        signature.initSign(privateKey);

        // 3.3 进行签名操作将数据传递给栈对象
        signature.update(tbsSign.getEncoded("DER"));

        // 3.4 获得签名值
        byte[] signature_value = signature.sign();

        // 4. 完成签名值结构
        SES_Signature sesSignature = new SES_Signature()
                .setToSign(tbsSign)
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
                // This runs only after signature_value exists, because the hook stamps those raw
                // signature bytes rather than the whole structure. The stamp is stored as a bit
                // string.
                sesSignature.setTimeStamp(new DERBitString(stampValue));
            }
        }

        // 6. 获取签名容器
        return sesSignature.getEncoded("DER");
    }


    /**
     * 生成符合GMT 0031-2014标准的电子印章签名值
     *
     * @param hash         要签名的原文摘要值(hash值)
     * @param propertyInfo 签名属性值
     * @return 签名容器
     * @throws IOException
     */
    @Override
    public byte[] sign(byte[] hash, String propertyInfo) throws IOException, GeneralSecurityException {
        // 2. to-be-sign值构造
        TBS_Sign tbsSign = new TBS_Sign()
                .setVersion(SES_Header.V4)
                .setEseal(seal)
                .setTimeInfo(new ASN1GeneralizedTime(new Date(), Locale.CHINA))
                .setDataHash(hash)
                .setPropertyInfo(propertyInfo);

        // 3. 进行签名
        // 3.1 使用私钥签名的栈签名
        Signature signature = Signature.getInstance("SM3WithSM2", new BouncyCastleProvider());

        // 3.2 使用私钥进行签名 与私钥是匹配的
        signature.initSign(privateKey);

        // 3.3 进行签名操作将数据传递给栈对象
        signature.update(tbsSign.getEncoded("DER"));

        // 3.4 获得签名值
        byte[] signature_value = signature.sign();

        // 4. 完成签名值结构
        SES_Signature sesSignature = new SES_Signature()
                .setToSign(tbsSign)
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
                // This is the same timestamp step as in the stream overload. The only difference
                // between the two methods is that hash entered TBS_Sign as passed instead of being
                // computed from a stream.
                sesSignature.setTimeStamp(new DERBitString(stampValue));
            }
        }

        // 6. 获取签名容器
        return sesSignature.getEncoded("DER");
    }

    /**
     * Returns the DER bytes of the same seal that is embedded in each TBS_Sign.
     */
    @Override
    public byte[] getSeal() throws IOException {
        return seal.getEncoded("DER");
    }

    @Override
    public SigType getSignType() {
        return SigType.Seal;
    }


    /**
     * Lets a hook be attached or removed after construction. It applies to sign calls made
     * afterwards.
     */
    public void setTimeStampHook(TimeStampHook timeStampHook) {
        this.timeStampHook = timeStampHook;
    }

}
