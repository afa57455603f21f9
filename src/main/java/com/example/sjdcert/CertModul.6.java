package com.example.sjdcert;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import com.example.sjdcert.ofdrw.gm.ses.v4.SESeal;
import com.example.sjdcert.ofdrw.gm.ses.v4.TBS_Sign;
import com.example.sjdcert.ofdrw.sign.signContainer.GMExternalSignatureContainer;
import com.example.sjdcert.ofdrw.sign.signContainer.RectangleCentre;
import com.example.sjdcert.ofdrw.sign.signContainer.SESV4ContainerV2;
import com.belrelor.xtkey.wrapper.Util;
import com.belrelor.xtkey.wrapper.WTXTBlockCipherParam;
import com.belrelor.xtkey.wrapper.WTXTEccCipherBlob;
import com.belrelor.xtkey.wrapper.WTXTEccPublicKeyBlob;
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
import com.itextpdf.text.pdf.security.MakeSignature;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CertModul extends UniModule {
    private WTXTImplementation imp;

    public void exportSessionKey(int handleIndex, WTXTHandle phSessionKey, WTXTEccCipherBlob pbEncryptedKey) throws WTXTException {
        WTXTEccPublicKeyBlob struct = new WTXTEccPublicKeyBlob();
        imp.WTXT_ExportSM2CoPublicKey(handleIndex, 2, struct);  // 携带一个公钥

        imp.WTXT_GenExportSessionKey(0, struct, pbEncryptedKey, phSessionKey);
    }

    public byte[] sessionKeyEncrypt(byte[] bytesContent, WTXTHandle hSessionKey) throws WTXTException {
        WTXTBlockCipherParam cipherParam = new WTXTBlockCipherParam();
        byte[] IV = new byte[16];
        cipherParam.setbIV(IV);
        cipherParam.setUiPaddingType(1);
        imp.WTXT_EncryptInit(hSessionKey, cipherParam);
        byte[] bytes = imp.WTXT_Encrypt(hSessionKey, bytesContent);
        imp.WTXT_CloseHandle(hSessionKey);
        return bytes;
    }

    public void importSessionKey(int handleIndex, WTXTHandle phSessionKey, WTXTEccCipherBlob pbEncryptedKey) throws WTXTException {

        imp.WTXT_ImportSessionKey(handleIndex, 2, 0, pbEncryptedKey, phSessionKey);
 
    }

    public byte[] sessionKeyDecrypt(byte[] bytesContent, WTXTHandle hSessionKey) throws WTXTException {

        WTXTBlockCipherParam cipherParam = new WTXTBlockCipherParam();
        byte[] IV = new byte[16];
        cipherParam.setbIV(IV);
        cipherParam.setUiPaddingType(1);
        imp.WTXT_DecryptInit(hSessionKey, cipherParam);
        byte[] bytes = imp.WTXT_Decrypt(hSessionKey, bytesContent);
        imp.WTXT_CloseHandle(hSessionKey);
        return bytes;
    }


     private static WTXTEccCipherBlob stringToEccCipherBlob(String cipherBlob) {
        WTXTEccCipherBlob ciphertext = new WTXTEccCipherBlob();
        byte[] src;
        if (cipherBlob.startsWith("04")) {
            src = Util.hexToByte(cipherBlob.substring(2));
        } else {
            src = Util.hexToByte(cipherBlob);
        }

        byte[] xcoord = new byte[64];
        Arrays.fill(xcoord, (byte) 0);
        System.arraycopy(src, 0, xcoord, 32, 32);  // 前32个字节为C1中的点X坐标

        byte[] ycoord = new byte[64];
        Arrays.fill(ycoord, (byte) 0);
        System.arraycopy(src, 32, ycoord, 32, 32);  // 32~64个字节为C1中的点Y坐标

        ciphertext.setXCoordinate(xcoord);
        ciphertext.setYCoordinate(ycoord);

        ciphertext.setbHash(Arrays.copyOfRange(src, 64,96));  // C3

        byte[] cipher = Arrays.copyOfRange(src, 96, src.length);  // C2
        ciphertext.setPbCipher(cipher);
        ciphertext.setUiCipherLen(cipher.length);
        return ciphertext;
    }

    private static WTXTEccCipherBlob pcStringToEccCipherBlob(String cipherBlob) {
        byte[] src = Base64.decode(cipherBlob, Base64.DEFAULT);
        WTXTEccCipherBlob ciphertext = new WTXTEccCipherBlob();

        // pc base64格式改为网安格式 和c3
        src = switch_c3_before_c2(src);
        byte[] pcpartSrc = new byte[src.length - 1];
        System.arraycopy(src, 1, pcpartSrc, 0, src.length - 1); // 去掉首字节04

        byte[] xcoord = new byte[64];
        Arrays.fill(xcoord, (byte) 0);
        System.arraycopy(pcpartSrc, 0, xcoord, 32, 32); // 前32个字节为C1中的点X坐标
        System.out.println(Util.byteToHex(xcoord));
        byte[] ycoord = new byte[64];
        Arrays.fill(ycoord, (byte) 0);
        System.arraycopy(pcpartSrc, 32, ycoord, 32, 32); // 32~64个字节为C1中的点Y坐标
        System.out.println(Util.byteToHex(ycoord));
        ciphertext.setXCoordinate(xcoord);
        ciphertext.setYCoordinate(ycoord);

        ciphertext.setbHash(Arrays.copyOfRange(pcpartSrc, 64, 96)); // C3

        byte[] cipher = Arrays.copyOfRange(pcpartSrc, 96, pcpartSrc.length); // C2
        ciphertext.setPbCipher(cipher);
        System.out.println(Util.byteToHex(ciphertext.getPbCipher()));
        ciphertext.setUiCipherLen(cipher.length);
        return ciphertext;
    }



    public static byte[] getBytesByFile(String filePath){
        File file = new File(filePath);
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                byteArrayOutputStream.write(b, 0, n);
            }
            fis.close();
            byte[] bytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
                return bytes;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static void getFileByBytes(byte[] bytes, String filePath) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
            try {
                if(!new File(filePath).getParentFile().exists()){
                    new File(filePath).getParentFile().mkdirs();
                }
                if(new File(filePath).exists()){
                    new File(filePath).delete();
                }
                File file = new File(filePath);
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bos.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
    }



    public static byte[] switch_c3_after_c2(byte[] src){
        byte[] data = new byte[65];
        byte[] data2=new byte[src.length-97];
        byte[] data3 = new byte[32];
        System.arraycopy(src, 0, data, 0, 65);// 第一个字节04
        System.arraycopy(src, 65, data3, 0, 32);// C3
        System.arraycopy(src, 97, data2, 0, src.length-97);// C2
        byte[] dstSrc = new byte[src.length];
        // 重新排列
        System.arraycopy(data, 0, dstSrc, 0, 65);// C1
        System.arraycopy(data2, 0, dstSrc, 65, data2.length);// C2
        System.arraycopy(data3, 0, dstSrc, src.length-32, 32);// C3

        return dstSrc;
    }
    /**
     * c3在c2前方
     */
    public static byte[] switch_c3_before_c2(byte[] src) {
        byte[] data = new byte[65];
        byte[] data2 = new byte[src.length-97];
        byte[] data3 = new byte[32];

        System.arraycopy(src, 0, data, 0, 65);// 第一个字节04
        System.arraycopy(src, 65, data2, 0, src.length - 97);// C2
        System.arraycopy(src, src.length - 32, data3, 0, 32);// C3

        byte[] dstSrc = new byte[src.length];
        System.arraycopy(data, 0, dstSrc, 0, 65);// 第一个字节04
        System.arraycopy(data3, 0, dstSrc, 65, 32);// C3
        System.arraycopy(data2, 0, dstSrc, 97,  data2.length);// C2

        return dstSrc;
    }


    /** 普通签名 简化版*/
    public void sign(String src, String dest, String sealFilePath, String keyIndex, String keywords,String fontFilePath,
                     MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {

        byte[] encode = imp.WTXT_ReadCert(0, 1);
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certificateFactory
                .generateCertificate(new ByteArrayInputStream(encode));
        Path path = Paths.get("/storage/emulated/0/1.seal");
        byte[] byteArray = Files.readAllBytes(path);
        SESeal eseal= SESeal.getInstance(byteArray);
        PdfReader reader = new PdfReader(src);
        // 创建签章工具PdfStamper ，最后一个boolean参数
        // false的话，pdf文件只允许被签名一次，多次签名，最后一次有效
        // true的话，pdf可以被追加签名，验签工具可以识别出每次签名之后文档是否被修改
        ByteArrayOutputStream fout = new ByteArrayOutputStream();
        PdfStamper stamper = PdfStamper.createSignature(reader, fout, '\0', null, true);
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        // 设置签名的位置，页码，签名域名称，多次追加签名的时候，签名预名称不能一样
        // 签名的位置，是图章相对于pdf页面的位置坐标，原点为pdf页面左下角
        // 四个参数的分别是，图章左下角x，图章左下角y，图章右上角x，图章右上角y
        appearance.setReason(reason);
        appearance.setLocation(location);
        appearance.setVisibleSignature(new Rectangle(200, 200, 300, 300), 1, appearance.getNewSigName());
        //认为是一个电子章，不是单字符串的签名对象
        appearance.setSignatureGraphic(Image.getInstance(eseal.geteSealInfo().getPicture().getData().getOctets()));//上传印模
        appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);//印模模式
        //用外部容器预留签名空间
        MakeSignature.signExternalContainer(appearance, new GMExternalSignatureContainer(), new Integer(80002));

        WTXTHandle handle = new WTXTHandle();
        WTXTEccPublicKeyBlob publicKey = new WTXTEccPublicKeyBlob();

        int index = Integer.parseInt(keyIndex);
        imp.WTXT_ExportSM2CoPublicKey(index, 1, publicKey);
        byte[] id = Util.hexStringToBytes("31323334353637383132333435363738");
        imp.WTXT_HashInit(0, publicKey, id, handle);

        byte[] out2 = imp.WTXT_Hash(handle, toByteArray(appearance.getRangeStream()));
        imp.WTXT_CloseHandle(handle);

        TBS_Sign tbs_sign = util.getPdfHash(path, out2);
        SESV4ContainerV2 eSealV4ContainerV2 = new SESV4ContainerV2(SESeal.getInstance(Files.readAllBytes(path)), x509Certificate);

        WTXTEccSignatureBlob eccSignatureBlob = new WTXTEccSignatureBlob();
        byte[] out3 = sm2CoSignPdf(index, tbs_sign.getEncoded(), eccSignatureBlob);

        byte[] cont = eSealV4ContainerV2.sign(tbs_sign, out3);

        //signDeferred接收已签名的内容
        byte[] signedBytes = util.signDeferred(fout.toByteArray(), cont, appearance.getFieldName());
        FileUtils.writeByteArrayToFile(new File("/storage/emulated/0/2.pdf"), signedBytes);
    }

    /** 自动印章 关键字版本*/
    public void signByKeyWord(String src, String dest, String sealFilePath, String keyIndex, String keywords,String fontFilePath, String coSignedPdfPath,
                     MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {

        byte[] encode = imp.WTXT_ReadCert(0, 1);
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certificateFactory
                .generateCertificate(new ByteArrayInputStream(encode));
        Path path = Paths.get(sealFilePath);
        byte[] byteArray = Files.readAllBytes(path);
        SESeal eseal= SESeal.getInstance(byteArray);
        PdfReader pdfReader = new PdfReader(src);


        int totalPage = pdfReader.getNumberOfPages();
        List<RectangleCentre> rectangleCentres = new LinkedList<>();
        /* 如果可以找到传入的关键字 那么保存该文字的中心坐标
        *  多个关键字列表 用来存放多个关键字的坐标
        *  由于底层是按照页码解析 那么这里记录关键字的时候应当指定其在原文档中的页码
        * */
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;

        Bitmap bitmap = BitmapFactory.decodeByteArray(eseal.geteSealInfo().getPicture().getData().getOctets(), 0, eseal.geteSealInfo().getPicture().getData().getOctets().length, opts);

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();


        for(int page = 1; page <= totalPage; page++){
            /*新建一个带有页码信息的基准创建对象*/
            RectangleCentre rectangleCentreBase = new RectangleCentre();
            rectangleCentreBase.setPage(page);

            new PdfReaderContentParser(pdfReader).processContent(page, new RenderListener() {
                StringBuilder buffer = new StringBuilder("");
                int matchLength = 0;
                final int maxLength = keywords.length();

                @Override
                public void renderText(TextRenderInfo arg0) {
                    for (int startPointer = 1; startPointer <= arg0.getText().length(); ) {
                        arg0.getText();
                        int[] info = getTextContainWordInfo(keywords, arg0.getText(),
                                startPointer, matchLength+1);
                        if (info != null){
                            // 本文字块之前已匹配的长度
                            int previousMatchLength = matchLength;
                            matchLength += info[1];
                            if (matchLength >= keywords.length()) {
                                matchLength = 0;
                                RectangleCentre rectangleCentre = rectangleCentreBase.copy();


                                Rectangle2D.Float r = arg0.getBaseline().getBoundingRectange();
                                Rectangle2D.Float r0 = arg0.getAscentLine().getBoundingRectange();
                                System.out.println(r0.width);

                                float centerX = 0;

                                float centerY = 0;

                                /* 关键字从上一个文字块续接过来，需要减去续接部分的宽度 */
                                if (previousMatchLength > 0 ){
                                    System.out.println(r.x);
                                    System.out.println(r0.width);
                                    System.out.println(arg0.getText().length());
                                    System.out.println(r0.width / arg0.getText().length() * keywords.length()/2  );
                                    System.out.println(r0.width / arg0.getText().length() * (info[0]-1));
                                    System.out.println(r0.width / arg0.getText().length() * previousMatchLength  );

                                    centerX =  r.x + (r0.width * 1.0f  / arg0.getText().length() )
                                            * keywords.length() / 2
                                            + r0.width / arg0.getText().length() * (info[0]-1)
                                            - (r0.width / arg0.getText().length()) * previousMatchLength ;

                                    centerY =  r.y + (r0.y - r.y)/2;
                                }else {
                                    /* 不需要检查续接部分 */
                                    centerX =  r.x + (r0.width * 1.0f  / arg0.getText().length()  )
                                                    * keywords.length() / 2
                                            + r0.width / arg0.getText().length() * (info[0]-1);
                                    // Specify vertical position
                                    centerY =  r.y + (r0.y - r.y)/2;
                                }

                                rectangleCentre.setCentreX(centerX);
                                rectangleCentre.setCentreY(centerY);

                                rectangleCentres.add(rectangleCentre);

                                /* 找到, 继续检查有没有多个匹配，比如发现两个或两个以上的 关键字 */
                            }
                            startPointer = info[0]+info[1];
                        } else {
                            if (matchLength == 0) {
                                break;
                            } else {
                                matchLength = 0;
                                continue;
                            }
                        }
                    }
                }

                @Override
                public void endTextBlock() {
                }

                @Override
                public void beginTextBlock() {
                }

                @Override
                public void renderImage(ImageRenderInfo arg0) {
                }

            });
        }

        /* 检查是否找到了关键字, 没有则不做任何事情 推出，有则执行加签操作。*/


        ByteArrayOutputStream sealedPdf = new ByteArrayOutputStream();
        boolean isEmpty = rectangleCentres.isEmpty();

        if (isEmpty) return;
        /* 有至少一个关键字 则执行找到的关键字个数次数的签章
         * 第一次之后每次都读取目标文件，然后在pdf上进行加盖关键字的操作。
         * */
        for (int index = 0; index < rectangleCentres.size(); index++){
            RectangleCentre rectangleCentre = rectangleCentres.get(index);
            if (index > 0) {
                pdfReader = new PdfReader(dest);
            }


            ByteArrayOutputStream fout = new ByteArrayOutputStream();
            PdfStamper stamper = PdfStamper.createSignature(pdfReader, fout, '\0', null, true);
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();

            // 设置签名要点


            appearance.setReason(reason);
            appearance.setLocation(location);

            // 设置签名图

            appearance.setSignatureGraphic(Image.getInstance(eseal.geteSealInfo().getPicture().getData().getOctets()));//上传印模
            appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
            appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);//印模模式


            /* 设置签名的位置，页码，签名域名称，多次追加签名的时候，签名预名称不能一样
             * 签名的位置，是图章相对于pdf页面的位置坐标，原点为pdf页面左下角
             **/
            appearance.setVisibleSignature(rectangleCentre.getRectangle(Image.getInstance(eseal.geteSealInfo().getPicture().getData().getOctets()),
                            width, height),
                    rectangleCentre.getPage(),
                    appearance.getNewSigName());

            /* 用外部容器预留签名空间 */
            MakeSignature.signExternalContainer(appearance, new GMExternalSignatureContainer(), new Integer(80002));

            WTXTHandle h = new WTXTHandle();
            imp.WTXT_HashInit(0, null, new byte[0], h);

            byte[] out2 = imp.WTXT_Hash(h, toByteArray(appearance.getRangeStream()));
            imp.WTXT_CloseHandle(h);

            TBS_Sign tbs_sign = util.getPdfHash(path, out2);

            SESV4ContainerV2 eSealV4ContainerV2 = new SESV4ContainerV2(SESeal.getInstance(Files.readAllBytes(path)), x509Certificate);


            WTXTEccSignatureBlob eccSignatureBlob = new WTXTEccSignatureBlob();
            byte[] out3 = sm2CoSignPdf(Integer.parseInt(keyIndex), tbs_sign.getEncoded(), eccSignatureBlob);



            byte[] cont = eSealV4ContainerV2.sign(tbs_sign, out3);

            //signDeferred接收已签名的内容
            byte[] signedBytes = util.signDeferred(fout.toByteArray(), cont, appearance.getFieldName());
            FileUtils.writeByteArrayToFile(new File(dest), signedBytes);
        }
    }

}
