package com.example.sjdcert.ofdrw.sign.signContainer;

import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.security.ExternalBlankSignatureContainer;

/**
 * 国密空白签名容器：只预留签名位置(/Filter /GM.PKILite, /SubFilter /GM.sm2seal)，
 * 签名值稍后由 util.signDeferred 写入。
 */
public class GMExternalSignatureContainer extends ExternalBlankSignatureContainer {

    public GMExternalSignatureContainer() {
        super(new PdfName("GM.PKILite"), new PdfName("GM.sm2seal"));
    }
}
