package com.example.sjdcert;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import com.example.sjdcert.ofdrw.gm.ses.v4.SESeal;
import com.example.sjdcert.ofdrw.gm.ses.v4.TBS_Sign;
import com.example.sjdcert.ofdrw.sign.signContainer.GMExternalSignatureContainer;
import com.example.sjdcert.ofdrw.sign.signContainer.RectangleCentre;
import com.example.sjdcert.ofdrw.sign.signContainer.SESV4ContainerV2;
import com.belrelor.xtkey.wrapper.WTXTEccSignatureBlob;
import com.belrelor.xtkey.wrapper.WTXTException;
import com.belrelor.xtkey.wrapper.WTXTHandle;
import com.belrelor.xtkey.wrapper.WTXTImplementation;
import com.itextpdf.awt.geom.Rectangle2D;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import com.itextpdf.text.pdf.security.MakeSignature;
import io.dcloud.feature.uniapp.common.UniModule;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.util.encoders.Hex;

public class CertModul extends UniModule {
    private WTXTImplementation imp = null;

    // pdf关键字盖章 outpath:输出路径
    public void signByKeyWordByContext(String uri, String outpath, String sealimg, String index, String keyWord, String code, String pin, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        // 读取证书
        byte[] encodedCert = imp.WTXT_ReadCert(0, 1);
        CertificateFactory certFactory2 = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certFactory2.generateCertificate(new ByteArrayInputStream(encodedCert));
        Path path = Paths.get(sealimg);
        SESeal seal = SESeal.getInstance(Files.readAllBytes(path));
        // 获取关键字坐标
        PdfReader pdfReader = new PdfReader(uri);
        int numPages = pdfReader.getNumberOfPages();
        List<RectangleCentre> rectangleCentres = new LinkedList<RectangleCentre>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        //转换成bitmap
        Bitmap bp = BitmapFactory.decodeByteArray(seal.geteSealInfo().getPicture().getData().getOctets(), 0, seal.geteSealInfo().getPicture().getData().getOctets().length,options);
        int height = bp.getHeight();
        int width = bp.getWidth();
        //  遍历所有页
        for (int s = 1; s <= numPages; s++) {
            RectangleCentre rectangleCentre = new RectangleCentre();
            //  读取页面内容
            rectangleCentre.setPage(s);
            PdfReaderContentParser pdfReaderContentParser = new PdfReaderContentParser(pdfReader);
            pdfReaderContentParser.processContent(s, (RenderListener) new RenderListener() {
                StringBuilder sb = new StringBuilder("");
                int maxLength = keyWord.length();
                int matchLength = 0;

                public void renderText(TextRenderInfo textRenderInfo) {
                    //  关键字可能跨多个文本块，matchLength 记录已匹配的长度
                    int startTmp = 1;

                    // 顺文本获取关键字位置
                    while (startTmp <= textRenderInfo.getText().length()){
                        textRenderInfo.getText();
                        int[] cindex = getTextContainWordInfo(keyWord,textRenderInfo.getText(),startTmp, matchLength+1);
                        if (cindex != null){
                            int prevLength = matchLength;
                            matchLength += cindex[1];
                            if (matchLength >= keyWord.length()){
                                matchLength = 0;
                                RectangleCentre rec = rectangleCentre.copy();
                                Rectangle2D.Float boundingRectange = textRenderInfo.getBaseline().getBoundingRectange();
                                Rectangle2D.Float boundingRectange2 = textRenderInfo.getAscentLine().getBoundingRectange();
                                System.out.println(boundingRectange2.width);
                                float centerx = 0;
                                float centery = 0;
                                // 按字符平均宽度估算关键字中心；跨块匹配时减去前面块中已匹配的部分
                                if (prevLength>0){
                                    System.out.println(boundingRectange.x);
                                    System.out.println(boundingRectange2.width);
                                    System.out.println(textRenderInfo.getText().length());
                                    System.out.println(boundingRectange2.width / textRenderInfo.getText().length() * keyWord.length()/2);
                                    System.out.println(boundingRectange2.width / textRenderInfo.getText().length() * (cindex[0]-1));
                                    System.out.println(boundingRectange2.width / textRenderInfo.getText().length() * prevLength);
                                    centerx = boundingRectange.x + boundingRectange2.width / textRenderInfo.getText().length() * keyWord.length()/2 + boundingRectange2.width / textRenderInfo.getText().length() * (cindex[0]-1) - boundingRectange2.width / textRenderInfo.getText().length() * prevLength;
                                    centery = boundingRectange.y + (boundingRectange2.y-boundingRectange.y)/2;
                                }else{
                                    centerx = boundingRectange.x + boundingRectange2.width / textRenderInfo.getText().length() * keyWord.length()/2 + boundingRectange2.width / textRenderInfo.getText().length() * (cindex[0]-1);
                                    centery = boundingRectange.y + (boundingRectange2.y-boundingRectange.y)/2;
                                }
                                rec.setCentreX(centerx);
                                rec.setCentreY(centery);
                                rectangleCentres.add(rec);
                            }
                            startTmp = cindex[0]+cindex[1];
                            continue;
                        }
                        if (matchLength == 0){
                            break;
                        }
                        matchLength = 0;
                    }
                }

                public void beginTextBlock() {
                }

                public void endTextBlock() {
                }

                public void renderImage(ImageRenderInfo imageRenderInfo) {
                }
            });
        }
        if (!rectangleCentres.isEmpty()) {
        }
        Image image = Image.getInstance(seal.geteSealInfo().getPicture().getData().getOctets());
        Map<String, String> sealInfo = sealBatchStampWithKeyWords(uri, rectangleCentres, image, "SM2",width,height);
        Path path1 = Paths.get(sealimg);
        TBS_Sign tbs = util.getPdfHash(path1, Base64.decode(sealInfo.get("digest"), 0));
        int i = Integer.parseInt(index);
        byte[] sign = tbs.getEncoded();
        SESeal seal1 = SESeal.getInstance(Files.readAllBytes(path1));
        SESV4ContainerV2 container = new SESV4ContainerV2(seal1, x509Certificate);
        WTXTEccSignatureBlob signatureBlob = new WTXTEccSignatureBlob();
        byte[] signee = sm2CoSignPdf(i, sign,signatureBlob);
        byte[] encoded = container.sign(tbs, signee);
        byte[] signpdf = util.signDeferred(Base64.decode(sealInfo.get("pdfbyte"),0), encoded, sealInfo.get("fieldname"));
        FileUtils.writeByteArrayToFile(new File(outpath), signpdf);
    }

    // pdf单页且多页分割印章盖章
    // outpath:输出路径 scale 印章中心纵向位置占页面高度的比例
    public void signBySubImage(String uri, String outpath, String sealimg, Float scale, String index, String code, String pin, String poslist, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        // 读取证书
        byte[] encodedCert = imp.WTXT_ReadCert(0, 1);
        CertificateFactory certFactory2 = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certFactory2.generateCertificate(new ByteArrayInputStream(encodedCert));
        Path path = Paths.get(sealimg);
        SESeal seal = SESeal.getInstance(Files.readAllBytes(path));
        PdfReader reader = new PdfReader(uri);
        int numberOfPages = reader.getNumberOfPages();
        Image[] images = util.slicingImages(seal.geteSealInfo().getPicture().getData().getOctets(), numberOfPages);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        //转换成bitmap
        Bitmap bp = BitmapFactory.decodeByteArray(seal.geteSealInfo().getPicture().getData().getOctets(), 0, seal.geteSealInfo().getPicture().getData().getOctets().length,options);
        int height = bp.getHeight();
        int width = bp.getWidth();

        float startWidth = 0;
        startWidth = width / numberOfPages;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < numberOfPages; i++) {
            PdfReader reader1;
            if (i > 0) {
                reader1 = new PdfReader(outpath);
            } else {
                reader1 = reader;
            }
            ByteArrayOutputStream outReal = new ByteArrayOutputStream();
            int page = i + 1;
            Rectangle mediabox = reader1.getPageSize(page);
            float height2 = mediabox.getHeight();
            float width2 = mediabox.getWidth();
            PdfStamper p = PdfStamper.createSignature(reader1, outReal, '\u0000', null, true);
            PdfSignatureAppearance appearance = p.getSignatureAppearance();
            appearance.setReason(reason);
            appearance.setLocation(location);
            appearance.setSignatureGraphic(images[i]);
            appearance.setCertificationLevel(0);
            appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
            float v = height / 2;
            if (i == (numberOfPages - 1)) {
                appearance.setVisibleSignature(new com.itextpdf.text.Rectangle(width2 - (width - (startWidth * i)), height2 * scale - v, width2, (height2 * scale + v)), page, appearance.getNewSigName());
            } else {
                appearance.setVisibleSignature(new com.itextpdf.text.Rectangle(width2 - startWidth, height2 * scale - v, width2, (height2 * scale + v)), page, appearance.getNewSigName());
            }
            int estimate = 80002;
            ExternalSignatureContainer external = new GMExternalSignatureContainer();
            MakeSignature.signExternalContainer(appearance, external, estimate);

            InputStream rangeStream = appearance.getRangeStream();
            byte[] bytesFromInputStream = toByteArray(rangeStream);
            WTXTHandle hash = new WTXTHandle();
            imp.WTXT_HashInit(0, null, new byte[0], hash);
            byte[] digest = imp.WTXT_Hash(hash, bytesFromInputStream);
            imp.WTXT_CloseHandle(hash);
            Path path1 = Paths.get(sealimg);
            TBS_Sign tbs = util.getPdfHash(path1, digest);
            int i1 = Integer.parseInt(index);
            byte[] sign = tbs.getEncoded();
            SESeal seal1 = SESeal.getInstance(Files.readAllBytes(path1));
            SESV4ContainerV2 container = new SESV4ContainerV2(seal1, x509Certificate);
            WTXTEccSignatureBlob signatureBlob = new WTXTEccSignatureBlob();
            byte[] signee = sm2CoSignPdf(i1,sign,signatureBlob);
            byte[] encoded = container.sign(tbs, signee);
            byte[] signpdf = util.signDeferred(outReal.toByteArray(), encoded, appearance.getFieldName());
            FileUtils.writeByteArrayToFile(new File(outpath), signpdf);
        }
    }

    // pdf单页且多页分割印章盖章
    // outpath:输出路径 scale 印章中心纵向位置占页面高度的比例
    public void signBySubImageByContext(String uri, String outpath, String sealimg, Float scale, String index, String code, String pin, String poslist, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        // 读取证书
        byte[] encodedCert = imp.WTXT_ReadCert(0, 1);
        CertificateFactory certFactory2 = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certFactory2.generateCertificate(new ByteArrayInputStream(encodedCert));
        Path path = Paths.get(sealimg);
        SESeal seal = SESeal.getInstance(Files.readAllBytes(path));
        PdfReader reader = new PdfReader(uri);
        int numberOfPages = reader.getNumberOfPages();
        Image[] images = util.slicingImages1(seal.geteSealInfo().getPicture().getData().getOctets(), numberOfPages);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        //转换成bitmap
        Bitmap bp = BitmapFactory.decodeByteArray(seal.geteSealInfo().getPicture().getData().getOctets(), 0, seal.geteSealInfo().getPicture().getData().getOctets().length,options);
        int height = bp.getHeight();
        int width = bp.getWidth();
        int[] numbers = new int[numberOfPages];
        for (int i = 0; i < numberOfPages; i++) {
            numbers[i] = i + 1;
        }
        Map<String, String> sealInfo = sealBatchStampWithImg(uri,scale,numbers,images,"SM2",width,height);
        Path path1 = Paths.get(sealimg);
        TBS_Sign tbs = util.getPdfHash(path1, Base64.decode(sealInfo.get("digest"), 0));
        int i1 = Integer.parseInt(index);
        byte[] sign = tbs.getEncoded();
        SESeal seal1 = SESeal.getInstance(Files.readAllBytes(path1));
        SESV4ContainerV2 container = new SESV4ContainerV2(seal1, x509Certificate);
        WTXTEccSignatureBlob signatureBlob = new WTXTEccSignatureBlob();
        byte[] signee = sm2CoSignPdf(i1,sign,signatureBlob);
        byte[] encoded = container.sign(tbs, signee);
        byte[] signpdf = util.signDeferred(Base64.decode(sealInfo.get("pdfbyte"),0), encoded, sealInfo.get("fieldname"));
        FileUtils.writeByteArrayToFile(new File(outpath), signpdf);
    }

    // pdf指定坐标盖章
    // 页码从1开始
    public void signByPoint(String uri, String outpath, String sealimg, Float posx, Float posy, int page, String index, String code, String pin, String poslist, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        // 读取证书
        byte[] encodedCert = imp.WTXT_ReadCert(0, 1);
        CertificateFactory certFactory2 = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certFactory2.generateCertificate(new ByteArrayInputStream(encodedCert));
        Path path = Paths.get(sealimg);
        SESeal seal = SESeal.getInstance(Files.readAllBytes(path));
        PdfReader reader = new PdfReader(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        //转换成bitmap
        Bitmap bp = BitmapFactory.decodeByteArray(seal.geteSealInfo().getPicture().getData().getOctets(), 0, seal.geteSealInfo().getPicture().getData().getOctets().length,options);

        int height = bp.getHeight();
        int width = bp.getWidth();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfReader reader1;
        reader1 = reader;
        ByteArrayOutputStream outReal = new ByteArrayOutputStream();
        Rectangle mediabox = reader1.getPageSize(page);
        float height2 = mediabox.getHeight();
        float width2 = mediabox.getWidth();
        PdfStamper p = PdfStamper.createSignature(reader1, outReal, '\u0000', null, true);
        PdfSignatureAppearance appearance = p.getSignatureAppearance();
        appearance.setReason(reason);
        appearance.setLocation(location);
        appearance.setSignatureGraphic(Image.getInstance(seal.geteSealInfo().getPicture().getData().getOctets()));
        appearance.setCertificationLevel(0);
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        float w = width / 2;
        float h = height / 2;
        appearance.setVisibleSignature(new com.itextpdf.text.Rectangle(width2 * posx - w, height2 * posy - h, width2 * posx + w, (height2 * posy + h)), page, appearance.getNewSigName());
        int estimate = 80002;
        ExternalSignatureContainer external = new GMExternalSignatureContainer();
        MakeSignature.signExternalContainer(appearance, external, estimate);

        InputStream rangeStream = appearance.getRangeStream();
        byte[] bytesFromInputStream = toByteArray(rangeStream);
        WTXTHandle hash = new WTXTHandle();
        imp.WTXT_HashInit(0, null, new byte[0], hash);
        byte[] digest = imp.WTXT_Hash(hash, bytesFromInputStream);
        imp.WTXT_CloseHandle(hash);
        Path path1 = Paths.get(sealimg);
        TBS_Sign tbs = util.getPdfHash(path1, digest);
        int i1 = Integer.parseInt(index);
        byte[] sign = tbs.getEncoded();
        SESeal seal1 = SESeal.getInstance(Files.readAllBytes(path1));
        SESV4ContainerV2 container = new SESV4ContainerV2(seal1, x509Certificate);
        WTXTEccSignatureBlob signatureBlob = new WTXTEccSignatureBlob();
        byte[] signee = sm2CoSignPdf(i1,sign,signatureBlob);
        byte[] encoded = container.sign(tbs, signee);
        byte[] signpdf = util.signDeferred(outReal.toByteArray(), encoded, appearance.getFieldName());
        FileUtils.writeByteArrayToFile(new File(outpath), signpdf);
    }

    // pdf指定坐标盖章(原文摘要)
    // 页码从1开始
    public void signByOriginalText(String uri, String outpath, String sealimg, Float posx, Float posy, int page, String index, String code, String pin, String poslist, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        // 读取证书
        byte[] encodedCert = imp.WTXT_ReadCert(0, 1);
        CertificateFactory certFactory2 = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certFactory2.generateCertificate(new ByteArrayInputStream(encodedCert));
        Path path = Paths.get(sealimg);
        SESeal seal = SESeal.getInstance(Files.readAllBytes(path));
        PdfReader reader = new PdfReader(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        //转换成bitmap
        Bitmap bp = BitmapFactory.decodeByteArray(seal.geteSealInfo().getPicture().getData().getOctets(), 0, seal.geteSealInfo().getPicture().getData().getOctets().length,options);
        int height = bp.getHeight();
        int width = bp.getWidth();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfReader reader1;
        reader1 = reader;
        ByteArrayOutputStream outReal = new ByteArrayOutputStream();
        Rectangle mediabox = reader1.getPageSize(page);
        float height2 = mediabox.getHeight();
        float width2 = mediabox.getWidth();

        ByteArrayOutputStream out1 = new ByteArrayOutputStream();
        byte[] bytesFromInputStream1 = readInputStream(new FileInputStream(uri));

        String strings = bytesFromInputStream1.length + "";

        PdfStamper p = PdfStamper.createSignature(reader1, outReal, '\u0000', null, true);
        PdfSignatureAppearance appearance = p.getSignatureAppearance();
        appearance.setReason(reason);
        appearance.setLocation(location);
        appearance.setSignatureGraphic(Image.getInstance(seal.geteSealInfo().getPicture().getData().getOctets()));
        appearance.setCertificationLevel(0);
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        float w = width / 2;
        float h = height / 2;
        appearance.setVisibleSignature(new com.itextpdf.text.Rectangle(width2 * posx - w, height2 * posy - h, width2 * posx + w, (height2 * posy + h)), page, appearance.getNewSigName());
        int estimate = 80002;
        ExternalSignatureContainer external = new GMExternalSignatureContainer();
        MakeSignature.signExternalContainer(appearance, external, estimate);

        // 摘要基于原始文件内容
        WTXTHandle hash = new WTXTHandle();
        imp.WTXT_HashInit(0, null, new byte[0], hash);
        byte[] digest = imp.WTXT_Hash(hash,bytesFromInputStream1);
        System.out.println(Hex.toHexString(digest));
        imp.WTXT_CloseHandle(hash);
        Path path1 = Paths.get(sealimg);
        TBS_Sign tbs = util.getPdfHashByOriginalText(path1, digest, strings);
        int i1 = Integer.parseInt(index);
        byte[] sign = tbs.getEncoded();
        SESeal seal1 = SESeal.getInstance(Files.readAllBytes(path1));
        SESV4ContainerV2 container = new SESV4ContainerV2(seal1, x509Certificate);
        WTXTEccSignatureBlob signatureBlob = new WTXTEccSignatureBlob();
        byte[] signee = sm2CoSignPdf(i1,sign,signatureBlob);
        byte[] encoded = container.sign(tbs, signee);
        byte[] signpdf = util.signDeferred(outReal.toByteArray(), encoded, appearance.getFieldName());
        FileUtils.writeByteArrayToFile(new File(outpath), signpdf);
    }
}
