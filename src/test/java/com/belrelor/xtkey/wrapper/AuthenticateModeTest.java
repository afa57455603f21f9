package com.belrelor.xtkey.wrapper;

import static com.belrelor.xtkey.wrapper.WTXTImplementation.LOCAL_AUTH_MODE_FACE;
import static com.belrelor.xtkey.wrapper.WTXTImplementation.LOCAL_AUTH_MODE_PIN;
import static com.belrelor.xtkey.wrapper.WTXTImplementation.LOCAL_AUTH_MODE_TOUCH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import host.Host;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** Local authentication mode (PIN / fingerprint) on a phone with one enrolled finger, SDK 35 (BiometricPrompt). */
@RunWith(RobolectricTestRunner.class)
public class AuthenticateModeTest {
    private ActivityController<Activity> screen;
    private Activity activity;
    private ShadowFingerprintManager sensor;
    private WTXTImplementation imp;
    private User user;

    @Before
    public void activatedToken() throws Exception {
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        sensor = Host.fingerprintSensor(activity);
        imp = TokenTest.activated(activity);
        user = new User(activity);
    }

    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    @Test
    public void touchModeKeepsTheVerifiedPin_thenAFingerprintUnlocksGatedCalls() throws Exception {
        user.run(mode(LOCAL_AUTH_MODE_TOUCH), "pin 246810", "fingerprint match");
        assertEquals(LOCAL_AUTH_MODE_TOUCH, imp.WTXT_GetAuthenticateMode());
        assertEquals("246810", new String(imp.WTXTV0_GetLocalPin()));

        assertEquals(0, (int) user.run(() -> imp.WTXT_GenSM2CoKeyPair(1), "fingerprint match"));
        assertEquals(List.of("pin", "fingerprint", "fingerprint"), user.seen);

        user.run(mode(LOCAL_AUTH_MODE_PIN), "fingerprint match");
        assertEquals(LOCAL_AUTH_MODE_PIN, imp.WTXT_GetAuthenticateMode());
    }

    @Test
    public void fingerprintWithAStaleLocalPinFails_andTheNextCallAsksAgain() throws Exception {
        user.run(mode(LOCAL_AUTH_MODE_TOUCH), "pin 246810", "fingerprint match");
        imp.WTXTV0_SetLocalPin("135790".getBytes());
        assertEquals(0x00100007, code(() -> imp.WTXT_GenSM2CoKeyPair(1), "fingerprint match"));
        assertEquals(0x000F0010, code(() -> imp.WTXT_GenSM2CoKeyPair(1), "fingerprint cancel"));
        assertEquals(List.of("pin", "fingerprint", "fingerprint", "fingerprint"), user.seen);
    }

    @Test
    public void faceIsRefusedWithItsToast_unknownModeWithInvalidArgument() throws Exception {
        assertEquals(0x000F000F, code(mode(LOCAL_AUTH_MODE_FACE), "pin 246810"));
        assertEquals(activity.getString(R.string.wt_faceIsNotSupported), ShadowToast.getTextOfLatestToast());
        assertEquals(0x000F0003, code(mode(7), "pin 246810"));
        assertEquals(LOCAL_AUTH_MODE_PIN, imp.WTXT_GetAuthenticateMode());
    }

    @Test
    public void withoutFingerprintHardwareAGatedCallFallsBackToThePin() throws Exception {
        user.run(mode(LOCAL_AUTH_MODE_TOUCH), "pin 246810", "fingerprint match");
        sensor.setIsHardwareDetected(false);
        assertEquals(0, (int) user.run(() -> imp.WTXT_GenSM2CoKeyPair(1), "pin 246810"));
        assertEquals(List.of("pin", "fingerprint", "pin"), user.seen);
        assertEquals(activity.getString(R.string.wt_yourPhoneDoesNotSupportFingerprint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledFingerprintEndsTheCall() throws Exception {
        user.run(mode(LOCAL_AUTH_MODE_TOUCH), "pin 246810", "fingerprint match");
        assertEquals(0x000F0010, code(() -> imp.WTXT_GenSM2CoKeyPair(1), "fingerprint cancel"));
        assertEquals(0x000F0010, code(mode(LOCAL_AUTH_MODE_PIN), "fingerprint cancel"));
        assertEquals(LOCAL_AUTH_MODE_TOUCH, imp.WTXT_GetAuthenticateMode());
    }

    @Test
    public void lockoutFallsBackToThePin_withTheNoticeOnlyWhenNoFingerWasRejected() throws Exception {
        user.run(mode(LOCAL_AUTH_MODE_TOUCH), "pin 246810", "fingerprint match");
        assertEquals(0, (int) user.run(() -> imp.WTXT_GenSM2CoKeyPair(1), "fingerprint lockout", "pin 246810"));
        imp.WTXT_Logout();
        assertEquals(1, (int) user.run(() -> imp.WTXT_GenSM2CoKeyPair(1), "fingerprint reject", "fingerprint lockout", "pin 246810"));
        assertEquals(List.of("pin", "fingerprint", "fingerprint", "lockout notice", "pin",
                "fingerprint", "fingerprint", "pin"), user.seen);
    }

    private Callable<Void> mode(int mode) {
        return () -> {
            imp.WTXT_SetAuthenticateMode(mode);
            return null;
        };
    }

    private int code(Callable<?> call, String... answers) throws Exception {
        try {
            user.run(call, answers);
        } catch (WTXTException e) {
            return e.getErrorCode();
        }
        fail("no WTXTException");
        return 0;
    }
}
