package com.example.sjdcert;
import android.util.Base64;
import com.example.sjdcert.ofdrw.sign.signContainer.PdfIndirectReference1;
import com.example.sjdcert.ofdrw.sign.signContainer.RectangleCentre;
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
import io.dcloud.feature.uniapp.common.UniModule;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 证书签章功能模块
 */
public class CertModul extends UniModule {
    /**
     * Must be set before either sealing method runs, since both hash through it.
     */
    private WTXTImplementation imp;

    /**
     * 一次签章签多个位置
     * 
     * @param src     待签文件
     * @param s       签章中心高度占页高度比例
     * @param pages   台签页数组
     * @param images  台签图片数组
     * @param keytype 密钥类型
     * @param width   签章域宽（未使用）
     * @param height  签章域高
     * @return 摘要、签章后的 PDF 及签名域名
     * @throws IOException
     * @throws DocumentException
     * @throws GeneralSecurityException
     * @throws WTXTException
     */
    public Map<String, String> sealBatchStampWithImg(String src, float s, int[] pages, Image[] images, String keytype,
            float width, float height)
            throws IOException, DocumentException, GeneralSecurityException, WTXTException {
        // pages and images are read by the same index and the last entry of each goes to the
        // visible signature; an empty array fails on index -1.
        int signaturepagenum = pages.length;

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        PdfReader reader = new PdfReader(src);// 原文件
        // Append mode writes an incremental update, so earlier revisions and signatures stay
        // intact; '\0' keeps the source PDF version.
        PdfStamper stp = PdfStamper.createSignature(reader, bo, '\0', null, true);// 目标文件
        PdfWriter pw = stp.getWriter();
        List<PdfFormField> siglist = new ArrayList<PdfFormField>();
        // 除最后一个外，每个位置各建一个签名域，最后一个由签名外观生成
        for (int i = 0; i < signaturepagenum - 1; i++) {
            images[i].setAbsolutePosition(0, 0);
            // 创建签名域
            Rectangle rect;
            Rectangle psize = reader.getPageSize(pages[i]);
            float pheight = psize.getHeight();
            float fwidth = psize.getWidth();
            System.out.println(fwidth - images[i].getWidth());
            System.out.println(images[i].getWidth());
            float baseheight = (pheight) * s;
            // Each box sits flush against the right page edge and is centred vertically at s of
            // the page height. Example: a 595 x 842 page, s = 0.5, image width 100, height 80
            // gives centre 421 and a box from (495, 381) to (595, 461).
            rect = new Rectangle(fwidth - images[i].getWidth(), baseheight - height / 2,
                    fwidth, baseheight + (height / 2));
            PdfFormField signature = PdfFormField.createSignature(pw);
            // 设置签名域名称
            signature.setFieldName(UUID.randomUUID().toString());
            // 设置标注
            signature.setWidget(rect, PdfAnnotation.HIGHLIGHT_OUTLINE);
            // Print keeps the stamp on paper; Locked stops viewers from moving or resizing the
            // widget.
            signature.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_LOCKED);
            PdfAppearance pa = PdfAppearance.createAppearance(stp.getWriter(), images[i].getWidth(), height);
            pa.setColorStroke(new BaseColor(255, 255, 255));
            pa.setColorFill(new BaseColor(255, 255, 255));
            pa.addImage(Image.getInstance(images[i]));
            signature.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, pa);
            signature.setPage(pages[i]);
            siglist.add(signature);
        }
        // 构建签名域
        images[images.length - 1].setAbsolutePosition(0, 0);
        PdfSignatureAppearance sap = stp.getSignatureAppearance();
        sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
        sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        sap.setReason("测试");
        sap.setLocation("127.0.0.1");
        Rectangle psize = reader.getPageSize(pages[signaturepagenum - 1]);
        float pheight = psize.getHeight();
        float fwidth = psize.getWidth();
        String filed = UUID.randomUUID().toString().replaceAll("-", "");
        float baseheight = (pheight) * s;
        sap.setVisibleSignature(new Rectangle(fwidth - images[images.length - 1].getWidth(),
                baseheight - height / 2, fwidth, baseheight + (height / 2)), pages[signaturepagenum - 1], filed);
        sap.setSignatureGraphic(Image.getInstance(images[images.length - 1]));
        ExternalBlankSignatureContainer external;
        // Any keytype other than RSA or SM2 falls back to the RSA filter pair; a null keytype
        // throws here.
        if (keytype.equals("RSA")) {
            external = new ExternalBlankSignatureContainer(new PdfName("Adobe.PPKLite"),
                    new PdfName("adbe.pkcs7.detached"));
        } else if (keytype.equals("SM2")) {
            external = new ExternalBlankSignatureContainer(new PdfName("GM.PKILite"), new PdfName("GM.sm2seal"));
        } else {
            external = new ExternalBlankSignatureContainer(new PdfName("Adobe.PPKLite"),
                    new PdfName("adbe.pkcs7.detached"));
        }
        PdfSignature dic = new PdfSignature(null, null);
        dic.setReason(sap.getReason());
        dic.setLocation(sap.getLocation());
        dic.setSignatureCreator(sap.getSignatureCreator());
        dic.setContact(sap.getContact());
        dic.setDate(new PdfDate(sap.getSignDate()));
        external.modifySigningDictionary(dic);
        sap.setCryptoDictionary(dic);
        HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
        // Reserve 160000 hex characters plus the two angle brackets for Contents, which is exactly
        // the 80000 bytes padded below, since each byte is written as two hex digits; change both
        // values together.
        exc.put(PdfName.CONTENTS, new Integer(160000 + 2));
        // 设置域链接
        PdfIndirectReference indirectReference = pw.getPdfIndirectReference();
        // V must name the signature dictionary that preClose writes, but that object does not
        // exist yet, so its number is computed as the next reference plus the number of positions.
        // Creating more objects before preClose moves the real number and breaks the link.
        PdfIndirectReference1 m = new PdfIndirectReference1(indirectReference.type(),
                indirectReference.getNumber() + pages.length, indirectReference.getGeneration());
        for (int i = 0; i < signaturepagenum - 1; i++) {
            PdfFormField signature = siglist.get(i);
            signature.put(PdfName.V, m);
            stp.addAnnotation(signature, pages[i]);
        }
        // 构建签名域
        sap.preClose(exc);
        int contentEstimated = 80000;
        // The blank container yields an empty signature, so Contents becomes a zero-filled
        // placeholder; the caller gets the digest and field name to fill it later.
        byte[] sign = external.sign(sap.getRangeStream());
        // A container larger than the reserved 80000 bytes cannot be written into the placeholder,
        // so it fails here.
        if (contentEstimated < sign.length)
            throw new IOException("Not enough space");
        byte[] outc = new byte[contentEstimated];
        System.arraycopy(sign, 0, outc, 0, sign.length);
        PdfDictionary dic2 = new PdfDictionary();
        dic2.put(PdfName.CONTENTS, new PdfString(outc).setHexWriting(true));
        sap.close(dic2);
        // 签章结束
        WTXTHandle hashHandle = new WTXTHandle();
        // hash
        imp.WTXT_HashInit(0, null, new byte[0], hashHandle);
        // The digest covers the signed byte ranges, meaning the whole output except the Contents
        // placeholder.
        byte[] byteHash = imp.WTXT_Hash(hashHandle, toByteArray(sap.getRangeStream()));
        imp.WTXT_CloseHandle(hashHandle);
        String digest = Base64.encodeToString(byteHash, Base64.DEFAULT);
        Map<String, String> map = new HashMap<>();
        map.put("digest", digest);
        map.put("pdfbyte", Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT));
        map.put("fieldname", sap.getFieldName());
        return map;
    }

    /**
     * 关键字签名
     * 
     * @param src      PDF 本地文件路径
     * @param rects    所有要签章的对象
     * @param image    章
     * @param alg      签名算法
     * @param signW    签章宽
     * @param signH    签章高
     * @return 摘要、签章后的 PDF 及签名域名
     * @throws IOException
     * @throws DocumentException
     * @throws GeneralSecurityException
     * @throws WTXTException
     */
    public Map<String, String> sealBatchStampWithKeyWords(String src, List<RectangleCentre> rects, Image image, String alg, float signW, float signH)
            throws IOException, DocumentException, GeneralSecurityException, WTXTException {
        //--- 准备要签章的文件
        int signaturepagenum = rects.size();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        PdfReader reader = new PdfReader(src);// 原文件
        PdfStamper stp = PdfStamper.createSignature(reader, bo, '\0', null, true);// 目标文件
        PdfWriter pw = stp.getWriter();
        // One image serves every position, so its position is reset once here rather than per
        // position.
        image.setAbsolutePosition(0, 0);
        System.out.println(signW);
        System.out.println(signH);
        List<PdfFormField> siglist = new ArrayList<>();
        // 除最后一个外，每个位置各建一个签名域，最后一个由签名外观生成
        for (int i = 0; i < signaturepagenum - 1; i++) {
            RectangleCentre rectangleCentre = rects.get(i);
            // 创建签名域
            Rectangle rect;
            Rectangle psize = reader.getPageSize(rectangleCentre.getPage());
            float pheight = psize.getHeight();
            float fwidth = psize.getWidth();
            // signW and signH are truncated to whole points for the box, e.g. 120.7 becomes 120,
            // while the appearance below keeps the float size.
            rect = rectangleCentre.getRectangle(image, (int) signW, (int) signH);
            PdfFormField signature = PdfFormField.createSignature(pw);
            // 设置签名域名称
            signature.setFieldName(UUID.randomUUID().toString());
            // 设置标注
            signature.setWidget(rect, PdfAnnotation.HIGHLIGHT_OUTLINE);
            signature.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_LOCKED);
            PdfAppearance pa = PdfAppearance.createAppearance(stp.getWriter(), signW, signH);
            pa.setColorStroke(new BaseColor(255, 255, 255));
            pa.setColorFill(new BaseColor(255, 255, 255));
            pa.addImage(image);
            signature.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, pa);
            signature.setPage(rectangleCentre.getPage());
            siglist.add(signature);
        }
        // 构建签名域
        PdfSignatureAppearance sap = stp.getSignatureAppearance();
        sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
        sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        sap.setReason("测试");
        sap.setLocation("127.0.0.1");

        RectangleCentre rectangleCentre = rects.get(signaturepagenum - 1);
        // 创建签名域
        Rectangle psize = reader.getPageSize(rectangleCentre.getPage());
        float pheight = psize.getHeight();
        float fwidth = psize.getWidth();
        String filed = UUID.randomUUID().toString().replaceAll("-","");
        sap.setVisibleSignature(rectangleCentre.getRectangle(image, (int) signW, (int) signH), rectangleCentre.getPage(), filed);
        sap.setSignatureGraphic(Image.getInstance(image));
        ExternalBlankSignatureContainer external;
        if(alg.equals("RSA")) {
            external = new ExternalBlankSignatureContainer(new PdfName("Adobe.PPKLite"), new PdfName("adbe.pkcs7.detached"));
        } else if(alg.equals("SM2")) {
            external = new ExternalBlankSignatureContainer(new PdfName("GM.PKILite"), new PdfName("GM.sm2seal"));
        } else {
            external = new ExternalBlankSignatureContainer(new PdfName("Adobe.PPKLite"), new PdfName("adbe.pkcs7.detached"));
        }
        PdfSignature dic = new PdfSignature(null, null);
        dic.setReason(sap.getReason());
        dic.setLocation(sap.getLocation());
        dic.setSignatureCreator(sap.getSignatureCreator());
        dic.setContact(sap.getContact());
        dic.setDate(new PdfDate(sap.getSignDate()));
        external.modifySigningDictionary(dic);
        sap.setCryptoDictionary(dic);
        HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
        exc.put(PdfName.CONTENTS, new Integer(160000 + 2));
        // 设置域链接
        PdfIndirectReference indirectReference = pw.getPdfIndirectReference();
        // Same derived object number as above, offset by the number of rectangles; objects created
        // before preClose shift it.
        PdfIndirectReference1 m = new PdfIndirectReference1(indirectReference.type(),
        indirectReference.getNumber() + rects.size(), indirectReference.getGeneration());
        for (int i = 0; i < signaturepagenum - 1; i++) {
            RectangleCentre rectangleCentre1 = rects.get(i);
            PdfFormField signature = siglist.get(i);
            signature.put(PdfName.V, m);
            stp.addAnnotation(signature, rectangleCentre1.getPage());
        }
        // 构建签名域
        sap.preClose(exc);
        int contentEstimated = 80000;
        // Empty container output leaves an all-zero placeholder for a later signing step.
        byte[] sign = external.sign(sap.getRangeStream());
        // Fits only if the container is no larger than the 80000 bytes reserved as 160002 hex
        // characters.
        if (contentEstimated < sign.length)
            throw new IOException("Not enough space");
        byte[] outc = new byte[contentEstimated];
        System.arraycopy(sign, 0, outc, 0, sign.length);
        PdfDictionary dic2 = new PdfDictionary();
        dic2.put(PdfName.CONTENTS, new PdfString(outc).setHexWriting(true));
        sap.close(dic2);

        // 签章结束
        WTXTHandle hashHandle = new WTXTHandle();

        //hash
        imp.WTXT_HashInit(0, null, new byte[0], hashHandle);
        byte[] byteHash = imp.WTXT_Hash(hashHandle, toByteArray(sap.getRangeStream()));
        imp.WTXT_CloseHandle(hashHandle);
        String digest = Base64.encodeToString(byteHash, Base64.DEFAULT);
        Map<String, String> map = new HashMap<>();
        map.put("digest", digest);
        map.put("pdfbyte", Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT));
        map.put("fieldname", sap.getFieldName());
        return map;
    }

    // 以非受检方式重新抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is erased, so T is inferred as RuntimeException at the call site and checked
        // exceptions pass undeclared; the return type lets callers write throw rethrow$(e).
        throw (T) thrown;
    }
}
