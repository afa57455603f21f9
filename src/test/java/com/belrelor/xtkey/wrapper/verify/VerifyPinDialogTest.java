/*
 * Opens the PIN dialog the way WTXTImplementation does, after configuring it as CertModul does
 * with a number-only pad and a custom title. setUp taps the PIN field so the secure pad appears.
 * The tests type on the pad by key code because digit positions are shuffled. One digit is
 * rejected: the dialog stays open, the status stays null, and a toast asks for 6 digits. Six
 * digits submit the PIN: the status is 1, the manager holds the PIN, and the field is disabled.
 */
package com.belrelor.xtkey.wrapper.verify;

import static host.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;

import com.belrelor.xtkey.wrapper.R;
import com.belrelor.xtkey.wrapper.keyboard.KeyBoardSetting;
import com.belrelor.xtkey.wrapper.keyboard.SecurityKeyboardView;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The PIN dialog as WTXTImplementation opens it, configured as CertModul does. */
@RunWith(RobolectricTestRunner.class)
public class VerifyPinDialogTest {
    private ActivityController<Activity> screen;
    private Activity activity;
    private VerifyManager manager;
    private Dialog pinDialog;
    private CustomEditText etPin;

    @Before
    public void showPinDialog() {
        // Both settings are process-wide and must be set before verifyPin(), since the dialog and
        // pad take their form from them when they open.
        KeyBoardSetting.init().showNumber();
        VerifyPinSetting.init().setTitle("请输入数字证书PIN码").useCustom();
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        manager = new VerifyManager(activity);
        manager.verifyPin();
        idle();
        pinDialog = Host.showing(activity, "VerifyPinDialogFragment").getDialog();
        etPin = pinDialog.findViewById(R.id.wtEtPin);
        // Tapping the field opens the secure pad that the tests look up by tag.
        Host.tap(etPin, 1, 1);
    }

    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    @Test
    public void digitOnSecurePadLandsInPinField_tooFewDigitsKeepDialogOpen() {
        assertTrue(pinDialog.isShowing());
        SecurityKeyboardView pad = Host.showing(activity, "SecurityKeyboardDialogFragment").getDialog().findViewById(R.id.keyboardView);
        // The number pad has 12 keys, ten of them with digit codes; typeDigit skips the others.
        assertEquals(12, pad.getKeyboard().getKeys().size());

        String typed = typeDigit(pad, 0);
        assertEquals(typed, etPin.getText().toString());

        pinDialog.findViewById(R.id.wtBtnDetermine).performClick();
        idle();
        assertTrue(pinDialog.isShowing());
        // A rejected entry leaves the status null, so a caller still waiting for an answer keeps
        // waiting.
        assertNull(manager.getPinStatus());
        assertEquals(String.format(activity.getString(R.string.wt_pleaseEnterCorrectDigitsCustom), 6),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sixDigitsSubmitThePinAndLockTheDialog() {
        SecurityKeyboardView pad = Host.showing(activity, "SecurityKeyboardDialogFragment").getDialog().findViewById(R.id.keyboardView);
        StringBuilder pin = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            pin.append(typeDigit(pad, i));
        }
        pinDialog.findViewById(R.id.wtBtnDetermine).performClick();
        idle();
        assertEquals(Integer.valueOf(1), manager.getPinStatus());
        assertEquals(pin.toString(), manager.getPin());
        // After a successful submit the field is disabled, so nothing more can be typed into it.
        assertFalse(etPin.isEnabled());
    }

    /** Taps the n-th digit key of the pad (digits are shuffled) and returns the digit it carries. */
    private String typeDigit(SecurityKeyboardView pad, int n) {
        for (Keyboard.Key key : pad.getKeyboard().getKeys()) {
            // n-- == 0 counts down through the digit keys in list order, so n = 2 taps the third
            // digit key.
            if (key.codes[0] >= '0' && key.codes[0] <= '9' && n-- == 0) {
                String digit = String.valueOf((char) key.codes[0]);
                Host.tap(pad, key);
                return digit;
            }
        }
        throw new AssertionError("no digit key");
    }
}
