/*
 * Runs CertModul's JSON jobs through the Host harness and checks every result independently with
 * Bouncy Castle. Each test gets a new host that has run init, had PIN 123456 queued, and
 * downloaded a certificate to container 0. It closes the host afterwards. Successful answers carry
 * code "0" and a data object. Failures carry a code, and a msg that often has the numeric error
 * code appended. The checks include SM3withSM2 signatures with the same user id, signatures over a
 * raw e-value by the SM2 verification equation, CMS signed data, and decryption of Peer's
 * ciphertexts. For scanned-QR messages, the tests check the bodies recorded in
 * host.portal.qrResults.
 */
package com.example.sjdcert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrelor.xtkey.wrapper.Util;
import host.Host;
import host.Peer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Random;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jcajce.spec.SM2ParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CertModul's co-sign, SM2/SM4/PKCS#7 and scanned-QR jobs as the host calls them, on container 0. */
@RunWith(RobolectricTestRunner.class)
public class CertCryptoTest {
    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /** The user id the plug-in hashes with, as its code makes the bytes. */
    static final byte[] ID = Util.hexStringToBytes("31323334353637383132333435363738");
    /**
     * JSON fragment for key index 0 and key type 1. encCert() swaps the type to 2 to fetch the
     * encryption certificate.
     */
    static final String KEY = "\"uiKeyIndex\":\"0\",\"uiKeyType\":\"1\",";
    static final String APP = "\"uiKeyIndex\":\"0\",\"appId\":\"demo-app\",\"secret\":\"demo-secret\",";
    static final String TEXT = "你好，世界";
    /**
     * The jobs take their data Base64-encoded. DATA is the UTF-8 bytes of TEXT, 15 bytes for these
     * five characters.
     */
    static final String DATA = b64(TEXT.getBytes(StandardCharsets.UTF_8));
    /**
     * 32 bytes, the length of an SM3 digest, for the jobs that sign a given digest without
     * hashing.
     */
    static final String DIGEST = b64(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
            17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32});
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        withCertificate(host, "C2002");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** CertModul set up (init) and the certificate of the portal's order downloaded to container 0 (PIN 123456). */
    static void withCertificate(Host host, String orderid) throws Exception {
        ok(host.call("init", "{\"weburl\":\"${portal}\"}"));
        // Queues the PIN answer for the dialog that the following download raises.
        host.pin("123456");
        ok(host.call("downCert", "{\"szPassword\":\"123456\",\"szAppID\":\"demo\",\"orderid\":\"" + orderid + "\",\"appId\":\"demo-app\","
                + "\"secret\":\"demo-secret\",\"uiKeyIndex\":\"0\"}"));
    }

    /**
     * On failure the assertion message is the whole answer, so the job's code and msg show in the
     * test report.
     */
    static JSONObject ok(JSONObject answer) {
        assertEquals(answer.toJSONString(), "0", answer.getString("code"));
        return answer.getJSONObject("data");
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    static Certificate cert(byte[] der) throws Exception {
        return CertificateFactory.getInstance("X.509", BC).generateCertificate(new ByteArrayInputStream(der));
    }

    /** SM3withSM2 verification with the plug-in's user id, against the certificate. */
    static boolean verifies(Certificate cert, byte[] signed, byte[] signature) throws Exception {
        // SM2ParameterSpec(ID) makes the verifier compute Z from the same id as the plug-in. Any
        // other id gives a different Z and verification fails.
        Signature sig = Signature.getInstance("SM3withSM2", BC);
        sig.setParameter(new SM2ParameterSpec(ID));
        sig.initVerify(cert);
        sig.update(signed);
        return sig.verify(signature);
    }

    String encCert() throws Exception {
        return ok(host.call("getCertBase64", "{" + KEY.replace("\"1\"", "\"2\"") + "}")).getString("cert");
    }

    /** SM2 verification of a DER signature over the e-value itself (no Z, no hash), with the certificate's key. */
    static boolean verifiesDigest(String certB64, byte[] e, String derB64) throws Exception {
        X509CertificateHolder holder = new X509CertificateHolder(Base64.getDecoder().decode(certB64));
        ECPoint q = ((ECPublicKeyParameters) PublicKeyFactory.createKey(holder.getSubjectPublicKeyInfo())).getQ();
        ASN1Sequence seq = ASN1Sequence.getInstance(Base64.getDecoder().decode(derB64));
        // A DER SM2 signature is a SEQUENCE of the two integers r and s, in that order.
        BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
        BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        // SM2 verification with e taken as given: t = (r + s) mod n and the point is sG + tQ. The
        // signature is valid when r equals (e + x1) mod n, where x1 is that point's affine x
        // coordinate.
        ECPoint p = ECAlgorithms.sumOfTwoMultiplies(x9.getG(), s, q, r.add(s).mod(x9.getN())).normalize();
        return r.equals(new BigInteger(1, e).add(p.getAffineXCoord().toBigInteger()).mod(x9.getN()));
    }

    @Test
    public void sm2CoSignVerifiesWithBouncyCastleAgainstReturnedCertificate() throws Exception {
        JSONObject data = ok(host.call("sm2CoSign", "{" + KEY + "\"pbData\":\"" + DATA + "\"}"));
        Certificate cert = cert(Base64.getDecoder().decode(data.getString("cert")));
        assertTrue(verifies(cert, TEXT.getBytes(StandardCharsets.UTF_8), Base64.getDecoder().decode(data.getString("signature"))));
        // The certificate info reports the serial in hexadecimal, hence toString(16).
        assertEquals(((java.security.cert.X509Certificate) cert).getSerialNumber().toString(16),
                data.getJSONObject("certinfo").getString("serialNumber"));
    }

    @Test
    public void sm2CoSignNoHashSignsTheGivenDigest() throws Exception {
        JSONObject data = ok(host.call("sm2CoSignNoHash", "{" + KEY + "\"pbData\":\"" + DIGEST + "\"}"));
        assertTrue(verifiesDigest(data.getString("cert"), Base64.getDecoder().decode(DIGEST), data.getString("signature")));
    }

    @Test
    public void sm2CoSignP7GivesAttachedSignedMessage() throws Exception {
        // uiFlag 1 gives an attached signature, so the signed content is readable from the message
        // itself.
        JSONObject data = ok(host.call("sm2CoSignP7", "{" + KEY + "\"pbData\":\"" + DATA + "\",\"uiFlag\":\"1\"}"));
        CMSSignedData sd = new CMSSignedData(Base64.getDecoder().decode(data.getString("signature")));
        assertEquals(TEXT, new String((byte[]) sd.getSignedContent().getContent(), StandardCharsets.UTF_8));
        SignerInformation si = sd.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder signer = new X509CertificateHolder(Base64.getDecoder().decode(data.getString("cert")));
        assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(signer)));
    }

    @Test
    public void sm2EncryptAndDecryptJobs() throws Exception {
        String cipher = ok(host.call("encryptSM2", "{\"uiKeyIndex\":\"0\",\"pbPlain\":\"" + TEXT + "\"}")).getString("pCipher");
        // An SM2 ciphertext has a 1-byte point prefix, 64 bytes of coordinates, a 32-byte hash,
        // and as many bytes as the plaintext; the job returns hex, so lengths double. For 15 bytes
        // of text: 2 * (1 + 64 + 32 + 15) = 224 hex characters.
        assertEquals(2 * (1 + 64 + 32 + TEXT.getBytes(StandardCharsets.UTF_8).length), cipher.length());
        assertEquals(TEXT, ok(host.call("decryptSM2", "{\"uiKeyIndex\":\"0\",\"pCipher\":\"" + cipher + "\"}")).getString("plain"));
        String enc = encCert();
        String hex = Peer.encrypt("hex", enc, TEXT);
        // decryptSM2Base64 returns the plaintext Base64-encoded, so it equals DATA rather than
        // TEXT.
        assertEquals(DATA, ok(host.call("decryptSM2Base64", "{\"uiKeyIndex\":\"0\",\"pCipher\":\"" + hex + "\"}")).getString("plain"));
        String p7 = Peer.encrypt("p7", enc, TEXT);
        assertEquals(TEXT, ok(host.call("decryptSM2P7", "{\"uiKeyIndex\":\"0\",\"pCipher\":\"" + p7 + "\"}")).getString("plain"));
        assertEquals(DATA, ok(host.call("decryptSM2P7ForBase64", "{\"uiKeyIndex\":\"0\",\"pCipher\":\"" + p7 + "\"}")).getString("plain"));
    }

    @Test
    public void sm4FileRoundTripsWithWrappedSessionKey() throws Exception {
        // Two sizes: 5 bytes gives one 16-byte block, and 6000 bytes (exactly 375 blocks) gives
        // 6016 bytes, since padding then adds a full extra block.
        for (int size : new int[] {5, 6000}) {
            byte[] original = new byte[size];
            // Seeding with the size makes the file contents the same on every run.
            new Random(size).nextBytes(original);
            File in = dir.newFile();
            Files.write(in.toPath(), original);
            File enc = new File(dir.getRoot(), "out/" + size + ".enc");
            File dec = new File(dir.getRoot(), "out/" + size + ".dec");
            JSONObject data = ok(host.call("encryptSM4", "{\"uiKeyIndex\":\"0\",\"file\":\"" + in + "\",\"encryptpath\":\"" + enc + "\"}"));
            assertFalse(data.getString("publicKey").isEmpty());
            assertEquals((size / 16 + 1) * 16, enc.length());
            ok(host.call("decryptSM4", "{\"uiKeyIndex\":\"0\",\"file\":\"" + enc + "\",\"decryptpath\":\"" + dec
                    + "\",\"pWrappedKey\":\"" + data.getString("sessionKey") + "\"}"));
            assertArrayEquals(original, Files.readAllBytes(dec.toPath()));
        }
    }

    JSONObject qr(String type, String data, String more) throws Exception {
        // data is quoted with toJSONString, so nested JSON reaches the job as a string value.
        return host.call("processMessage", "{" + APP + "\"type\":\"" + type + "\",\"uuid\":\"u" + type + "\",\"webUrl\":\"${portal}\","
                + "\"data\":" + JSON.toJSONString(data) + more + "}");
    }

    @Test
    public void processMessagePostsEachTypeToQrCodeService() throws Exception {
        String sign = JSON.toJSONString(new JSONObject().fluentPut("plainText", DATA));
        String hash = JSON.toJSONString(new JSONObject().fluentPut("plainText", DIGEST));
        String key = JSON.toJSONString(new JSONObject().fluentPut("cipherKey", Peer.encrypt("pc", encCert(), "0123456789abcdef")));
        // Each row holds the type sent, its data, and the type expected in the posted body. Type
        // 05 is posted as 06; every other type keeps its own value.
        String[][] cases = {{"00", sign, "00"}, {"01", sign, "01"}, {"02", "{}", "02"}, {"03", key, "03"}, {"04", "{}", "04"},
                {"05", hash, "06"}, {"08", "{}", "08"}, {"10", hash, "10"}, {"11", "{}", "11"}, {"12", key, "12"}};
        for (String[] c : cases) {
            ok(qr(c[0], c[1], ",\"phone\":\"13900000002\",\"userFlag\":\"f\",\"ext\":\"x\""));
            JSONObject posted = host.portal.qrResults.get(host.portal.qrResults.size() - 1);
            assertEquals(c[2], posted.getString("type"));
            assertEquals("u" + c[0], posted.getString("uuid"));
            assertEquals(c[1], posted.getString("data"));
        }
        // Result 0 comes from type 00, a signature over TEXT that must verify against the
        // certificate it carries.
        JSONObject signed = JSON.parseObject(host.portal.qrResults.get(0).getString("result"));
        assertEquals("13900000002", signed.getString("phone"));
        assertTrue(verifies(cert(Base64.getDecoder().decode(signed.getString("cert"))), TEXT.getBytes(StandardCharsets.UTF_8),
                Base64.getDecoder().decode(signed.getString("signature"))));
        // Result 3 comes from type 03. Its sessionKey is the Base64 of the 16 ASCII bytes that
        // Peer encrypted to the encryption certificate.
        JSONObject opened = JSON.parseObject(host.portal.qrResults.get(3).getString("result"));
        assertEquals(b64("0123456789abcdef".getBytes(StandardCharsets.UTF_8)), opened.getString("sessionKey"));
        // Result 7 comes from type 10, a signature over DIGEST as a raw e-value.
        JSONObject noHash = JSON.parseObject(host.portal.qrResults.get(7).getString("result"));
        assertTrue(verifiesDigest(noHash.getString("cert"), Base64.getDecoder().decode(DIGEST), noHash.getString("signature")));
    }

    @Test
    public void processMessagePassesBackTheServiceCode() throws Exception {
        JSONObject answer = host.call("processMessage", "{\"uiKeyIndex\":\"0\",\"appId\":\"unknown-app\",\"secret\":\"s\",\"type\":\"08\","
                + "\"uuid\":\"u\",\"webUrl\":\"${portal}\",\"data\":\"{}\"}");
        // An unknown app id makes the service answer 401. The job passes that code and message
        // back unchanged and posts no result.
        assertEquals("401", answer.getString("code"));
        assertEquals("签名验证失败", answer.getString("msg"));
        assertTrue(host.portal.qrResults.isEmpty());
    }

    @Test
    public void processMessage1PostsEachTypeToPortal() throws Exception {
        String pc = Peer.encrypt("pc", encCert(), TEXT);
        // In this table type 07 is posted as 08; the other types are posted unchanged.
        String[][] cases = {{"01", DATA, "01"}, {"04", "cmVx", "04"}, {"05", pc, "05"}, {"06", "cmVx", "06"}, {"07", DIGEST, "08"}};
        for (String[] c : cases) {
            ok(host.call("processMessage1", "{" + APP + "\"type\":\"" + c[0] + "\",\"uuid\":\"r" + c[0] + "\",\"sign\":\"" + c[1] + "\"}"));
            JSONObject posted = host.portal.qrResults.get(host.portal.qrResults.size() - 1);
            assertEquals(c[2], posted.getString("type"));
            assertEquals("r" + c[0], posted.getString("uuid"));
        }
        // Type 01 posts its sign field decoded from Base64, which gives TEXT. Type 04 posts the
        // encryption certificate. Type 05 posts the Base64 of the plaintext decrypted from Peer's
        // ciphertext.
        assertEquals(TEXT, host.portal.qrResults.get(0).getString("sign"));
        assertEquals(encCert(), host.portal.qrResults.get(1).getString("cert"));
        assertEquals(DATA, host.portal.qrResults.get(2).getString("signature"));
        JSONObject noHash = host.portal.qrResults.get(4);
        assertTrue(verifiesDigest(noHash.getString("cert"), Base64.getDecoder().decode(DIGEST), noHash.getString("signature")));
    }

    @Test
    public void wrongPinOnGatedCallThenCancelFailsTheJob() throws Exception {
        // A second init on the same host, followed by a queued wrong PIN and then a cancel. The
        // job's PIN queue therefore ends without a correct answer.
        ok(host.call("init", "{\"weburl\":\"${portal}\"}"));
        host.pin("111111");
        host.pin("cancel");
        JSONObject answer = host.call("sm2CoSign", "{" + KEY + "\"pbData\":\"" + DATA + "\"}");
        assertEquals("1", answer.getString("code"));
        // Concatenating an int writes it in decimal, so 0x000F0010 appears in the message as
        // 983056.
        assertEquals("签名失败" + 0x000F0010, answer.getString("msg"));
    }

    @Test
    public void nonNumericKeyIndexFailsTheP7Decrypts() throws Exception {
        String p7 = Peer.encrypt("p7", encCert(), TEXT);
        for (String method : new String[] {"decryptSM2P7", "decryptSM2P7ForBase64"}) {
            JSONObject answer = host.call(method, "{\"uiKeyIndex\":\"a\",\"pCipher\":\"" + p7 + "\"}");
            // The whole answer is compared, so it must be exactly code 1 and the bare message,
            // with no error number appended.
            assertEquals(JSON.parseObject("{\"code\":\"1\",\"msg\":\"解密失败\"}"), answer);
        }
    }

    @Test
    public void damagedCiphertextGivesTheJobsFailureMessage() throws Exception {
        char[] hex = ok(host.call("encryptSM2", "{\"uiKeyIndex\":\"0\",\"pbPlain\":\"" + TEXT + "\"}")).getString("pCipher").toCharArray();
        // Changing the last hex digit alters the last byte of the ciphertext.
        hex[hex.length - 1] = hex[hex.length - 1] == '0' ? '1' : '0';
        JSONObject answer = host.call("decryptSM2", "{\"uiKeyIndex\":\"0\",\"pCipher\":\"" + new String(hex) + "\"}");
        assertEquals("1", answer.getString("code"));
        assertTrue(answer.getString("msg"), answer.getString("msg").matches("解密失败\\d+"));
        byte[] p7 = Base64.getDecoder().decode(Peer.encrypt("p7", encCert(), TEXT));
        // The IV is read from the parsed EnvelopedData so its position in the raw bytes can be
        // found.
        byte[] iv = ASN1OctetString.getInstance(EnvelopedData.getInstance(ContentInfo.getInstance(p7).getContent())
                .getEncryptedContentInfo().getContentEncryptionAlgorithm().getParameters()).getOctets();
        // ISO-8859-1 maps each byte to one char, so the string index equals the byte offset.
        // Adding 15 reaches the last byte of a 16-byte IV, and flipping it must make the P7
        // decrypt fail with a numbered message.
        p7[new String(p7, StandardCharsets.ISO_8859_1).indexOf(new String(iv, StandardCharsets.ISO_8859_1)) + 15] ^= 1;
        answer = host.call("decryptSM2P7", "{\"uiKeyIndex\":\"0\",\"pCipher\":\"" + b64(p7) + "\"}");
        assertTrue(answer.getString("msg"), answer.getString("msg").matches("解密失败\\d+"));
    }
}
