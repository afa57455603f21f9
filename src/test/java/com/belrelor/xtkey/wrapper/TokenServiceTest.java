package com.belrelor.xtkey.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import host.Host;

import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;

/** The token offered as a bound service (WTXTImplementationV0Service) and used through WTXTImplementationService. */
@RunWith(RobolectricTestRunner.class)
public class TokenServiceTest {
    private ActivityController<Activity> screen;
    private Activity activity;
    private WTXTImplementation app;
    private User user;
    private IBinder stub;

    /** The app activated the token (activation is not offered over the service); Android hosts the service. */
    @Before
    public void activatedTokenAndItsService() throws Exception {
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        user = new User(activity);
        app = TokenTest.activated(activity);
        app.WTXT_VerifyPassword("246810", null);
        stub = Robolectric.buildService(WTXTImplementationV0Service.class).create().get().onBind(null);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity.getPackageName(), WTXTImplementationV0Service.class.getName()), stub);
    }

    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    @Test
    public void boundClientReachesTheServicesToken() throws Exception {
        WTXTImplementationService client = new WTXTImplementationService(activity, activity.getPackageName());
        Host.idle();
        WTXTModuleInfo info = new WTXTModuleInfo();
        client.WTXT_GetModuleInfo(info);
        assertEquals("13800000000", new String(info.getUserInfo().getSzMobileNum()).trim());

        user.run(() -> {
            client.WTXT_UserAuthenticate();
            return null;
        }, "pin 246810");
        int idx = client.WTXT_GenSM2CoKeyPair(1);
        assertEquals(List.of("pin"), user.seen);
        app.WTXT_RequestCertWithCA(idx, 1, "010002", "{}", 0);
        app.WTXT_ImportSM2CoEncryptKeyPairWithCA(idx, "010002");
        assertTrue(new X509CertificateHolder(client.WTXT_ReadCert(idx, 1)).getSubject().toString().contains("张三"));

        WTXTEccPublicKeyBlob signKey = new WTXTEccPublicKeyBlob();
        client.WTXT_ExportSM2CoPublicKey(idx, 1, signKey);
        WTXTHandle hash = new WTXTHandle();
        client.WTXT_HashInit(0, signKey, new byte[0], hash);
        byte[] e = client.WTXT_Hash(hash, "to be signed".getBytes());
        WTXTEccSignatureBlob sig = new WTXTEccSignatureBlob();
        client.WTXT_SM2CoSign(idx, 1, e, sig);
        client.WTXT_SM2Verify(signKey, e, sig);
        e[0] ^= 1;
        try {
            client.WTXT_SM2Verify(signKey, e, sig);
            fail("a changed digest verified");
        } catch (WTXTException x) {
            assertEquals(0x000F0007, x.getErrorCode());
        }

        WTXTEccPublicKeyBlob encKey = new WTXTEccPublicKeyBlob();
        client.WTXT_ExportSM2CoPublicKey(idx, 2, encKey);
        WTXTEccCipherBlob cipher = new WTXTEccCipherBlob();
        client.WTXT_SM2Encrypt(encKey, "secret".getBytes(), cipher);
        assertArrayEquals("secret".getBytes(), client.WTXT_SM2CoDecrypt(idx, 2, cipher));
    }

    /** From another app's process the binder has no local interface, so every argument crosses a Parcel. */
    @Test
    public void sessionKeyEncryptsAcrossProcesses() throws Exception {
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity.getPackageName(), WTXTImplementationV0Service.class.getName()), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                        return stub.transact(code, data, reply, flags);
                    }
                });
        WTXTImplementationService client = new WTXTImplementationService(activity, activity.getPackageName());
        Host.idle();
        int idx = app.WTXT_GenSM2CoKeyPair(1);
        app.WTXT_RequestCertWithCA(idx, 1, "010002", "{}", 0);
        app.WTXT_ImportSM2CoEncryptKeyPairWithCA(idx, "010002");
        WTXTEccPublicKeyBlob encKey = new WTXTEccPublicKeyBlob();
        client.WTXT_ExportSM2CoPublicKey(idx, 2, encKey);

        WTXTEccCipherBlob wrapped = new WTXTEccCipherBlob();
        WTXTHandle out = new WTXTHandle();
        client.WTXT_GenExportSessionKey(0, encKey, wrapped, out);
        WTXTBlockCipherParam param = new WTXTBlockCipherParam();
        param.setbIV(new byte[16]);
        param.setUiPaddingType(1);
        client.WTXT_EncryptInit(out, param);
        byte[] plain = "a message longer than one block".getBytes();
        byte[] ct = Arrays.concatenate(client.WTXT_EncryptUpdate(out, plain), client.WTXT_EncryptFinal(out));

        WTXTHandle in = new WTXTHandle();
        app.WTXT_ImportSessionKey(idx, 2, 0, wrapped, in);
        app.WTXT_DecryptInit(in, param);
        assertArrayEquals(plain, app.WTXT_Decrypt(in, ct));
    }

    @Test
    public void callBeforeTheConnectionArrivesFails() throws Exception {
        WTXTImplementationService client = new WTXTImplementationService(activity, activity.getPackageName());
        WTXTModuleInfo info = new WTXTModuleInfo();
        assertFails(() -> client.WTXT_GenSM2CoKeyPair(1));
        assertFails(() -> client.WTXT_ReadCert(0, 1));
        assertFails(() -> client.WTXT_SM2Verify(new WTXTEccPublicKeyBlob(), new byte[32], new WTXTEccSignatureBlob()));
        assertFails(() -> client.WTXT_UserAuthenticate());
        assertFails(() -> client.WTXT_GetModuleInfo(info));
        assertNull(info.getUserInfo());

        Host.idle();
        client.WTXT_GetModuleInfo(info);
        assertEquals("13800000000", new String(info.getUserInfo().getSzMobileNum()).trim());
    }

    /** Two client apps call the service in turn; each then reads the error code of its own call. */
    @Test
    public void eachClientProcessReadsItsOwnErrorCode() throws Exception {
        WTXTImplementationV0AIDLService service = WTXTImplementationV0AIDLService.Stub.asInterface(stub);
        ShadowBinder.setCallingPid(1001);
        assertNull(service.WTXTV0_ReadCert(1, 0));
        ShadowBinder.setCallingPid(1002);
        service.WTXTV0_GetLocalPinMode();
        assertEquals(0, service.WTXTV0_GetErrorCode());
        ShadowBinder.setCallingPid(1001);
        assertEquals(0x000F000C, service.WTXTV0_GetErrorCode());
    }

    private static void assertFails(ThrowingRunnable call) {
        assertEquals(WTXTException.Err_WTXT_FAIL, assertThrows(WTXTException.class, call).getErrorCode());
    }
}
