package com.example.sjdcert;
import android.graphics.BitmapFactory;
import android.util.Base64;
import com.example.sjdcert.ofdrw.gm.ses.v4.SES_CertList;
import com.example.sjdcert.ofdrw.gm.ses.v4.SES_ESPictrueInfo;
import com.example.sjdcert.ofdrw.gm.ses.v4.SES_ESPropertyInfo;
import com.example.sjdcert.ofdrw.gm.ses.v4.SES_Header;
import com.example.sjdcert.ofdrw.gm.ses.v4.SES_SealInfo;
import com.example.sjdcert.ofdrw.gm.ses.v4.SESeal;
import com.example.sjdcert.ofdrw.sign.signContainer.PdfIndirectReference1;
import com.belrelor.xtkey.wrapper.WTXTEccPublicKeyBlob;
import com.belrelor.xtkey.wrapper.WTXTEccSignatureBlob;
import com.belrelor.xtkey.wrapper.WTXTException;
import com.belrelor.xtkey.wrapper.WTXTHandle;
import com.belrelor.xtkey.wrapper.WTXTImplementation;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfAppearance;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignature;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.security.ExternalBlankSignatureContainer;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import com.itextpdf.text.pdf.security.MakeSignature;
import io.dcloud.feature.uniapp.common.UniModule;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class CertModul extends UniModule {
    private WTXTImplementation imp;

    public void sign1(String filePath, String  savePathName,String signPath,String uiKeyIndex,String certPath, String keyPath,
                      MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {

        final PdfReader reader = new PdfReader(filePath);
        final FileOutputStream os = new FileOutputStream(savePathName);
        // 创建签章工具PdfStamper ,最后一个boolean参数是否允许被追加签名
        PdfStamper stamper = PdfStamper.createSignature(reader, os, '\0', null, true);
        // 获取数字签章属性对象，设定数字签章的属性
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        appearance.setReason(reason);
        appearance.setLocation(location);
        // 设置签名的位置，页码，签名域名称，多次追加签名的时候，签名预名称不能一样
        // 签名的位置，是图章相对于pdf页面的位置坐标，原点为pdf页面左下角
        // 四个参数的分别是，图章左下角x，图章左下角y，图章右上角x，图章右上角y
        appearance.setVisibleSignature(new Rectangle(200, 200, 300, 300), 1, appearance.getNewSigName());
        // 设置图章的显示方式，如下选择的是只显示图章（还有其他的模式，可以图章和签名描述一同显示）
        Image image = Image.getInstance(signPath);

        appearance.setSignatureGraphic(image);

        appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        // 使用外部签名容器，由密钥设备完成签名
        ExternalSignatureContainer external = new ExternalSignatureContainer() {
            public byte[] sign(InputStream data) throws GeneralSecurityException {
                try {
                    byte[] s = toByteArray(data);
                    // 通过指定算法提供者来对数据进行签名
                    byte[] signMessage = sm2CoSignPdfP7(Integer.parseInt(uiKeyIndex),s,new WTXTEccSignatureBlob());
                    return signMessage;
                } catch (Exception e) {
                    System.out.println("111111");

                }
                return null;
            }

            public void modifySigningDictionary(PdfDictionary signDic) {
                // Marks the signature with the SM2 filter and subfilter instead of the Adobe
                // defaults.
                signDic.put(PdfName.FFILTER, new PdfName("GM.PKILite"));
                signDic.put(PdfName.SUBFILTER, new PdfName("GM.sm2seal"));
            }
        };
// 调用的是itext的另外一个方法，对签名域加签，把ExternalSignatureContainer 传递进去
        MakeSignature.signExternalContainer(appearance, external, 800000);
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    //使用V4版产生电子印章
    public void build(Certificate cert, String picPath, String keyPath, String outsealPath,java.util.Date date)
            throws GeneralSecurityException,IOException, WTXTException {
        // inJustDecodeBounds reads only the size and MIME type without decoding pixels. If the
        // file cannot be decoded, the MIME type is null and the size is -1.
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(picPath,opts);
        String pictypes = opts.outMimeType;
        int height = (int) opts.outHeight;
        int width = (int) opts.outWidth;

        // 1.创建印章制作者信息:只有单个证书，先将证书编码放入ASN1EncodableVector，在根据其创建SES_CertList对象
        ASN1EncodableVector certListV = new ASN1EncodableVector(1);
        certListV.add(new DEROctetString(cert.getEncoded()));
        SES_CertList certList = SES_CertList.getInstance(SES_ESPropertyInfo.CertListType, new DERSequence(certListV));
        // 2.创建印章头信息【V4】：创建印章头信息对象，便于后继配置印章信息中
        SES_Header header = new SES_Header(SES_Header.V4, new DERIA5String("OFDR&WTest"));
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 2);
        calendar.getTime();
        // 3.创建印章属性信息：创建印章基本属性信息对象，便于后继配置印章信息中
        SES_ESPropertyInfo property = new SES_ESPropertyInfo()
                .setType(new ASN1Integer(3))
                .setName(new DERUTF8String("OFD R&W 测试用印章"))
                .setCertListType(SES_ESPropertyInfo.CertListType)
                .setCertList(certList)
                .setCreateDate(new ASN1GeneralizedTime(new java.util.Date()))
                .setValidStart(new ASN1GeneralizedTime(new java.util.Date()))
                .setValidEnd(new ASN1GeneralizedTime(date));
        // 4.创建印章图片信息：创建印章图片信息对象，便于后继配置印章信息中
        SES_ESPictrueInfo picture = new SES_ESPictrueInfo()
                .setType(pictypes)
                .setData(Files.readAllBytes(Paths.get(picPath)))
                .setWidth(width)
                .setHeight(height);
        // 5.按以上各对象信息，创建印章信息对象：独立创建印章信息对象为后继印章签名传递数据
        SES_SealInfo sealInfo = new SES_SealInfo()
                .setHeader(header)
                .setEsID(new DERIA5String(UUID.randomUUID().toString().replace("-", "")))
                .setProperty(property)
                .setPicture(picture);
        // 6.对印章信息对象数据进行签名：采用与属性相同的签名机制，并最终生成印章对象数据
        byte[] signedValue = sm2CoSignPdf(Integer.parseInt(keyPath),sealInfo.getEncoded(ASN1Encoding.DER),new WTXTEccSignatureBlob());
        SESeal eseal = new SESeal()
                .seteSealInfo(sealInfo)
                .setCert(cert)
                .setSignAlgID(GMObjectIdentifiers.sm2sign_with_sm3)
                .setSignedValue(signedValue);
        // 7.印章对象导出成文件，以便后继读取验证
        Path path = Paths.get(outsealPath);
        Files.write(path, eseal.getEncoded(ASN1Encoding.DER));
        System.out.println(">> V4版本印章存储于: " + path.toAbsolutePath().toAbsolutePath());
    }

    /**
     * Accepts a 64-byte X||Y key, or a 65-byte key whose first byte is skipped. Each 32-byte
     * coordinate is right-aligned in a 64-byte field with leading zeros. Any other length leaves
     * both coordinates all zero.
     */
    private static WTXTEccPublicKeyBlob getPublicKey1(byte[] bRawKey) {
        WTXTEccPublicKeyBlob publicKey = new WTXTEccPublicKeyBlob();
        byte[] xCoord = new byte[64];
        byte[] yCoord = new byte[64];
        int len = bRawKey.length;
        if (len == 64) {
            for (int i = 0; i < 32; i++){
                xCoord[i] = 0;
                xCoord[i + 32] = bRawKey[i];
                yCoord[i] = 0;
                yCoord[i + 32] = bRawKey[i + 32];
            }
        }
        else if (len == 65) {
            for (int i = 0; i < 32; i++)
            {
                xCoord[i] = 0;
                xCoord[i + 32] = bRawKey[i + 1];
                yCoord[i] = 0;
                yCoord[i + 32] = bRawKey[i + 33];
            }
        }
        publicKey.setBitLen(256);
        publicKey.setXCoordinate(xCoord);
        publicKey.setYCoordinate(yCoord);
        return publicKey;
    }
    /**
     * A 65-byte input loses its first byte. Any other input must hold at least 64 bytes, of which
     * only the first 64 are used.
     */
    private static WTXTEccPublicKeyBlob getPublicKeyByByte(byte[] bufByteArray)
    {
        WTXTEccPublicKeyBlob publicKey = new WTXTEccPublicKeyBlob();
        //可能有0x04开头，去掉0x04
        byte[] rawKey = new byte[64];

        if (bufByteArray.length == 65) {
            System.arraycopy(bufByteArray, 1, rawKey, 0, 64);
            bufByteArray = rawKey;
        }

        byte[] xCoord = new byte[64];
        Arrays.fill(xCoord, (byte) 0);
        System.arraycopy(bufByteArray, 0, xCoord, 32, 32);
        byte[] yCoord = new byte[64];
        Arrays.fill(yCoord, (byte) 0);
        System.arraycopy(bufByteArray, 32, yCoord, 32, 32);

        publicKey.setXCoordinate(xCoord);
        publicKey.setYCoordinate(yCoord);
        publicKey.setBitLen(32 * 8);
        return publicKey;
    }
    /**
     * Returns {1-based start in word, match length}, or null. From each start i (fromWord is
     * 1-based), word is compared with text starting at text index wordLength-1. A match counts
     * only if it runs to the end of word or of text. Example: word "abcdef", text "xcde",
     * wordLength 2 and fromWord 1 give {3, 3}.
     */
    public int[] getTextContainWordInfo(
            String text ,String word,int fromWord,int wordLength) {
        char[] wordChars = word.toCharArray();
        char[] textChars = text.toCharArray();
        int indexReutrn = 0;
        int lengthReturn = 0;
        for (int i = fromWord-1; i < wordChars.length; i++){
            int endi = -1;
            int matchindex = -1;
            int j;
            for (j=wordLength-1; j<textChars.length; j++){
                matchindex = i+j-wordLength+1;
                if (wordChars[matchindex] == textChars[j]){
                    if (matchindex < wordChars.length-1)
                        continue;
                    else{
                        endi = matchindex;
                        break;
                    }
                }
                else
                    break;
            }
            // 文本已全部比对完，匹配结束于最后比对的位置
            if (j >= textChars.length)
                endi = matchindex;
            if (endi < 0)
                continue;
            else{
                indexReutrn = i;
                lengthReturn = endi-i+1;
                break;
            }
        }
        if (lengthReturn > 0){
            int r2[] = {indexReutrn+1,lengthReturn};
            return r2;
        }
        else
            return null;
    }

    public static String getCrlUrl(X509Certificate cert) throws CertificateException, IOException {

        // The extension value arrives wrapped in an OCTET STRING, so it is decoded twice. A
        // certificate without the extension fails here.
        byte[] extPoints = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());

        ASN1OctetString value = (ASN1OctetString) new ASN1InputStream(new ByteArrayInputStream(extPoints)).readObject();
        CRLDistPoint dist = CRLDistPoint.getInstance(new ASN1InputStream(new ByteArrayInputStream(value.getOctets())).readObject());

        String freeStoreList = null;
        DistributionPoint crlDistributionPoint = null;
        DistributionPoint[] arraypoint = dist.getDistributionPoints();
        for (DistributionPoint arraypoint1 : arraypoint) {
            crlDistributionPoint = arraypoint1;
            DistributionPointName distributionPointName = crlDistributionPoint.getDistributionPoint();
            // Only fullName distribution points (type 0) are searched, and within them only URI
            // names (tag 6).
            if (!(distributionPointName.getType() == 0)) {
                continue;
            }
            //取出获得CRL Distribution Points的所有GeneralName数组
            GeneralName[] generalNames = ((GeneralNames) distributionPointName.getName()).getNames();
            for (GeneralName generalName : generalNames) {
                if (!(generalName.getTagNo() == 6)) {
                    continue;
                }
                freeStoreList = DERIA5String.getInstance((ASN1TaggedObject) generalName.toASN1Primitive(), false).getString();
                // Returns the first non-LDAP URI. If only LDAP URIs exist, the last one seen is
                // returned; null if there are none.
                if (!freeStoreList.startsWith("ldap")) {
                    return freeStoreList;
                }
            }
        }
        return freeStoreList;
    }

    private static CRL getCRLByUrl(String crlUrl) throws IOException, CertificateException, CRLException {
        // A null URL, such as the result when getCrlUrl finds nothing, gives no CRL rather than an
        // error.
        if (crlUrl == null) {
            return null;
        } else {
            URL crlUrl1 = new URL(crlUrl);
            InputStream crlStream = crlUrl1.openConnection().getInputStream();
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            CRL crl = cf.generateCRL(crlStream);
            return crl;
        }
    }

    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = null;
        byte[] bytes = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = inputStream.read(buffer);
            while (len != -1) {
                bos.write(buffer, 0, len);
                len = inputStream.read(buffer);
            }
            bos.flush();
            bytes = bos.toByteArray();
        } finally {
            // This method closes the stream it was given; toByteArray does not.
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return bytes;
    }

    //批量盖章基础方法
    public Map<String, String> sealBatchStamp(String installedPath, float imgScale1, float imgScale2, int[] pages, Image image, String type, float imageWidth, float imageHeight) throws IOException, DocumentException,GeneralSecurityException, WTXTException {
        int signMaxLength = 80000;
        // pages must hold at least one entry; an empty array fails at pages[pageLen - 1].
        int pageLen = pages.length;
        // 创建一个输出流对象
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 读取文件
        PdfReader reader = new PdfReader(installedPath);
        // 创建签章工具 最后一个boolean参数是否允许被追加签名
        PdfStamper stamper = PdfStamper.createSignature(reader, byteArrayOutputStream, '\0', null, true);
        PdfWriter writer = stamper.getWriter();
        //设置签章的图片
        image.setAbsolutePosition(0, 0);
        System.out.println(imageWidth);
        System.out.println(imageHeight);

        List<PdfFormField> array = new ArrayList<PdfFormField>();
        //循环添加空签
        for (int y = 0; y < pageLen - 1; y++) {
            int page = y + 1;
            Rectangle pageSize = reader.getPageSize(page);
            float height = pageSize.getHeight();
            float width = pageSize.getWidth();
            //获取该页的高度宽度
            float xOffset = imgScale1;
            float yOffset = imgScale2;
            // Centres the image on a fraction of the page size. For example, a width of 595,
            // imgScale1 of 0.5 and imageWidth of 100 give x1 = 247.5 and x2 = 347.5.
            float x1 = width * xOffset - (imageWidth / 2);
            float y1 = height * yOffset - (imageHeight / 2);
            float x2 = width * xOffset + (imageWidth / 2);
            float y2 = height * yOffset + (imageHeight / 2);
            Rectangle rectangle = new Rectangle(x1, y1, x2, y2);
            //以rectangle大小创建空签章
            PdfFormField sig = PdfFormField.createSignature(writer);
            sig.setFieldName(UUID.randomUUID().toString());
            sig.setWidget(rectangle, PdfAnnotation.HIGHLIGHT_OUTLINE);
            // Printable and locked, so the field is printed and cannot be moved or deleted.
            sig.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_LOCKED);

            // The appearance is imageWidth by imageHeight, and the image was positioned at (0,0),
            // so it fills the box from its lower-left corner.
            PdfAppearance pdfApp = PdfAppearance.createAppearance(stamper.getWriter(), imageWidth, imageHeight);
            pdfApp.setColorStroke(new BaseColor(255, 255, 255));
            pdfApp.setColorFill(new BaseColor(255, 255, 255));
            pdfApp.addImage(image);
            sig.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, pdfApp);
            sig.setPage(pages[y]);
            array.add(sig);
        }

        PdfSignatureAppearance signatureAppearance = stamper.getSignatureAppearance();
        signatureAppearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
        signatureAppearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        //签名原因
        signatureAppearance.setReason("测试");
        //签名地址
        signatureAppearance.setLocation("127.0.0.1");

        Rectangle pageSize1 = reader.getPageSize(pages[pageLen - 1]);
        float height = pageSize1.getHeight();
        float width = pageSize1.getWidth();
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        //签章位置缩放
        float xOffset = imgScale1;
        float yOffset = imgScale2;
        float x1 = width * xOffset - (imageWidth / 2);
        float y1 = height * yOffset - (imageHeight / 2);
        float x2 = width * xOffset + (imageWidth / 2);
        float y2 = height * yOffset + (imageHeight / 2);

        signatureAppearance.setVisibleSignature(new Rectangle(x1, y1, x2, y2), pages[pageLen - 1], uuid);
        signatureAppearance.setSignatureGraphic(Image.getInstance(image));
        //添加空白签章

        ExternalBlankSignatureContainer external;
        // Picks the filter and subfilter for the signature dictionary. Any type other than "SM2"
        // falls back to the PKCS#7 detached pair.
        if (type.equals("RSA")) {
            external = new ExternalBlankSignatureContainer(new PdfName("Adobe.PPKLite"), new PdfName("adbe.pkcs7.detached"));
        } else if (type.equals("SM2")) {
            external = new ExternalBlankSignatureContainer(new PdfName("GM.PKILite"), new PdfName("GM.sm2seal"));
        } else {
            external = new ExternalBlankSignatureContainer(new PdfName("Adobe.PPKLite"), new PdfName("adbe.pkcs7.detached"));
        }

        // Because preClose and close are called directly, the crypto dictionary has to be built
        // here and handed to the appearance.
        PdfSignature dic = new PdfSignature(null, null);
        dic.setReason(signatureAppearance.getReason());
        dic.setLocation(signatureAppearance.getLocation());
        dic.setSignatureCreator(signatureAppearance.getSignatureCreator());
        dic.setContact(signatureAppearance.getContact());
        dic.setDate(new PdfDate(signatureAppearance.getSignDate()));
        external.modifySigningDictionary(dic);
        signatureAppearance.setCryptoDictionary(dic);

        HashMap exc = new HashMap();
        // The hex-encoded /Contents placeholder takes two characters per byte plus the two angle
        // brackets: 80000 * 2 + 2 = 160002.
        exc.put(PdfName.CONTENTS, new Integer((signMaxLength * 2) + 2));
        PdfIndirectReference indirectReference = writer.getPdfIndirectReference();
        // Builds a reference whose object number is a fresh writer reference shifted by
        // pages.length. Every blank field gets it as /V, so it only lands on the signature
        // dictionary if exactly that many objects are numbered before the dictionary is written.
        // Adding or removing objects in between makes these fields point at the wrong object.
        PdfIndirectReference1 pdfIndirectReference1 = new PdfIndirectReference1(indirectReference.type(), indirectReference.getNumber() + pages.length, indirectReference.getGeneration());

        // Attaches the blank fields only now, after the shared /V reference exists. The last
        // page's field is created by setVisibleSignature instead.
        for (int k = 0; k < pageLen - 1; k++) {
            PdfFormField sig = array.get(k);
            sig.put(PdfName.V, pdfIndirectReference1);
            stamper.addAnnotation(sig, pages[k]);
        }
        // Reserves the /Contents space and fixes the byte ranges. Only after this does
        // getRangeStream return the bytes to be signed.
        signatureAppearance.preClose(exc);

        // A blank container produces no real signature, so the file is saved with a zero-filled
        // placeholder and the digest below is returned for signing elsewhere.
        byte[] eec = external.sign(signatureAppearance.getRangeStream());

        // The signature must fit in the reserved space. It is zero-padded to exactly signMaxLength
        // bytes so the hex string fills the 160002 characters reserved by preClose.
        if (signMaxLength < eec.length) {
            throw new IOException("Not enough space");
        }
        byte[] paddedSig = new byte[signMaxLength];
        System.arraycopy(eec, 0, paddedSig, 0, eec.length);
        PdfDictionary dic2 = new PdfDictionary();
        dic2.put(PdfName.CONTENTS, new PdfString(paddedSig).setHexWriting(true));
        // Writes the finished document into byteArrayOutputStream. This must run before the bytes
        // are read out for "pdfbyte".
        signatureAppearance.close(dic2);

        WTXTHandle pHashHandle = new WTXTHandle();

        // The digest is taken over the byte ranges outside /Contents, through the key device's
        // hash handle. The handle is closed once the digest is read.
        imp.WTXT_HashInit(0, null, new byte[0], pHashHandle);
        InputStream is = signatureAppearance.getRangeStream();
        byte[] digest = imp.WTXT_Hash(pHashHandle, CertModul.toByteArray(is));

        imp.WTXT_CloseHandle(pHashHandle);
        String s = Base64.encodeToString(digest, Base64.DEFAULT);

        Map<String, String> map = new HashMap<String, String>();
        map.put("digest", s);
        map.put("pdfbyte", Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        map.put("fieldname", signatureAppearance.getFieldName());
        return map;

    }
}
