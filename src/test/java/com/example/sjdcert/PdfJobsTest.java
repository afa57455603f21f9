/*
 * Runs the seal-making and PDF sealing jobs through Host.call, then checks their output
 * independently: iText reads fields, positions and byte ranges, ofdrw parses the SES structures,
 * and BouncyCastle checks SM3 digests and signatures through CertCryptoTest's helpers. setUp puts
 * a certificate on the token, draws a 90x60 red oval PNG and turns it into a seal at the path
 * `seal`, so every test starts with a usable seal. job() fills every option a PDF job reads with
 * defaults. pdf() builds uncompressed mixed-size documents, and sealed() and signatures() read the
 * results back.
 */
package com.example.sjdcert;

import static com.example.sjdcert.CertCryptoTest.cert;
import static com.example.sjdcert.CertCryptoTest.ok;
import static com.example.sjdcert.CertCryptoTest.verifies;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.security.MakeSignature;
import host.Host;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import javax.imageio.ImageIO;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.ofdrw.gm.ses.v1.SES_ESPictrueInfo;
import org.ofdrw.gm.ses.v4.SES_Signature;
import org.ofdrw.gm.ses.v4.SESeal;
import org.robolectric.RobolectricTestRunner;

/** CertModul's seal and PDF jobs, called as the host calls them, with the token stand-in behind them. */
@RunWith(RobolectricTestRunner.class)
public class PdfJobsTest {
    /**
     * A4, a 595x420 page and Letter. centredAt and the riding-seal test look up page p's size as
     * MIXED[p - 1], so their PDFs must be built from this array.
     */
    private static final Rectangle[] MIXED = {PageSize.A4, new Rectangle(595, 420), PageSize.LETTER};
    /**
     * Every file made under tmp is deleted after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Host host;
    private byte[] png;
    /**
     * Path of the seal file. It is job()'s default sealPath, and sm2Seal writes the seal there.
     */
    private String seal;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        CertCryptoTest.withCertificate(host, "P1001");
        BufferedImage picture = new BufferedImage(90, 60, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.RED);
        g.fillOval(0, 0, 90, 60);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        png = out.toByteArray();
        // newFile creates an empty file; sm2Seal then fills it.
        seal = tmp.newFile("seal.seal").getPath();
        ok(job("sm2Seal", "pdfimg", write("seal.png", png)));
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void sealHoldsThePictureAndIsSignedByTheCertificate() throws Exception {
        // The seal's DER: picture type, size and bytes must equal the drawn PNG.
        SESeal s = SESeal.getInstance(Files.readAllBytes(new File(seal).toPath()));
        SES_ESPictrueInfo pic = s.geteSealInfo().getPicture();
        assertEquals("image/png 90x60", pic.getType().getString() + " " + pic.getWidth() + "x" + pic.getHeight());
        assertArrayEquals(png, pic.getData().getOctets());
        // The maker's signature covers the DER of the seal info and must verify against the
        // certificate embedded in the seal.
        bcVerify(s.getCert().getOctets(), s.geteSealInfo().getEncoded("DER"), s.getSignedValue().getBytes());
        // getImageBase64 returns the picture as standard Base64.
        assertEquals(Base64.getEncoder().encodeToString(png), ok(job("getImageBase64", "path", seal)).getString("img"));
    }

    @Test
    public void sealOfAnotherKeyCarriesThatKeysCertificate() throws Exception {
        host.pin("123456");
        // Downloads a certificate into container 1, then remakes the seal from that key,
        // overwriting the same seal file.
        ok(host.call("downCert", "{\"szPassword\":\"123456\",\"szAppID\":\"demo\",\"orderid\":\"P1001\",\"appId\":\"demo-app\","
                + "\"secret\":\"demo-secret\",\"uiKeyIndex\":\"1\"}"));
        ok(job("sm2Seal", "uiKeyIndex", "1", "pdfimg", write("seal1.png", png)));
        SESeal s = SESeal.getInstance(Files.readAllBytes(new File(seal).toPath()));
        bcVerify(s.getCert().getOctets(), s.geteSealInfo().getEncoded("DER"), s.getSignedValue().getBytes());
        ok(job("sm2CoSignPdfByPoint", "uiKeyIndex", "1", "src", pdf(MIXED, "a", "b", "c"), "dest", out("key1.pdf")));
        // false skips the range digest check and only verifies the signature against its own
        // certificate.
        sealed(out("key1.pdf"), 1, false);
    }

    @Test
    public void keywordSealsEveryOccurrence() throws Exception {
        // Three occurrences: two on page 1 and one on page 3.
        String src = pdf(MIXED, "Party A: SEAL and Party B: SEAL", "nothing here", "Witness: SEAL");
        ok(job("sm2CoSignPdfByKeyWord", "src", src, "dest", out("kw.pdf"), "keyWord", "SEAL"));
        List<AcroFields.FieldPosition> at = sealed(out("kw.pdf"), 3, true);
        // sealed sorts top-down within a page, so the two page 1 seals come first.
        assertEquals(Arrays.asList(1, 1, 3), Arrays.asList(at.get(0).page, at.get(1).page, at.get(2).page));
        // Each seal box is the picture's pixel size taken as points.
        for (AcroFields.FieldPosition p : at) assertEquals("90x60", (int) p.position.getWidth() + "x" + (int) p.position.getHeight());
    }

    @Test
    public void absentKeywordFailsWithTheKeywordMessage() throws Exception {
        JSONObject answer = job("sm2CoSignPdfByKeyWord", "src", pdf(MIXED, "a", "b", "c"), "dest", out("no.pdf"), "keyWord", "SEAL");
        assertEquals("1 盖章失败，请确认关键字无误", answer.getString("code") + " " + answer.getString("msg"));
        // A missing keyword must not create the output file.
        assertFalse(new File(out("no.pdf")).exists());
    }

    @Test
    public void pointSealsTheGivenPageAtFractionsOfItsSize() throws Exception {
        // Page 2 is 595x420, so the expected centre is (148.75, 315).
        ok(job("sm2CoSignPdfByPoint", "src", pdf(MIXED, "a", "b", "c"), "dest", out("pt.pdf"), "pageNumber", "2",
                "widthPoint", "0.25", "heightPoint", "0.75"));
        centredAt(sealed(out("pt.pdf"), 1, true).get(0), 2, 0.25f, 0.75f);
    }

    @Test
    public void originalTextSignsTheDigestOfTheInputFile() throws Exception {
        String src = pdf(MIXED, "a", "b", "c");
        // Page 3 is Letter (612x792), and the default fractions of 0.5 give a centre of (306,
        // 396).
        ok(job("sm2CoSignPdfByOriginalText", "src", src, "dest", out("ot.pdf"), "pageNumber", "3"));
        centredAt(sealed(out("ot.pdf"), 1, false).get(0), 3, 0.5f, 0.5f);
        byte[] original = Files.readAllBytes(new File(src).toPath());
        SES_Signature s = signatures(out("ot.pdf")).get(0);
        // The property info holds the input file's length as decimal text, and the data hash is
        // SM3 of the whole input file, not of a byte range. That is why sealed() skips the range
        // check here.
        assertEquals(String.valueOf(original.length), s.getToSign().getPropertyInfo().getString());
        assertArrayEquals(sm3(original), s.getToSign().getDataHash().getOctets());
    }

    @Test
    public void pageRangeNotFromOnePlacesEachSealByItsOwnPageSize() throws Exception {
        // Expected centres: page 2 at (476, 126) and page 3 at (489.6, 237.6), each from its own
        // page size.
        ok(job("sm2CoSignPdfByPage", "src", pdf(MIXED, "a", "b", "c"), "dest", out("pg.pdf"), "startPage", "2", "endPage", "3",
                "widthPoint", "0.8", "heightPoint", "0.3"));
        List<AcroFields.FieldPosition> at = sealed(out("pg.pdf"), 2, true);
        centredAt(at.get(0), 2, 0.8f, 0.3f);
        centredAt(at.get(1), 3, 0.8f, 0.3f);
    }

    @Test
    public void ridingSealPutsOneStripFlushRightOnEveryPage() throws Exception {
        // Each strip must end at its page's right edge, and its height must equal the picture's
        // 60.
        ok(job("sm2CoSignPdfBySubImg", "src", pdf(MIXED, "a", "b", "c"), "dest", out("rd.pdf"), "heightPoint", "0.5"));
        List<AcroFields.FieldPosition> at = sealed(out("rd.pdf"), 3, true);
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, at.get(i).page);
            assertEquals(MIXED[i].getWidth(), at.get(i).position.getRight(), 0.01f);
            assertEquals(60f, at.get(i).position.getHeight(), 0.01f);
        }
    }

    @Test
    public void pdfsCopiesEverySealSignatureOfBothSourcesIncludingOneWithTwo() throws Exception {
        String src = pdf(MIXED, "a", "b", "c");
        // The job gets only src and dest, so its two sealed sources are written to these fixed
        // device paths. They lie outside tmp, hence the finally block.
        File f1 = new File("/storage/emulated/0/f1.pdf");
        File f2 = new File("/storage/emulated/0/f2.pdf");
        try {
            ok(job("sm2CoSignPdfByPoint", "src", src, "dest", out("once.pdf"), "pageNumber", "1"));
            // f1 gets two seals (pages 1 and 2) and f2 gets one (page 3), so the copy must hold
            // three.
            ok(job("sm2CoSignPdfByPoint", "src", out("once.pdf"), "dest", f1.getPath(), "pageNumber", "2"));
            ok(job("sm2CoSignPdfByPoint", "src", src, "dest", f2.getPath(), "pageNumber", "3"));
            ok(job("sm2CoSignPdfByPdfs", "src", src, "dest", out("cp.pdf")));
            List<AcroFields.FieldPosition> at = sealed(out("cp.pdf"), 3, false);
            assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(at.get(0).page, at.get(1).page, at.get(2).page));
            List<SES_Signature> from = signatures(f1.getPath());
            from.addAll(signatures(f2.getPath()));
            // The signatures must be equal structures, in f1-then-f2 order.
            assertEquals(from, signatures(out("cp.pdf")));
        } finally {
            f1.delete();
            f2.delete();
        }
    }

    @Test
    public void verifyPdfPrintsPassingChecksForEveryJobsOutput() throws Exception {
        // SEAL appears once, so the count is 1 keyword + 1 original text + 2 for pages 1-2 + 3
        // riding strips = 7 signatures.
        String src = pdf(MIXED, "SEAL", "b", "c");
        ok(job("sm2CoSignPdfByKeyWord", "src", src, "dest", out("1.pdf"), "keyWord", "SEAL"));
        ok(job("sm2CoSignPdfByOriginalText", "src", out("1.pdf"), "dest", out("2.pdf")));
        ok(job("sm2CoSignPdfByPage", "src", out("2.pdf"), "dest", out("3.pdf"), "startPage", "1", "endPage", "2"));
        ok(job("sm2CoSignPdfBySubImg", "src", out("3.pdf"), "dest", out("4.pdf")));
        assertEquals(7, signatures(out("4.pdf")).size());
        String printed = verifyPdf(out("4.pdf"));
        // "比对结果一致" is not a substring of "比对结果不一致", so the match and mismatch counts are
        // independent.
        assertEquals(7, count(printed, "签章验证结果：正确"));
        assertEquals(7, count(printed, "制章者证书与签名值验签：正确"));
        assertEquals(7, count(printed, "印章里面的证书和签章证书一致"));
        assertEquals(7, count(printed, "比对结果一致"));
        assertEquals("the original-text signature's byte range", 1, count(printed, "比对结果不一致"));
        for (String bad : new String[] {"失败", "不在有效期内", "已过", "错误"}) assertFalse(bad, printed.contains(bad));
    }

    @Test
    public void verifyPdfReportsATamperedDocument() throws Exception {
        ok(job("sm2CoSignPdfByPoint", "src", pdf(MIXED, "pay 100", "b", "c"), "dest", out("t.pdf")));
        byte[] signed = Files.readAllBytes(new File(out("t.pdf")).toPath());
        // ISO-8859-1 maps every byte to exactly one char and back, so the binary parts survive.
        // The text is findable only because pdf() disables compression.
        String text = new String(signed, StandardCharsets.ISO_8859_1);
        Files.write(new File(out("t.pdf")).toPath(), text.replace("(pay 100)", "(pay 900)").getBytes(StandardCharsets.ISO_8859_1));
        String printed = verifyPdf(out("t.pdf"));
        // The seal signature still verifies, but the document comparison now mismatches.
        assertEquals(1, count(printed, "签章验证结果：正确"));
        assertEquals(1, count(printed, "比对结果不一致"));
        assertEquals(0, count(printed, "比对结果一致"));
    }

    @Test
    public void verifyPdfFailsWhenTheDocumentOrTheSealSignatureDoesNotVerify() throws Exception {
        ok(job("sm2CoSignPdfByPoint", "src", pdf(MIXED, "a", "b", "c"), "dest", out("doc.pdf")));
        // The PDF stores the signature contents as hex. Lowercasing the file text matches
        // Hex.toHexString, and the last digit of the signature is flipped between 0 and 1.
        String sig = Hex.toHexString(signatures(out("doc.pdf")).get(0).getSignature().getBytes());
        String text = new String(Files.readAllBytes(new File(out("doc.pdf")).toPath()), StandardCharsets.ISO_8859_1);
        int last = text.toLowerCase().indexOf(sig) + sig.length() - 1;
        String damaged = text.substring(0, last) + (text.charAt(last) == '0' ? '1' : '0') + text.substring(last + 1);
        Files.write(new File(out("doc.pdf")).toPath(), damaged.getBytes(StandardCharsets.ISO_8859_1));
        JSONObject answer = job("verifyPdf", "src", out("doc.pdf"));
        assertEquals("the document's signature", "1 盖章失败", answer.getString("code") + " " + answer.getString("msg"));

        SESeal s = SESeal.getInstance(Files.readAllBytes(new File(seal).toPath()));
        byte[] value = s.getSignedValue().getBytes();
        // Flips the low bit of the seal's last signature byte. Sealing still succeeds, but
        // verification must fail.
        value[value.length - 1] ^= 1;
        Files.write(new File(seal).toPath(), s.setSignedValue(value).getEncoded("DER"));
        ok(job("sm2CoSignPdfByPoint", "src", pdf(MIXED, "a", "b", "c"), "dest", out("seal.pdf")));
        answer = job("verifyPdf", "src", out("seal.pdf"));
        assertEquals("the seal maker's signature", "1 盖章失败", answer.getString("code") + " " + answer.getString("msg"));
    }

    @Test
    public void signSealsWithTheGivenSealIntoTheGivenDestination() throws Exception {
        // Reflection reaches Host's private module list, and this relies on CertModul being its
        // first entry.
        Field modules = Host.class.getDeclaredField("modules");
        modules.setAccessible(true);
        CertModul modul = (CertModul) ((List<?>) modules.get(host)).get(0);
        modul.sign(pdf(MIXED, "a", "b", "c"), out("sign.pdf"), seal, "0", "", "", MakeSignature.CryptoStandard.CMS, "Test", "Ghent");
        // Calling sign directly must give one signature field on page 1 whose byte range digest
        // matches.
        assertEquals(1, sealed(out("sign.pdf"), 1, true).get(0).page);
    }

    /** Calls a job with every option key a PDF job reads (defaults, then the given key/value pairs). */
    private JSONObject job(String method, String... kv) throws Exception {
        // Default key/value pairs. The ordered JSONObject keeps insertion order, and a later put
        // replaces the value while keeping the key's place.
        String[] d = {"uiKeyIndex", "0", "uiKeyType", "1", "src", "", "dest", "", "sealPath", seal, "keyWord", "",
                "widthPoint", "0.5", "heightPoint", "0.5", "pageNumber", "1", "startPage", "1", "endPage", "1"};
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < d.length; i += 2) o.put(d[i], d[i + 1]);
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return host.call(method, o.toJSONString());
    }

    private String verifyPdf(String pdf) throws Exception {
        // Captures stdout as UTF-8 so the Chinese report can be counted. The finally block
        // restores it even if the job fails.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            ok(job("verifyPdf", "src", pdf));
        } finally {
            System.setOut(stdout);
        }
        return printed.toString("UTF-8");
    }

    /**
     * Opens the output with iText: n signature fields, each seal signature verified with plain BouncyCastle
     * (and, if asked, its digest against the signed byte range); returns the fields' places in page order.
     */
    private List<AcroFields.FieldPosition> sealed(String pdf, int n, boolean rangeDigest) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        byte[] file = Files.readAllBytes(new File(pdf).toPath());
        AcroFields fields = reader.getAcroFields();
        assertEquals(n, fields.getSignatureNames().size());
        List<AcroFields.FieldPosition> at = new ArrayList<>();
        for (String name : fields.getSignatureNames()) {
            PdfDictionary v = fields.getSignatureDictionary(name);
            SES_Signature s = ses(v);
            bcVerify(s.getCert().getOctets(), s.getToSign().getEncoded("DER"), s.getSignature().getBytes());
            if (rangeDigest) {
                PdfArray r = v.getAsArray(PdfName.BYTERANGE);
                ByteArrayOutputStream range = new ByteArrayOutputStream();
                // BYTERANGE is a list of (offset, length) pairs; the ranges are concatenated and
                // hashed with SM3.
                for (int i = 0; i < r.size(); i += 2) range.write(file, r.getAsNumber(i).intValue(), r.getAsNumber(i + 1).intValue());
                assertArrayEquals(sm3(range.toByteArray()), s.getToSign().getDataHash().getOctets());
            }
            // Only the first widget of each field is taken.
            at.add(fields.getFieldPositions(name).get(0));
        }
        // Sorts by page ascending, then by top descending: PDF y grows upward, so the higher seal
        // comes first.
        at.sort((a, b) -> a.page != b.page ? a.page - b.page : Float.compare(b.position.getTop(), a.position.getTop()));
        return at;
    }

    private static List<SES_Signature> signatures(String pdf) throws Exception {
        AcroFields fields = new PdfReader(pdf).getAcroFields();
        List<SES_Signature> all = new ArrayList<>();
        for (String name : fields.getSignatureNames()) {
            all.add(ses(fields.getSignatureDictionary(name)));
        }
        return all;
    }

    private static SES_Signature ses(PdfDictionary signature) throws Exception {
        // The Contents string holds the DER SES_Signature; readObject reads that one object and
        // leaves any bytes after it unread.
        return SES_Signature.getInstance(new ASN1InputStream(signature.getAsString(PdfName.CONTENTS).getBytes()).readObject());
    }

    /** SM3withSM2 with the user id the plug-in signs with, against the certificate carried in the structure. */
    private static void bcVerify(byte[] certDer, byte[] signed, byte[] signature) throws Exception {
        assertTrue("seal signature verifies", verifies(cert(certDer), signed, signature));
    }

    private static void centredAt(AcroFields.FieldPosition p, int page, float x, float y) {
        assertEquals(page, p.page);
        // The box centre must sit at the given fractions of the page size, within 0.01 pt.
        assertEquals(MIXED[page - 1].getWidth() * x, (p.position.getLeft() + p.position.getRight()) / 2, 0.01f);
        assertEquals(MIXED[page - 1].getHeight() * y, (p.position.getBottom() + p.position.getTop()) / 2, 0.01f);
    }

    private static byte[] sm3(byte[] data) {
        SM3Digest d = new SM3Digest();
        d.update(data, 0, data.length);
        // SM3 digests are 32 bytes.
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    private static int count(String text, String word) {
        // A limit of -1 keeps trailing empty pieces, so the count is pieces minus one: "a SEAL b
        // SEAL" splits into 3 pieces, giving 2. The word is used as a regex.
        return text.split(word, -1).length - 1;
    }

    /** A PDF (uncompressed, so its words can be found and changed) with one page per size and text. */
    private String pdf(Rectangle[] sizes, String... texts) throws Exception {
        File f = tmp.newFile();
        Document doc = new Document(sizes[0]);
        // Compression level 0 keeps content streams plain, so text like "(pay 100)" appears
        // literally in the file.
        PdfWriter.getInstance(doc, new FileOutputStream(f)).setCompressionLevel(0);
        doc.open();
        for (int i = 0; i < texts.length; i++) {
            // The first page already has sizes[0] from the constructor. Each later size is set
            // before newPage so that the new page takes it.
            doc.setPageSize(sizes[i]);
            if (i > 0) doc.newPage();
            doc.add(new Paragraph(texts[i]));
        }
        doc.close();
        return f.getPath();
    }

    private String write(String name, byte[] data) throws Exception {
        // newFile throws if the name already exists, so each name may be used only once per test.
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    private String out(String name) {
        // Only builds the path; the jobs create the file, and a failed job can be checked for
        // leaving none.
        return new File(tmp.getRoot(), name).getPath();
    }
}
