/*
 * Checks the full secure keyboard that the PIN field opens when number-only mode is off. setUp
 * resets the process-wide showNumber flag by reflection, opens the PIN dialog through
 * VerifyManager, and taps the field so the keyboard dialog appears. Key positions are shuffled, so
 * each press looks up a key by its code in the shown keyboard's key list. Codes -11, -12 and -13
 * are the page-switch keys these tests use. The tests check the typed text, deletion of a
 * character and of a selection, shift, page switching with reshuffling, FLAG_SECURE on both
 * windows, and closing through the complete button.
 */
package com.belrelor.xtkey.wrapper.keyboard;

import static host.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.view.WindowManager;
import android.widget.EditText;

import com.belrelor.xtkey.wrapper.R;
import com.belrelor.xtkey.wrapper.verify.VerifyManager;

import host.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The PIN field's secure keyboard when the app never called KeyBoardSetting.showNumber(). */
@RunWith(RobolectricTestRunner.class)
public class FullKeyboardTest {
    private ActivityController<Activity> screen;
    private Activity activity;
    private EditText field;
    private SecurityKeyboardView keys;
    private Dialog keyboard;

    @Before
    public void openKeyboard() throws Exception {
        // The setting is process-wide and has no way back from showNumber(), which CertModul.init()
        // (run by another test in this JVM) calls: put it back to the app default.
        Field showNumber = KeyBoardSetting.class.getDeclaredField("showNumber");
        // The field is private, so it must be made accessible before it can be reset.
        showNumber.setAccessible(true);
        showNumber.set(KeyBoardSetting.init(), false);
        KeyBoardSetting.init().setSafety(true);
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        new VerifyManager(activity).verifyPin();
        idle();
        field = Host.showing(activity, "VerifyPinDialogFragment").getDialog().findViewById(R.id.wtEtPin);
        // Tapping inside the PIN field is what brings up the keyboard dialog looked up on the next
        // line.
        Host.tap(field, 1, 1);
        keyboard = Host.showing(activity, "SecurityKeyboardDialogFragment").getDialog();
        keys = keyboard.findViewById(R.id.keyboardView);
    }

    @After
    public void closeScreen() {
        // Tearing the activity down lets each test open its own PIN dialog and keyboard.
        screen.pause().stop().destroy();
    }

    @Test
    public void typesLettersDigitsAndSymbols_deletes_closesOnComplete() {
        // While the keyboard is open, both the keyboard window and the activity window carry
        // FLAG_SECURE. After completion the activity's flag is cleared again.
        assertTrue(secure(keyboard.getWindow().getAttributes().flags));
        assertTrue(secure(activity.getWindow().getAttributes().flags));
        String typed = press('a', 'z');
        press(Keyboard.KEYCODE_SHIFT);
        typed += press('A', 'Z');
        // -12 switches to the digit page. -11 then returns to letters and -13 opens the symbol
        // page.
        press(-12);
        typed += press('0', '9');
        press(-11);
        press(-13);
        String symbol = press('!', '/');
        assertEquals(typed + symbol, field.getText().toString());
        press(Keyboard.KEYCODE_DELETE);
        assertEquals(typed, field.getText().toString());
        // With the first two characters selected, a single delete press removes both of them.
        field.setSelection(0, 2);
        press(Keyboard.KEYCODE_DELETE);
        assertEquals(typed.substring(2), field.getText().toString());

        keyboard.findViewById(R.id.tvComplete).performClick();
        idle();
        assertFalse(keyboard.isShowing());
        assertFalse(secure(activity.getWindow().getAttributes().flags));
    }

    @Test
    public void shiftTogglesCase_switchKeysChangePagesAndReshuffle() {
        List<String> letters = labels('a', 'z');
        assertEquals(26, letters.size());
        press(Keyboard.KEYCODE_SHIFT);
        assertEquals(26, labels('A', 'Z').size());
        assertEquals(0, labels('a', 'z').size());
        press(Keyboard.KEYCODE_SHIFT);
        assertEquals(letters, labels('a', 'z'));

        press(Keyboard.KEYCODE_SHIFT);
        press(-12);
        assertEquals(10, labels('0', '9').size());
        press(-11);
        // After a page switch the letter page returns in lower case even though shift was on, and
        // its order differs from the first layout.
        assertEquals("the letter page comes back in lower case", 26, labels('a', 'z').size());
        assertNotEquals("a switch reshuffles", letters, labels('a', 'z'));

        press(-13);
        List<String> symbols = labels('!', '~');
        // '!'..'~' minus letters and digits spans 32 ASCII symbols. The yen key adds one more,
        // giving the 33 keys expected on the symbol page.
        assertEquals(33, symbols.size() + labels('\u00a5', '\u00a5').size());
        // tvSequence reshuffles the symbol keys: the order changes while the set of labels stays
        // the same.
        keyboard.findViewById(R.id.tvSequence).performClick();
        assertNotEquals(symbols, labels('!', '~'));
        assertEquals(new TreeSet<>(symbols), new TreeSet<>(labels('!', '~')));
    }

    private static boolean secure(int flags) {
        return (flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /** Labels of the shown keys whose code lies in [lo, hi] (letters and digits left out of symbols). */
    private List<String> labels(char lo, char hi) {
        List<String> out = new ArrayList<>();
        for (Keyboard.Key k : keys.getKeyboard().getKeys()) {
            int c = k.codes[0];
            // The lo != '!' test drops letters and digits only for symbol queries, because the
            // '!'..'~' range also spans them.
            if (c >= lo && c <= hi && (lo != '!' || !Character.isLetterOrDigit(c))) out.add(String.valueOf(k.label));
        }
        return out;
    }

    /** Taps the first shown key coded in [lo, hi] and returns its character. */
    private String press(char lo, char hi) {
        for (Keyboard.Key k : keys.getKeyboard().getKeys()) {
            if (k.codes[0] >= lo && k.codes[0] <= hi) {
                // The key code cast to char is the character the field receives, so callers can
                // build the expected text.
                String c = String.valueOf((char) k.codes[0]);
                Host.tap(keys, k);
                return c;
            }
        }
        throw new AssertionError("no key in " + lo + ".." + hi);
    }

    private void press(int code) {
        for (Keyboard.Key k : keys.getKeyboard().getKeys()) {
            if (k.codes[0] == code) {
                Host.tap(keys, k);
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }
}
