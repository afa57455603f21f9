package com.belrelor.xtkey.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.hardware.biometrics.BiometricPrompt;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrelor.xtkey.wrapper.keyboard.SecurityKeyboardView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * The user at the screen while a PIN-gated call runs on a worker thread: answers the PIN dialog
 * (digits on the number pad, or "cancel") and the fingerprint prompt (match, reject, cancel,
 * lockout, error) in the order given, and closes the lock-out notice. {@link #seen} lists what
 * showed up.
 */
final class User {
    final List<String> seen = new ArrayList<>();
    private final Activity activity;
    private final Deque<String> answers = new ArrayDeque<>();

    User(Activity activity) {
        this.activity = activity;
    }

    /** Runs call on a worker, answering with answers ("pin 246810", "fingerprint match", ...). */
    <T> T run(Callable<T> call, String... answers) throws Exception {
        this.answers.addAll(List.of(answers));
        FutureTask<T> task = new FutureTask<>(call);
        Thread worker = new Thread(task, "worker");
        worker.setDaemon(true);
        worker.start();
        for (long end = System.currentTimeMillis() + 20_000; !task.isDone(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no result; seen " + seen);
            idle();
            answerPin();
            answerFingerprint();
        }
        idle();
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private String next(String dialog) {
        seen.add(dialog);
        String a = answers.poll();
        return a != null && a.startsWith(dialog + " ") ? a.substring(dialog.length() + 1) : "cancel";
    }

    private void answerPin() {
        DialogFragment pin = showing("VerifyPinDialogFragment");
        View field = pin == null ? null : pin.getDialog().findViewById(R.id.wtEtPin);
        if (field == null || !field.isEnabled()) return;
        String answer = next("pin");
        if (answer.equals("cancel")) {
            pin.getDialog().findViewById(R.id.wtBtnCancel).performClick();
            return;
        }
        touch(field, 1, 1);
        SecurityKeyboardView pad = showing("SecurityKeyboardDialogFragment").getDialog().findViewById(R.id.keyboardView);
        for (char c : answer.toCharArray()) {
            for (Keyboard.Key k : pad.getKeyboard().getKeys()) {
                if (k.codes[0] == c) {
                    touch(pad, k.x + k.width / 2 + pad.getPaddingLeft(), k.y + k.height / 2 + pad.getPaddingTop());
                    break;
                }
            }
        }
        pin.getDialog().findViewById(R.id.wtBtnDetermine).performClick();
        idle();
    }

    private void answerFingerprint() {
        DialogFragment notice = showing("VerifyFingerprintErrorDialogFragment");
        if (notice != null) {
            seen.add("lockout notice");
            notice.getDialog().findViewById(R.id.btnCancel).performClick();
        }
        if (ShadowBiometricPrompt.getCurrentPrompt() == null) return;
        switch (next("fingerprint")) {
            case "match" -> ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            case "reject" -> ShadowBiometricPrompt.failCurrentSessionOnce();
            case "lockout" -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked out");
            case "error" -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "sensor error");
            default -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        }
    }

    private DialogFragment showing(String tag) {
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
