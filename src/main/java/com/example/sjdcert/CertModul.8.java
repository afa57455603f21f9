package com.example.sjdcert;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import com.example.sjdcert.ofdrw.gm.ses.v4.SES_Signature;
import com.example.sjdcert.ofdrw.gm.ses.v4.SESeal;
import com.example.sjdcert.ofdrw.gm.ses.v4.TBS_Sign;
import com.example.sjdcert.ofdrw.sign.signContainer.GMExternalSignatureContainer;
import com.example.sjdcert.ofdrw.sign.signContainer.SESV4ContainerV2;
import com.belrelor.xtkey.wrapper.Util;
import com.belrelor.xtkey.wrapper.WTXTEccPublicKeyBlob;
import com.belrelor.xtkey.wrapper.WTXTEccSignatureBlob;
import com.belrelor.xtkey.wrapper.WTXTException;
import com.belrelor.xtkey.wrapper.WTXTHandle;
import com.belrelor.xtkey.wrapper.WTXTImplementation;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import com.itextpdf.text.pdf.security.MakeSignature;
import io.dcloud.feature.uniapp.common.UniModule;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.util.encoders.Hex;

public class CertModul extends UniModule {
    private WTXTImplementation imp;

    public void signByPage(String pdf, String destPdf, String seal, Float point1,Float point2,int minpage, int maxpage, String algType, String keystoreType, String sealID, String refUserID, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        byte[] wtcerta =imp.WTXT_ReadCert(0, 1);
        CertificateFactory tf = CertificateFactory.getInstance("X.509");
        X509Certificate certificate = (X509Certificate) tf.generateCertificate(new ByteArrayInputStream(wtcerta));
        Path path = Paths.get(seal);
        byte[] rawData = Files.readAllBytes(path);
        SESeal ses= SESeal.getInstance(rawData);
        PdfReader reader = new PdfReader(pdf);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitMap = BitmapFactory.decodeByteArray(ses.geteSealInfo().getPicture().getData().getOctets(), 0, ses.geteSealInfo().getPicture().getData().getOctets().length,options);
        int height = bitMap.getHeight(); //获取图片高
        int width = bitMap.getWidth();   //获取图片宽

        ByteArrayOutputStream tempPdf = new ByteArrayOutputStream();
        PdfStamper stamper;
        for(int page=minpage;page<=maxpage;page++) {
            if(page>minpage){
                reader = new PdfReader(destPdf);
                tempPdf = new ByteArrayOutputStream();
            }

            Rectangle rectangle = reader.getPageSize(page);
            float docHeight = rectangle.getHeight();
            float docWidth = rectangle.getWidth();
            stamper = PdfStamper.createSignature(reader, tempPdf, '\0', null, true);
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
            // Set the visible signature's reason and location.
            appearance.setReason(reason);
            appearance.setLocation(location);
            Image image = Image.getInstance(ses.geteSealInfo().getPicture().getData().getOctets());
            appearance.setSignatureGraphic(image);
            appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
            appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);


            float llx = point1 * docWidth-width/2;
            float lly = point2 * docHeight-height/2;
            float urx = point1 * docWidth + width/2;
            float ury = point2 * docHeight + height/2;
            Rectangle signPosition = new Rectangle(llx, lly, urx, ury);
            appearance.setVisibleSignature(signPosition, page, appearance.getNewSigName());

            ExternalSignatureContainer external = new GMExternalSignatureContainer();
            MakeSignature.signExternalContainer(appearance, external, new Integer(80002));
            WTXTHandle phandle = new WTXTHandle();
            imp.WTXT_HashInit(0,null,new byte[0],phandle);
            byte[] digest3 =imp.WTXT_Hash(phandle, toByteArray(appearance.getRangeStream()));
            // 计算hash

            imp.WTXT_CloseHandle(phandle);
            WTXTEccSignatureBlob signatureBlob=new WTXTEccSignatureBlob();
            TBS_Sign toSign = util.getPdfHash(path,digest3);
//封装为TBS_Sign类型
            byte[] cms=new SESV4ContainerV2(SESeal.getInstance(Files.readAllBytes(path)),certificate).sign(toSign,
                    sm2CoSignPdf(Integer.parseInt(algType),toSign.getEncoded(), signatureBlob));
//SM2签名并封装签章
            byte signatureBytes[] =util.signDeferred(tempPdf.toByteArray(),cms,appearance.getFieldName());
            FileUtils.writeByteArrayToFile(new File(destPdf),signatureBytes);

        }

    }

    //一次上下文盖骑缝章
    public void signByPageForOneContext(String pdf, String destPdf, String seal, Float point1,Float point2,int minpage, int maxpage, String algType, String keystoreType, String sealID, String refUserID, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        byte[] wtcerta =imp.WTXT_ReadCert(0, 1);
        CertificateFactory tf = CertificateFactory.getInstance("X.509");
        X509Certificate certificate = (X509Certificate) tf.generateCertificate(new ByteArrayInputStream(wtcerta));
        Path path = Paths.get(seal);
        byte[] rawData = Files.readAllBytes(path);
        SESeal ses= SESeal.getInstance(rawData);

        PdfReader reader = new PdfReader(pdf);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitMap = BitmapFactory.decodeByteArray(ses.geteSealInfo().getPicture().getData().getOctets(), 0, ses.geteSealInfo().getPicture().getData().getOctets().length,options);
        int height = bitMap.getHeight(); //获取图片高
        int width = bitMap.getWidth();   //获取图片宽
        Image image = Image.getInstance(ses.geteSealInfo().getPicture().getData().getOctets());


        List <Integer>pagelist=new ArrayList<>();
        for(int i=minpage;i<=maxpage;i++){
            pagelist.add(i);
        }
        int[] pages=new int[pagelist.size()];
        for(int i=0;i<pagelist.size();i++){
            pages[i] = pagelist.get(i);
        }
        //一次批量盖骑缝章


        Map<String,String> result=sealBatchStamp(pdf,point1,point2,pages,image,"SM2",width,height);
        TBS_Sign toSign = util.getPdfHash(path,Base64.decode(result.get("digest"),Base64.DEFAULT));
//封装为TBS_Sign类型
        WTXTEccSignatureBlob signatureBlob=new WTXTEccSignatureBlob();
        byte[] cms=new SESV4ContainerV2(SESeal.getInstance(Files.readAllBytes(path)),certificate).sign(toSign,
                sm2CoSignPdf(Integer.parseInt(algType),toSign.getEncoded(), signatureBlob));
        byte signatureBytes[] =util.signDeferred(Base64.decode(result.get("pdfbyte"),Base64.DEFAULT),cms,result.get("fieldname"));
        FileUtils.writeByteArrayToFile(new File(destPdf),signatureBytes);


    }


    public void signByPdf(String pdf, String destPdf, String seal, Float point1,Float point2,int minpage, int maxpage, String algType, String keystoreType, String sealID, String refUserID, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        List<String> files2= new ArrayList<>();
        files2.add("/storage/emulated/0/f1.pdf");
        files2.add("/storage/emulated/0/f2.pdf");

        PdfReader pdf2Reader = new PdfReader(pdf);
        PdfStamper pdf2Stamper;

        PdfReader reader;
        int pos=0;
        for(String fromPdf:files2) {

            if(pos>0){
                pdf2Reader = new PdfReader(destPdf);
            }
            //构建pdf读取

            reader = new PdfReader(fromPdf);
            AcroFields fields1 = reader.getAcroFields();
            List <String>sigNames=fields1.getSignatureNames();
            for(String Signature:sigNames){
                String[] blanks = fields1.getAppearanceStates(Signature);
                List<AcroFields.FieldPosition> positionList = fields1.getFieldPositions(Signature);
                PdfDictionary signatureDictionary = fields1.getSignatureDictionary(Signature);
                PdfString dataToBeVerified = signatureDictionary.getAsString(PdfName.CONTENTS);
                PdfArray pa = signatureDictionary.getAsArray(PdfName.BYTERANGE);

                String signatureArray = Base64.encodeToString(dataToBeVerified.getBytes(), Base64.DEFAULT);
                SES_Signature ses4=SES_Signature.getInstance(new ASN1InputStream(dataToBeVerified.getBytes()).readObject());

                ByteArrayOutputStream tempPdf = new ByteArrayOutputStream();
                pdf2Stamper = PdfStamper.createSignature(pdf2Reader, tempPdf, '\0', null, true);
                PdfSignatureAppearance appearance = pdf2Stamper.getSignatureAppearance();
                // Set the visible signature's reason and location.
                appearance.setReason(reason);
                appearance.setLocation(location);
                Image image = Image.getInstance(ses4.getToSign().getEseal().geteSealInfo().getPicture().getData().getOctets());
                appearance.setSignatureGraphic(image);
                appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
                appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);


                float llx = fields1.getFieldPositions(Signature).get(0).position.getLeft();
                float lly = fields1.getFieldPositions(Signature).get(0).position.getBottom();
                float urx = fields1.getFieldPositions(Signature).get(0).position.getRight();
                float ury = fields1.getFieldPositions(Signature).get(0).position.getTop();
                Rectangle signPosition = new Rectangle(llx, lly, urx, ury);
                appearance.setVisibleSignature(signPosition, fields1.getFieldPositions(Signature).get(0).page, appearance.getNewSigName());
                ExternalSignatureContainer external = new GMExternalSignatureContainer();
                MakeSignature.signExternalContainer(appearance, external, new Integer(80002));
                byte signatureBytes[] =util.signDeferred(tempPdf.toByteArray(),dataToBeVerified.getBytes(),appearance.getFieldName());
                pos++;
                FileUtils.writeByteArrayToFile(new File(destPdf),signatureBytes);
            }

        }



    }


    public void verify (String pdf) throws IOException, WTXTException, CertificateException, NoSuchAlgorithmException, InvalidKeyException, SignatureException, ParseException, CRLException {
        CertificateFactory tf = CertificateFactory.getInstance("X.509");
        byte[] rawDataca = Files.readAllBytes(Paths.get(pdf));//验签的签名文件
        PdfReader reader2= new PdfReader(rawDataca);
        AcroFields fields2 = reader2.getAcroFields();
        List <String>sigNames1=fields2.getSignatureNames();
        for(String Signature:sigNames1) {
            ByteArrayOutputStream originalDataBytes =new ByteArrayOutputStream();

            PdfDictionary signatureDictionary = fields2.getSignatureDictionary(Signature);
            PdfString dataToBeVerified = signatureDictionary.getAsString(PdfName.CONTENTS);
            byte[] signatureArray=dataToBeVerified.getBytes();
            String signEncoded = Base64.encodeToString(signatureArray, Base64.DEFAULT);


            SES_Signature ses3=SES_Signature.getInstance(new ASN1InputStream(signatureArray).readObject());
            X509Certificate cert = (X509Certificate) tf.generateCertificate(new ByteArrayInputStream(ses3.getCert().getOctets()));

            TBS_Sign toSign =ses3.getToSign();
            byte[] signValue=ses3.getSignature().getBytes();
            WTXTEccPublicKeyBlob publicKey = new WTXTEccPublicKeyBlob();

            publicKey = getPublicKey1(((DERBitString)ASN1Sequence.getInstance(cert.getPublicKey().getEncoded()).getObjectAt(1)).getBytes());
            WTXTHandle pubHandle = new WTXTHandle();
            byte[] id= Util.hexStringToBytes("31323334353637383132333435363738");
            imp.WTXT_HashInit(0,publicKey,id,pubHandle);
            byte[] digest =imp.WTXT_Hash(pubHandle, toSign.getEncoded("DER"));
            imp.WTXT_CloseHandle(pubHandle);
            WTXTEccSignatureBlob eccSigBlob = new WTXTEccSignatureBlob();

            try {
                imp.WTXT_Asn1SignatureDecode(signValue, eccSigBlob);
            } catch (WTXTException e) {
                System.out.println(e.getErrorCode());
            }

            try {
                imp.WTXT_SM2Verify(publicKey, digest, eccSigBlob);
                System.out.println("签章验证结果：正确");
            } catch (WTXTException e) {
                System.out.println("签章验证结果：失败"+e.getErrorCode());
                e.printStackTrace();

            }
            ASN1BitString digestValue = ses3.getToSign().getDataHash();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            System.out.println("厂商："+ses3.getToSign().getEseal().geteSealInfo().getHeader().getVid());
            String signAlg = ses3.getToSign().getEseal().getSignAlgID().getId();
            System.out.println("印章编码："+ses3.getToSign().getEseal().geteSealInfo().getEsID().getString());
// 获取签名时间
            System.out.println("签名时间："+simpleDateFormat.format(ses3.getToSign().getTimeInfo().getDate()));
// 获取签名人信息
            System.out.println("签章人："+cert.getSubjectDN());
            for (ASN1OctetString cert1 : ses3.getToSign().getEseal().geteSealInfo().getProperty().getCertList().getCerts()) {
                X509Certificate cert_yinzhang = (X509Certificate) tf.generateCertificate(new ByteArrayInputStream(cert1.getOctets()));
                Boolean result3=Arrays.equals(cert1.getOctets(), ses3.getCert().getOctets());
                if (result3) {
                    System.out.println("印章里面的证书和签章证书一致");
                } else {
                    System.out.println("印章里面的证书和签章证书不一致");
                }

            }
// 获取签名信息的归属的印章信息
            SESeal eSeal = ses3.getToSign().getEseal();
// 获取印章制作者证书
            X509Certificate xs = (X509Certificate) tf.generateCertificate(new ByteArrayInputStream(eSeal.getCert().getOctets()));
            System.out.println("制章人："+xs.getSubjectDN());
            WTXTEccPublicKeyBlob publicKey1 = new WTXTEccPublicKeyBlob();

            publicKey1 = getPublicKey1(((DERBitString)ASN1Sequence.getInstance(xs.getPublicKey().getEncoded()).getObjectAt(1)).getBytes());
            byte[] signValue1=eSeal.getSignedValue().getBytes();
            WTXTHandle pubHandle1 = new WTXTHandle();
            byte[] id1= Util.hexStringToBytes("31323334353637383132333435363738");
            imp.WTXT_HashInit(0,publicKey1,id1,pubHandle1);
            byte[] digest1 =imp.WTXT_Hash(pubHandle1, eSeal.geteSealInfo().getEncoded("DER"));
            imp.WTXT_CloseHandle(pubHandle1);
            WTXTEccSignatureBlob eccSigBlob1 = new WTXTEccSignatureBlob();
            try {
                imp.WTXT_Asn1SignatureDecode(signValue1, eccSigBlob1);
            } catch (WTXTException e) {
                System.out.println(e.getErrorCode());
            }

            try {
                imp.WTXT_SM2Verify(publicKey1, digest1, eccSigBlob1);
                System.out.println("电子印章里面的制章者证书与签名值验签：正确");
            } catch (WTXTException e) {
                System.out.println("电子印章里面的制章者证书与签名值验签：失败"+e.getErrorCode());
                e.printStackTrace();

            }

            if (eSeal.geteSealInfo().getProperty().getValidEnd().getDate().getTime() - new Date().getTime() > 0) {
                System.out.println("在有效期内");
            } else {
                System.out.println("印章有效期已过");
            }
            if(!cert.getKeyUsage()[0]){
                System.out.println("密钥用途错误");
                System.out.println("密钥用途错误");
            }
// 判断签名时间是否在数字证书的有效期内
            Date notBefore = cert.getNotBefore();
            Date notAfter = cert.getNotAfter();
            int i = notAfter.compareTo(ses3.getToSign().getTimeInfo().getDate());
            int j = notBefore.compareTo(ses3.getToSign().getTimeInfo().getDate());

            if(i >= 0 && j < 0){
            }else{
                System.out.println("不在有效期内");
            }
            PdfArray pa = signatureDictionary.getAsArray(PdfName.BYTERANGE);
            RandomAccessFileOrArray rf =reader2.getSafeFile();
            byte[] buf = new byte[8192];

            for (int i5 = 0; i5 < pa.size(); i5 += 2) {
                int off = pa.getAsNumber(i5).intValue();
                int length = pa.getAsNumber(i5 + 1).intValue();
                rf.seek(off);
                while (length > 0) {
                    int r = rf.read(buf, 0, Math.min(length, buf.length));
                    if (r <= 0) {
                        break;
                    }
                    length -= r;

                    originalDataBytes.write(buf,0,r);
                }
            }


            byte[] originalData =originalDataBytes.toByteArray();
            WTXTHandle pdfHandle = new WTXTHandle();
            imp.WTXT_HashInit(0,null,new byte[0], pdfHandle);
            byte[] wtxtDigest =imp.WTXT_Hash(pdfHandle, originalData);
            imp.WTXT_CloseHandle(pdfHandle);
            Boolean result=Arrays.equals(wtxtDigest,digestValue.getOctets());
            if(result) {

                System.out.println("原文摘要："+Hex.toHexString(wtxtDigest));
                System.out.println("签名摘要："+Hex.toHexString(ses3.getToSign().getDataHash().getOctets()));
                System.out.println("原文摘要与签名里的摘要比对结果一致");
            }else{

                System.out.println("原文摘要："+Hex.toHexString(wtxtDigest));
                System.out.println("签名摘要："+Hex.toHexString(ses3.getToSign().getDataHash().getOctets()));
                System.out.println("原文摘要与签名里的摘要比对结果不一致");
            }
            ByteArrayOutputStream propertyBytes =new ByteArrayOutputStream();
            String propertyInfo = ses3.getToSign().getPropertyInfo().getString();
            reader2.getSafeFile();
            byte[] buf1 = new byte[8192];
            int length1=Integer.parseInt(propertyInfo);
            rf.seek(0);
            while (length1 > 0) {
                int r1 = rf.read(buf1, 0, Math.min(length1, buf1.length));
                if (r1 <= 0) {
                    break;
                }

                length1 -= r1;
                propertyBytes.write(buf1, 0, r1);
            }
            byte[] propertyBytes1 = propertyBytes.toByteArray();
            WTXTHandle pdfHandle1 = new WTXTHandle();
            imp.WTXT_HashInit(0,null,new byte[0] , pdfHandle1);
            byte[] wtxtDigest1 =imp.WTXT_Hash(pdfHandle1, propertyBytes1);
            imp.WTXT_CloseHandle(pdfHandle1);
            Boolean result1=Arrays.equals(wtxtDigest1,digestValue.getOctets());

            if(result1) {
                System.out.println("原文摘要："+Hex.toHexString(wtxtDigest1));
                System.out.println("签名摘要："+Hex.toHexString(ses3.getToSign().getDataHash().getOctets()));
                System.out.println("原文摘要与签名里的摘要比对结果一致");
            }else{
                System.out.println("原文摘要："+Hex.toHexString(wtxtDigest1));
                System.out.println("签名摘要："+Hex.toHexString(ses3.getToSign().getDataHash().getOctets()));
                System.out.println("原文摘要与签名里的摘要比对结果不一致");
            }
            if (ses3.getTimeStamp()!=null){
                System.out.println("有时间戳");
            }
            System.out.println();
            System.out.println();
        }




    }

}
