package com.example.sjdcert.ofdrw.sign.signContainer;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;

import java.io.InputStream;

/**
 * 已算好的签名容器：sign 忽略数据流，直接返回构造时给出的签名值(SES_Signature DER)。
 */
public class MyExternalSignatureContainer implements ExternalSignatureContainer {

    private final byte[] bytesSign;

    public MyExternalSignatureContainer(byte[] bytesSign) {
        this.bytesSign = bytesSign;
    }

    @Override
    public byte[] sign(InputStream data) {
        return bytesSign;
    }

    @Override
    public void modifySigningDictionary(PdfDictionary signDic) {
    }
}
