/*
 * Shows the fingerprint dialog and the lock-out notice directly on a Robolectric activity and
 * drives the shadow fingerprint sensor to succeed, fail or raise an error. Every listener callback
 * is appended to reports in call order, and tests compare that list along with dialog visibility.
 * The fingerprint dialog reports "support 1" when it starts, then a status: 1 after a match, 0
 * after cancel, 2 after a lockout. The notice reports 2 only when it is closed. show() uses the
 * tag "notice" for both fragments, so lookups by that tag find whichever one is showing.
 */
package com.belrelor.xtkey.wrapper.verify;

import static host.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.belrelor.xtkey.wrapper.R;
import com.belrelor.xtkey.wrapper.base.BaseDialogFragment;

import host.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

/** The pre-Android-9 fingerprint dialog and the lock-out notice, shown directly (SDK 35 uses BiometricPrompt). */
@RunWith(RobolectricTestRunner.class)
public class FingerprintDialogTest {
    private ActivityController<Activity> screen;
    private Activity activity;
    private ShadowFingerprintManager sensor;
    private final List<String> reports = new ArrayList<>();
    /**
     * Recording both callbacks in one list also captures their order.
     */
    private final OnFingerprintStatusListener listener = new OnFingerprintStatusListener() {
        @Override
        public void onSupport(Integer support) {
            reports.add("support " + support);
        }

        @Override
        public void onStatus(Integer status) {
            reports.add("status " + status);
        }
    };

    @Before
    public void phoneWithOneFinger() {
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        sensor = Host.fingerprintSensor(activity);
    }

    @Test
    public void matchReportsSuccess_rejectionsFlashThenStay() {
        Dialog dialog = showFingerprintDialog();
        TextView title = dialog.findViewById(R.id.tvTitle);
        assertEquals(activity.getString(R.string.wt_verifyFingerprint), title.getText().toString());
        // Each of the first four rejections shows the retry message, and the title reverts after
        // 500 ms of looper time.
        for (int rejected = 1; rejected <= 4; rejected++) {
            sensor.authenticationFails();
            idle();
            assertEquals(activity.getString(R.string.wt_recognitionFailedPleaseTryAgain), title.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(activity.getString(R.string.wt_verifyFingerprint), title.getText().toString());
        }
        // The fifth rejection leaves the too-many-errors title in place after the same 500 ms.
        sensor.authenticationFails();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(activity.getString(R.string.wt_tooManyErrorsPleaseTryAgainLater), title.getText().toString());

        // A match still counts after that message: status 1 is reported and the dialog closes.
        sensor.authenticationSucceeds();
        idle();
        assertEquals(List.of("support 1", "status 1"), reports);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelButtonReportsCancelled() {
        Dialog dialog = showFingerprintDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals(List.of("support 1", "status 0"), reports);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lockoutAfterARejectionReportsFailure() {
        Dialog dialog = showFingerprintDialog();
        sensor.authenticationFails();
        idle();
        // The shadow keeps the system callback in a static field. The test reaches it by
        // reflection to deliver a lockout error after one rejection.
        FingerprintManager.AuthenticationCallback system = ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        system.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked out");
        idle();
        assertEquals(List.of("support 1", "status 2"), reports);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rotationStopsTheScan_andTheRestoredDialogClosesItself() {
        showFingerprintDialog();
        // Recreating the activity stands for a rotation. The restored dialog removes itself, and
        // the sensor has no scan left, so driving it throws IllegalStateException. No status is
        // reported.
        screen.recreate();
        idle();
        assertNull(screen.get().getFragmentManager().findFragmentByTag("notice"));
        assertThrows(IllegalStateException.class, sensor::authenticationFails);
        assertEquals(List.of("support 1"), reports);
    }

    @Test
    public void aSecondFingerprintRequestStartsWithNoStatus() {
        VerifyManager manager = new VerifyManager(activity);
        manager.verifyFingerprint();
        idle();
        Host.answerFingerprint(() -> "match");
        idle();
        assertEquals(1, (int) manager.getFingerprintStatus());
        // A new request clears the status from the earlier match, so it reads null until the user
        // answers again.
        manager.verifyFingerprint();
        assertNull(manager.getFingerprintStatus());
    }

    @Test
    public void lockoutNoticeReportsFailureWhenClosed() {
        VerifyFingerprintErrorDialogFragment notice = new VerifyFingerprintErrorDialogFragment();
        notice.setOnFingerprintStatusListener(listener);
        Dialog dialog = show(notice);
        assertEquals(activity.getString(R.string.wt_tooManyErrorsPleaseTryAgainLater),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        // The notice reports nothing while it is open; its status comes only from the cancel
        // button.
        assertTrue(reports.isEmpty());
        dialog.findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals(List.of("status 2"), reports);
        assertNull(activity.getFragmentManager().findFragmentByTag("notice"));
    }

    private Dialog showFingerprintDialog() {
        VerifyFingerprintDialogFragment fragment = new VerifyFingerprintDialogFragment();
        fragment.setFingerprintManager(FingerprintManagerCompat.from(activity));
        fragment.setOnFingerprintStatusListener(listener);
        return show(fragment);
    }

    private Dialog show(BaseDialogFragment fragment) {
        // Both the rotation and notice tests look fragments up by this tag.
        fragment.show(activity.getFragmentManager(), "notice");
        idle();
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }
}
