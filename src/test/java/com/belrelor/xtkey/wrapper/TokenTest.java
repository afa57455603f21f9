/*
 * Runs WTXTImplementation under Robolectric the way a plug-in would, covering each step from
 * activation to signing, encryption, session keys, PIN lockout and the PIN dialog. setUp builds a
 * resumed activity and a fresh initialized instance for every test. Each test must activate a user
 * before it makes any key call. Signatures and certificates are checked independently with Bouncy
 * Castle's SM2Signer and the JDK certificate factory. code() turns a call that is expected to fail
 * into its WTXTException error code. until() pumps the main looper while a worker thread waits on
 * the PIN dialog.
 */
package com.belrelor.xtkey.wrapper;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.belrelor.xtkey.wrapper.keyboard.KeyBoardSetting;
import com.belrelor.xtkey.wrapper.verify.VerifyPinSetting;

import host.Host;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The token SDK as the cert plug-in uses it, through the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {
    /**
     * The same id bytes go to WTXT_HashInit and to the verifier's ParametersWithID. SM2 mixes the
     * id into the hashed Z value, so the verification below succeeds only if both sides use
     * identical bytes.
     */
    static final byte[] ID = Util.hexStringToBytes("31323334353637383132333435363738");
    /** The label WTXT_Initialize gets (the co-sign server's URL; the stand-in only stores it). */
    static final String SERVER = "https://127.0.0.1:18443/api/v1/xt";
    /**
     * The profile given at activation. Its mobile number is what the second instance reads back
     * from the module info in the first test.
     */
    static final WTXTUserInfo ZHANG = new WTXTUserInfo("张三", "13800000000", "app", "00", "示例单位", 1);
    Activity activity;
    WTXTImplementation imp;

    @Before
    public void setUp() throws Exception {
        // setup() drives the activity through its lifecycle so that dialogs opened later have a
        // live fragment manager.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        imp = new WTXTImplementation(activity);
        imp.WTXT_Initialize(SERVER);
    }

    /** The token in activity as CertModul sets it up (number pad, custom PIN dialog), 张三 activated with PIN 246810. */
    static WTXTImplementation activated(Activity activity) throws WTXTException {
        // Both settings are process-wide, so they stay in force for later tests in the same JVM;
        // FullKeyboardTest resets showNumber for that reason.
        KeyBoardSetting.init().showNumber();
        VerifyPinSetting.init().useCustom();
        WTXTImplementation imp = new WTXTImplementation(activity);
        imp.WTXT_Initialize(SERVER);
        // The last argument is the PIN that later WTXT_VerifyPassword calls and the PIN dialog
        // accept.
        imp.WTXT_ActivateUser(ZHANG, "123456", "246810");
        return imp;
    }

    /**
     * Unlike activated(), this also verifies the PIN, so the key calls that follow in these tests
     * run without any PIN dialog appearing.
     */
    void activate() throws WTXTException {
        imp.WTXT_ActivateUser(ZHANG, "123456", "246810");
        imp.WTXT_VerifyPassword("246810", null);
    }

    /**
     * Returns the error code of the WTXTException that r throws. Any other exception, or a call
     * that succeeds, fails the test with AssertionError, so an unexpected success is never
     * mistaken for a code.
     */
    static int code(ThrowingRunnable r) {
        try {
            r.run();
        } catch (WTXTException e) {
            return e.getErrorCode();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no WTXTException");
    }

    /**
     * Lets a lambda throw checked exceptions, which Runnable does not allow.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void signedDigestVerifiesWithCertificateKey() throws Exception {
        assertTrue(imp.checkLibrary());
        activate();
        // On a freshly activated token the first generated pair lands at index 0, and that index
        // is reused by every later call in this test.
        int idx = imp.WTXT_GenSM2CoKeyPair(1);
        assertEquals(0, idx);
        imp.WTXT_RequestCertWithCA(idx, 1, "010002", "{\"year\":2}", 0);
        X509CertificateHolder cert = new X509CertificateHolder(imp.WTXT_ReadCert(idx, 1));
        assertTrue(cert.getSubject().toString().contains("张三"));
        // Re-parses the DER with the JDK factory to show the certificate is accepted outside
        // Bouncy Castle as well, with the same serial number and public key.
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
        assertEquals(cert.getSerialNumber(), x509.getSerialNumber());
        assertArrayEquals(cert.getSubjectPublicKeyInfo().getEncoded(), x509.getPublicKey().getEncoded());

        byte[] msg = "to be signed".getBytes(StandardCharsets.UTF_8);
        WTXTEccPublicKeyBlob pub = new WTXTEccPublicKeyBlob();
        imp.WTXT_ExportSM2CoPublicKey(idx, 1, pub);
        WTXTHandle h = new WTXTHandle();
        // HashInit with the public key and ID, then Hash, yields the SM2 e-value over Z and msg.
        // SM2Signer recomputes the same value from msg and ID, so verifying the raw message checks
        // the co-signature made over e.
        imp.WTXT_HashInit(0, pub, ID, h);
        byte[] e = imp.WTXT_Hash(h, msg);
        imp.WTXT_CloseHandle(h);
        WTXTEccSignatureBlob sig = new WTXTEccSignatureBlob();
        imp.WTXT_SM2CoSign(idx, 1, e, sig);
        // Converts the signature blob into the DER SEQUENCE of r and s that verifySignature
        // expects.
        byte[] der = imp.WTXT_Asn1SignatureEncode(sig);

        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        // The point comes from the certificate's key bits, not from the exported blob, so the
        // check also ties the signature to the issued certificate.
        ECPoint q = x9.getCurve().decodePoint(cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
        SM2Signer verifier = new SM2Signer();
        verifier.init(false, new ParametersWithID(new ECPublicKeyParameters(q,
                new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN())), ID));
        verifier.update(msg, 0, msg.length);
        assertTrue(verifier.verifySignature(der));

        // a second instance in the same app sees the same token
        WTXTImplementation other = new WTXTImplementation(activity);
        other.WTXT_Initialize(SERVER);
        WTXTModuleInfo info = new WTXTModuleInfo();
        other.WTXT_GetModuleInfo(info);
        assertEquals(1, info.getpSM2Attr().length);
        // trim removes any padding around the number in the fixed-size field.
        assertEquals("13800000000", new String(info.getUserInfo().getSzMobileNum()).trim());
    }

    @Test
    public void encryptThenCoDecrypt() throws Exception {
        activate();
        int idx = imp.WTXT_GenSM2CoKeyPair(1);
        imp.WTXT_RequestCertWithCA(idx, 1, "010002", "{}", 0);
        // Once the encryption key pair is imported, key type 2 at the same index can be exported
        // and used for co-decryption.
        imp.WTXT_ImportSM2CoEncryptKeyPairWithCA(idx, "010002");
        WTXTEccPublicKeyBlob pub = new WTXTEccPublicKeyBlob();
        imp.WTXT_ExportSM2CoPublicKey(idx, 2, pub);
        WTXTEccCipherBlob cipher = new WTXTEccCipherBlob();
        imp.WTXT_SM2Encrypt(pub, "test".getBytes(), cipher);
        assertEquals("test", new String(imp.WTXT_SM2CoDecrypt(idx, 2, cipher)));

        // Flipping one bit of the hash field makes co-decryption refuse the ciphertext with the
        // code below instead of returning altered plaintext.
        cipher.getbHash()[0] ^= 1;
        assertEquals(0x000F0009, code(() -> imp.WTXT_SM2CoDecrypt(idx, 2, cipher)));
    }

    @Test
    public void sessionKeyRoundTrip() throws Exception {
        activate();
        int idx = imp.WTXT_GenSM2CoKeyPair(1);
        imp.WTXT_RequestCertCFCA(idx, 1, 0, "", 12);
        imp.WTXT_ImportSM2CoEncryptKeyPairWithCA(idx, "");
        WTXTEccPublicKeyBlob pub = new WTXTEccPublicKeyBlob();
        imp.WTXT_ExportSM2CoPublicKey(idx, 2, pub);
        WTXTEccCipherBlob wrapped = new WTXTEccCipherBlob();
        WTXTHandle out = new WTXTHandle();
        // Generates a session key, wraps it to pub into wrapped, and leaves a usable handle in out
        // for local encryption.
        imp.WTXT_GenExportSessionKey(0, pub, wrapped, out);
        WTXTBlockCipherParam param = new WTXTBlockCipherParam();
        // The same param object, with a zero 16-byte IV and padding type 1, is reused for
        // decryption, so both directions agree on IV and padding.
        param.setbIV(new byte[16]);
        param.setUiPaddingType(1);
        imp.WTXT_EncryptInit(out, param);
        // The text is longer than one 16-byte block, so the round trip covers more than a single
        // block.
        byte[] plain = "a message longer than one block".getBytes();
        byte[] ct = imp.WTXT_Encrypt(out, plain);
        imp.WTXT_CloseHandle(out);

        WTXTHandle in = new WTXTHandle();
        // Unwraps the session key with the co-held type-2 key into a new handle, independent of
        // the handle that encrypted.
        imp.WTXT_ImportSessionKey(idx, 2, 0, wrapped, in);
        imp.WTXT_DecryptInit(in, param);
        assertArrayEquals(plain, imp.WTXT_Decrypt(in, ct));
        imp.WTXT_CloseHandle(in);
    }

    @Test
    public void wrongPinCountsDownThenLocksUntilReset() throws Exception {
        activate();
        int[] tries = new int[1];
        // Each of the first five wrong PINs fails with the same code and reports the remaining
        // tries, which count down 5, 4, 3, 2 and 1 in tries[0].
        for (int left = 5; left >= 1; left--) {
            assertEquals(0x00100007, code(() -> imp.WTXT_VerifyPassword("000000", tries)));
            assertEquals(left, tries[0]);
        }
        // The sixth wrong PIN returns the lock code with 0 tries left, and from then on even the
        // correct PIN gets that code.
        assertEquals(0x00100008, code(() -> imp.WTXT_VerifyPassword("000000", tries)));
        assertEquals(0, tries[0]);
        assertEquals(0x00100008, code(() -> imp.WTXT_VerifyPassword("246810", tries)));
        int[] state = new int[1];
        imp.WTXT_GetModuleState(state);
        // State 3 is what a locked module reports here; after WTXT_ResetModule it reports 1, and
        // activation succeeds again.
        assertEquals(3, state[0]);

        imp.WTXT_ResetModule();
        imp.WTXT_GetModuleState(state);
        assertEquals(1, state[0]);
        activate();
    }

    @Test
    public void gatedCallOnWorkerIsAnsweredThroughPinDialog() throws Exception {
        imp = activated(activity);
        // The gated call blocks until the PIN dialog on the main thread is answered, so it must
        // run on a worker while this thread pumps the looper.
        FutureTask<Integer> task = new FutureTask<>(() -> imp.WTXT_GenSM2CoKeyPair(1));
        new Thread(task).start();

        DialogFragment pin = until(() -> Host.showing(activity, "VerifyPinDialogFragment"));
        View field = pin.getDialog().findViewById(R.id.wtEtPin);
        // A wrong PIN first, so the dialog must show an error and stay open.
        Host.answerPinDialog(activity, () -> "135790");
        TextView title = pin.getDialog().findViewById(R.id.wtTvTitle);
        // The field becomes enabled again once the dialog has handled the wrong answer. Only then
        // does the title show the error text formatted with 5.
        until(() -> field.isEnabled() ? true : null);
        assertEquals(String.format(activity.getString(R.string.wt_numberOfVerificationErrors), 5), title.getText().toString());

        Host.answerPinDialog(activity, () -> "246810");
        // The correct PIN releases the worker, and GenSM2CoKeyPair returns index 0, the first pair
        // on this token.
        assertEquals(Integer.valueOf(0), until(() -> task.isDone() ? task.get() : null));
    }

    /** Idles the main looper until c gives non-null (the worker waits on the dialog meanwhile). */
    private static <T> T until(Callable<T> c) throws Exception {
        // Up to 1000 rounds with a 10 ms sleep each, roughly ten seconds plus idling time, before
        // the test fails as timed out.
        for (int i = 0; i < 1000; i++) {
            Host.idle();
            T v = c.call();
            if (v != null) return v;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
