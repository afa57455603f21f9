package com.belrelor.xtkey.wrapper;

import static com.belrelor.xtkey.wrapper.TokenTest.code;
import static org.junit.Assert.*;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

/** The token SDK's other public calls, one test per job group, through the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TokenSdkTest {
    static final WTXTUserInfo ALICE = new WTXTUserInfo("Alice", "13900000001", "app", "00", "Unit A", 1);
    static final WTXTUserInfo BOB = new WTXTUserInfo("Bob", "13900000002", "app", "00", "Unit B", 1);
    WTXTImplementation imp;

    @Before
    public void setUp() throws Exception {
        imp = new WTXTImplementation(Robolectric.buildActivity(Activity.class).setup().get());
        imp.WTXT_Initialize(TokenTest.SERVER);
    }

    /** Alice activated with PIN 111111 and logged in, container 0 with signing and encryption certificates. */
    int enrolled() throws Exception {
        imp.WTXT_ActivateUser(ALICE, "123456", "111111");
        imp.WTXT_VerifyPassword("111111", null);
        int idx = imp.WTXT_GenSM2CoKeyPair(1);
        imp.WTXT_RequestCertCFCA(idx, 1, 0, "", 12);
        imp.WTXT_ImportSM2CoEncryptKeyPairWithCA(idx, "010001");
        return idx;
    }

    @Test
    public void lifecycleStatesSelfTestAndRandom() throws Exception {
        int[] state = new int[1];
        imp.WTXT_GetModuleState(state);
        assertEquals(1, state[0]);
        imp.WTXT_SelfTest();
        byte[] a = new byte[48], b = new byte[48];
        imp.WTXT_GenRandom(a);
        imp.WTXT_GenRandom(b);
        assertFalse(Arrays.equals(a, b));
        assertNotEquals(0, a[47] | a[46] | a[45] | a[44]);
        imp.WTXT_ActivateUser(ALICE, "123456", "111111");
        imp.WTXT_GetModuleState(state);
        assertEquals(2, state[0]);
        imp.WTXT_Finalize();
        imp.WTXT_GetModuleState(state);
        assertEquals(0, state[0]);
        assertEquals(0x000F0001, code(imp::WTXT_SelfTest));
    }

    @Test
    public void usersRegisterSwitchAndPinModes() throws Exception {
        assertEquals(0, imp.WTXTV0_GetServerPinMode());
        imp.WTXT_RegistUser(ALICE, "123456".getBytes(), "111111".getBytes(), 0);
        imp.WTXTV0_ActivateUser(BOB, "222222".getBytes());
        int[] state = new int[1];
        imp.WTXT_ActivateState(BOB, state);
        assertEquals(1, state[0]);
        imp.WTXT_ActivateState(new WTXTUserInfo("Carol", "13900000003", "app", "00", ""), state);
        assertEquals(0, state[0]);
        assertEquals(0x00100007, code(() -> imp.WTXT_VerifyPassword("111111", null)));
        imp.WTXT_SwitchUser(ALICE);
        imp.WTXT_VerifyPassword("111111", null);
        assertEquals(0x00100001, code(() -> imp.WTXT_SwitchUser(new WTXTUserInfo("Carol", "13900000003", "", "", ""))));

        assertEquals(2, imp.WTXTV0_GetServerPinMode());
        imp.WTXTV0_SetServerPinMode(WTXTImplementation.SERVER_VERIFY_MODE_ALL);
        assertEquals(1, imp.WTXTV0_GetServerPinMode());
        assertEquals(0, imp.WTXT_GetAuthenticateMode());
        imp.WTXT_RequestSmsAck(ALICE);
        assertEquals(0x00100001, code(() -> imp.WTXT_RequestSmsAck(new WTXTUserInfo("Dan", null, null, null, null))));
        imp.WTXT_SetTimeout(5);
        imp.WTXT_Logout();
    }

    @Test
    public void streamingEqualsOneShot() throws Exception {
        int idx = enrolled();
        byte[] data = "streamed in three parts of any length".getBytes();
        WTXTHandle h = new WTXTHandle();
        imp.WTXT_HashInit(0, null, new byte[0], h);
        byte[] oneShot = imp.WTXT_Hash(h, data);
        imp.WTXT_HashUpdate(h, Arrays.copyOf(data, 5));
        imp.WTXT_HashUpdate(h, Arrays.copyOfRange(data, 5, data.length));
        assertArrayEquals(oneShot, imp.WTXT_HashFinal(h));
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(imp.WTXT_Hash(h, "abc".getBytes())));

        WTXTEccPublicKeyBlob pub = new WTXTEccPublicKeyBlob();
        imp.WTXT_ExportSM2CoPublicKey(idx, 2, pub);
        WTXTHandle s = new WTXTHandle();
        imp.WTXT_GenExportSessionKey(0, pub, new WTXTEccCipherBlob(), s);
        WTXTBlockCipherParam p = new WTXTBlockCipherParam();
        p.setbIV(Hex.decode("000102030405060708090a0b0c0d0e0f"));
        p.setUiPaddingType(1);
        imp.WTXT_EncryptInit(s, p);
        byte[] whole = imp.WTXT_Encrypt(s, data);
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        parts.writeBytes(imp.WTXT_EncryptUpdate(s, Arrays.copyOf(data, 7)));
        parts.writeBytes(imp.WTXT_EncryptUpdate(s, Arrays.copyOfRange(data, 7, data.length)));
        parts.writeBytes(imp.WTXT_EncryptFinal(s));
        assertArrayEquals(whole, parts.toByteArray());
        imp.WTXT_DecryptInit(s, p);
        String plain = new String(imp.WTXT_DecryptUpdate(s, Arrays.copyOf(whole, 20)))
                + new String(imp.WTXT_DecryptUpdate(s, Arrays.copyOfRange(whole, 20, whole.length))) + new String(imp.WTXT_DecryptFinal(s));
        assertEquals(new String(data), plain);
        imp.WTXT_CloseHandle(s);
        assertEquals(0x000F000B, code(() -> imp.WTXT_Encrypt(s, data)));
    }

    @Test
    public void certificateStoreWriteDeleteAndKeyDeletion() throws Exception {
        int idx = enrolled();
        byte[] enc = imp.WTXT_ReadCert(idx, 2);
        imp.WTXT_DeleteCert(idx, 2);
        assertEquals(0x000F000C, code(() -> imp.WTXT_ReadCert(idx, 2)));
        assertEquals(0x000F000D, code(() -> imp.WTXT_WriteCert(idx, 2, imp.WTXT_ReadCert(idx, 1))));
        imp.WTXT_WriteCert(idx, 2, enc);
        assertArrayEquals(enc, imp.WTXT_ReadCert(idx, 2));

        imp.WTXT_DelSM2CoKeyPair(idx, 2);
        assertEquals(0x00100009, code(() -> imp.WTXT_ExportSM2CoPublicKey(idx, 2, new WTXTEccPublicKeyBlob())));
        imp.WTXT_ReadCert(idx, 1);
        imp.WTXT_DelSM2CoKeyPair(idx, 0);
        WTXTModuleInfo info = new WTXTModuleInfo();
        imp.WTXT_GetModuleInfo(info);
        assertEquals(0, info.getpSM2Attr().length);
        assertEquals(0x000F000C, code(() -> imp.WTXT_ReadCert(idx, 1)));
    }

    @Test
    public void enrollmentVariants() throws Exception {
        int idx = enrolled();
        X509CertificateHolder first = new X509CertificateHolder(imp.WTXT_ReadCert(idx, 1));
        imp.WTXT_UpdateCert(idx, 1);
        X509CertificateHolder renewed = new X509CertificateHolder(imp.WTXT_ReadCert(idx, 1));
        assertNotEquals(first.getSerialNumber(), renewed.getSerialNumber());
        assertEquals(first.getIssuer(), renewed.getIssuer());
        assertEquals(first.getSubjectPublicKeyInfo(), renewed.getSubjectPublicKeyInfo());

        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(imp.WTXT_RequestCSR(idx, 1));
        assertEquals(first.getSubjectPublicKeyInfo(), csr.getSubjectPublicKeyInfo());
        assertTrue(csr.isSignatureValid(new org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder()
                .setProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider()).build(csr.getSubjectPublicKeyInfo())));
        PKCS10CertificationRequest named = new PKCS10CertificationRequest(
                imp.WTXT_RequestCSRWithUserInfo(idx, 2, "Country:CN;Company:Acme;Name:Alice A;E-mail:a@example.com".getBytes()));
        assertEquals(new X500Name("C=CN,O=Acme,CN=Alice A,E=a@example.com"), named.getSubject());

        int second = imp.WTXT_GenSM2CoKeyPair(1);
        imp.WTXT_RequestCert(second, 1);
        imp.WTXT_ImportSM2CoEncryptKeyPair(second);
        assertEquals(1, second);
        imp.WTXT_ReadCert(second, 2);
        assertTrue(new JSONArray(imp.WTXT_GetCAs("a@example.com", "en")).toString().contains("\"caID\":\"010001\""));

        byte[] apply = imp.WTXT_RequestCertWoTrusApply();
        imp.WTXT_RequestCertWoTrusGet(second, 1, apply, "", 6);
        assertTrue(new X509CertificateHolder(imp.WTXT_ReadCert(second, 1)).getIssuer().toString().contains("WoTrus"));
        assertEquals(0x00100010, code(() -> imp.WTXT_RequestCertWoTrusGet(second, 1, apply, "", 6)));
    }

    @Test
    public void signedAndEnvelopedMessages() throws Exception {
        int idx = enrolled();
        byte[] data = "PKCS#7 content".getBytes();
        byte[] signed = imp.WTXT_SignMessage(idx, 1, 1, data);
        imp.WTXT_VerifySignedMessage(signed, null);
        WTXTEccPublicKeyBlob pub = new WTXTEccPublicKeyBlob();
        imp.WTXT_ExportSM2CoPublicKey(idx, 1, pub);
        imp.WTXT_VerifySignedMessage(signed, org.bouncycastle.util.Arrays.concatenate(
                Arrays.copyOfRange(pub.getXCoordinate(), 32, 64), Arrays.copyOfRange(pub.getYCoordinate(), 32, 64)));
        assertArrayEquals(data, imp.WTXT_GetInfoFromSignedMessage(WTXTImplementation.GET_INFO_FROM_SIGNED_MSG_TYPE_PLAIN, signed));
        assertArrayEquals(imp.WTXT_ReadCert(idx, 1), imp.WTXT_GetInfoFromSignedMessage(2, signed));
        byte[] derSig = imp.WTXT_GetInfoFromSignedMessage(3, signed);
        WTXTEccSignatureBlob sig = new WTXTEccSignatureBlob();
        imp.WTXT_Asn1SignatureDecode(derSig, sig);
        assertArrayEquals(derSig, imp.WTXT_Asn1SignatureEncode(sig));

        byte[] tampered = signed.clone();
        int at = new String(signed, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("content");
        tampered[at] ^= 1;
        assertEquals(0x000F0007, code(() -> imp.WTXT_VerifySignedMessage(tampered, null)));

        byte[] envelope = imp.WTXT_EncryptData(idx, null, data);
        assertArrayEquals(data, imp.WTXT_DecryptData(idx, 2, envelope));
        byte[] toCert = imp.WTXT_EncryptData(0, imp.WTXT_ReadCert(idx, 2), data);
        assertArrayEquals(data, imp.WTXT_DecryptData(idx, 2, toCert));
        assertEquals(0x000F0009, code(() -> imp.WTXT_DecryptData(idx, 1, envelope)));

        WTXTEccPublicKeyBlob encPub = new WTXTEccPublicKeyBlob();
        imp.WTXT_ExportSM2CoPublicKey(idx, 2, encPub);
        WTXTEccCipherBlob cipher = new WTXTEccCipherBlob();
        imp.WTXT_SM2Encrypt(encPub, data, cipher);
        WTXTEccCipherBlob decoded = new WTXTEccCipherBlob();
        imp.WTXT_Asn1CipherDecode(imp.WTXT_Asn1CipherEncode(cipher), decoded);
        assertArrayEquals(data, imp.WTXT_SM2CoDecrypt(idx, 2, decoded));
    }

    @Test
    public void subUnitsUrlAndGeneralAlgorithms() throws Exception {
        List<String> units = imp.WTXT_GetSubUnits("CN=张三,OU=Dept,O=Org,C=CN", "zh");
        assertEquals(Arrays.asList("通用名=张三", "部门=Dept", "组织=Org", "国家=CN"), units);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            ex.getResponseHeaders().add("X-Method", ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Test"));
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        StringBuilder got = new StringBuilder();
        OnResponseInterface cb = new OnResponseInterface() {
            public void OnResponseHeader(byte[] header) {
                got.append(new String(header));
            }

            public void OnResponseBody(byte[] body) {
                got.append("|").append(new String(body));
            }
        };
        try {
            imp.WTXT_RequestUrl(("http://127.0.0.1:" + server.getAddress().getPort() + "/echo").getBytes(),
                    "X-Test: yes\r\n".getBytes(), "ping".getBytes(), 0, 1, cb);
        } finally {
            server.stop(0);
        }
        assertTrue(got.toString(), got.toString().startsWith("HTTP/1.1 200"));
        assertTrue(got.toString(), got.toString().toLowerCase().contains("x-method: post yes"));
        assertTrue(got.toString().endsWith("|ping"));
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        assertEquals(0x000F0100, code(() -> imp.WTXT_RequestUrl(("http://127.0.0.1:" + port + "/").getBytes(), null, null, 0, 2, cb)));

        byte[] pair = imp.GeneralSM2GenKeyPair();
        byte[] sig = imp.GeneralSM2Sign(pair, "msg".getBytes());
        imp.GeneralSM2Verify(Arrays.copyOfRange(pair, 32, 96), "msg".getBytes(), sig);
        assertEquals(0x000F0007, code(() -> imp.GeneralSM2Verify(pair, "msh".getBytes(), sig)));
        assertEquals("m", new String(imp.GeneralSM2Decrypt(Arrays.copyOf(pair, 32), imp.GeneralSM2Encrypt(pair, "m".getBytes()))));
        imp.GeneralSM3Start();
        imp.GeneralSM3Update("ab".getBytes());
        imp.GeneralSM3Update("c".getBytes());
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(imp.GeneralSM3Final()));
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        imp.GeneralSM4SetKeyEnc(key);
        imp.GeneralSM4SetKeyDec(key);
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(imp.GeneralSM4Crypt(key, null, 1, 0)));
        byte[] iv = new byte[16];
        assertEquals("odd length", new String(imp.GeneralSM4Crypt(imp.GeneralSM4Crypt("odd length".getBytes(), iv, 1, 3), iv, 0, 3)));
    }

    /** The device reports itself rooted (PlatformRequest's safe state "false"). */
    @Implements(PlatformRequest.class)
    public static class RootedDevice {
        @Implementation
        public static boolean isRoot() {
            return true;
        }
    }

    @Test
    @Config(shadows = RootedDevice.class)
    public void rootedDeviceIsRefusedAtActivation() throws Exception {
        assertEquals("false", new String(PlatformRequest.PlatformRequestData(7)));
        assertEquals(0x00100005, code(() -> imp.WTXT_ActivateUser(ALICE, "123456", "111111")));
        assertEquals(0, imp.WTXTV0_GetServerPinMode());
    }
}
