/*
 * A facade that callers can use from any thread. Each verify method posts its UI work to the
 * Activity with runOnUiThread and returns at once, and results arrive later in volatile fields
 * that callers poll through the getters. The context must be an Activity. For PINs, verifyPin
 * shows the dialog, whose listener stores the entered PIN and the status. The success, failed and
 * retry methods clear pinStatus, then forward to that same dialog. For fingerprints,
 * verifyFingerprint clears the status and chooses BiometricPrompt on Android 9 and above, or the
 * dialog below that. checkFingerprint pre-checks the device and records failure codes itself.
 */
package com.belrelor.xtkey.wrapper.verify;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.belrelor.xtkey.wrapper.R;

public class VerifyManager {

    private String pin;
    /**
     * A null value means no result yet. The field is written on the UI thread and is volatile so
     * polling threads see the update.
     */
    private volatile Integer pinStatus = null;
    /**
     * This field is package-private so FingerprintUnsupportedRunnable can write it.
     * verifyFingerprint does not reset it, so it keeps the last value across attempts.
     */
    volatile Integer fingerprintSupport = null;
    private volatile Integer fingerprintStatus = null;

    final Context context;
    /**
     * Assigned only inside verifyPin's UI runnable. The notify methods dereference it, so
     * verifyPin must have run first.
     */
    private VerifyPinDialogFragment verifyPinDialogFragment;

    /**
     * Always shows the "face not supported" toast and returns false.
     */
    public boolean getFaceSupport() {
        Toast.makeText(context, R.string.wt_faceIsNotSupported, Toast.LENGTH_SHORT).show();
        return false;
    }

    public VerifyManager(Context context) {
        this.context = context;
    }

    /**
     * 弹窗输入 PIN
     */
    public void verifyPin() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call creates a new dialog and replaces the stored reference. Whether it can
                // be cancelled comes from VerifyPinSetting.
                verifyPinDialogFragment = new VerifyPinDialogFragment();
                verifyPinDialogFragment.setCancelable(VerifyPinSetting.isCancelable());
                verifyPinDialogFragment.setOnStatusListener(new VerifyPinDialogFragment.OnStatusListener() {
                    @Override
                    public void onStatus(Integer status) {
                        pinStatus = status;
                    }

                    @Override
                    public void onPin(String pin) {
                        VerifyManager.this.pin = pin;
                    }
                });
                verifyPinDialogFragment.show(((Activity) context).getFragmentManager(), "VerifyPinDialogFragment");
            }
        });
    }

    /**
     * 通知 PIN 弹窗验证成功
     */
    public void verifyPinSuccess() {
        // pinStatus is cleared before posting, so a poller waits for the dialog's next status
        // instead of rereading the one just handled.
        pinStatus = null;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyPinDialogFragment.success();
            }
        });
    }

    /**
     * 通知 PIN 弹窗验证失败
     */
    public void verifyPinFailed() {
        pinStatus = null;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyPinDialogFragment.failed();
            }
        });
    }

    /**
     * 通知 PIN 弹窗重新输入
     */
    public void verifyPinRetry(int triesLeft) {
        pinStatus = null;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The number of tries left is passed through unchanged to the dialog.
                verifyPinDialogFragment.retry(triesLeft);
            }
        });
    }

    /**
     * 指纹验证
     */
    public void verifyFingerprint() {
        // Cleared first, so a poller never reads the previous attempt's status.
        fingerprintStatus = null;
        // VERSION_CODES.P is API level 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            fingerprint28();
        } else {
            fingerprint23();
        }
    }

    /** Android 9 及以上指纹验证 */
    private void fingerprint28() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On Android 9 and above, FingerprintManagerCompat is used only for this
                // pre-check, and BiometricPrompt performs the actual authentication. The check
                // runs on the UI thread because it can show toasts.
                if (checkFingerprint() == null) {
                    return;
                }
                // The prompt starts in the constructor, so no reference to the instance needs to
                // be kept.
                new VerifyFingerprint(context, new OnFingerprintStatusListener() {
                    @Override
                    public void onSupport(Integer fingerprintSupport) {
                        VerifyManager.this.fingerprintSupport = fingerprintSupport;
                    }

                    @Override
                    public void onStatus(Integer status) {
                        VerifyManager.this.fingerprintStatus = status;
                    }
                });
            }
        });
    }

    /** Android 9 以下指纹验证弹窗 */
    private void fingerprint23() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FingerprintManagerCompat fingerprintManager = checkFingerprint();
                if (fingerprintManager == null) {
                    return;
                }
                VerifyFingerprintDialogFragment verifyFingerprintDialogFragment = new VerifyFingerprintDialogFragment();
                verifyFingerprintDialogFragment.setFingerprintManager(fingerprintManager);
                verifyFingerprintDialogFragment.setOnFingerprintStatusListener(new OnFingerprintStatusListener() {
                    @Override
                    public void onSupport(Integer fingerprintSupport) {
                        VerifyManager.this.fingerprintSupport = fingerprintSupport;
                    }

                    @Override
                    public void onStatus(Integer status) {
                        VerifyManager.this.fingerprintStatus = status;
                    }
                });
                verifyFingerprintDialogFragment.show(((Activity) context).getFragmentManager(), "VerifyFingerprintDialogFragment");
            }
        });
    }

    /** 校验指纹 */
    private FingerprintManagerCompat checkFingerprint() {
        FingerprintManagerCompat fingerprintManager;
        //获取实例时可能抛出异常
        try {
            fingerprintManager = FingerprintManagerCompat.from(context);
        } catch (Exception e) {
            Toast.makeText(context, R.string.wt_yourPhoneDoesNotSupportFingerprint, Toast.LENGTH_SHORT).show();
            // The status stays null in this case, so callers must also read the support value to
            // detect the outcome.
            fingerprintSupport = 0;
            return null;
        }
        if (!fingerprintManager.isHardwareDetected()) {
            Toast.makeText(context, R.string.wt_yourPhoneDoesNotSupportFingerprint, Toast.LENGTH_SHORT).show();
            fingerprintSupport = 0;
            return null;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            Toast.makeText(context, R.string.wt_noSystemFingerprintDetected, Toast.LENGTH_SHORT).show();
            // Hardware is present but no fingerprint is enrolled. The codes set here, support 1
            // and status 2, match the BiometricPrompt no-biometrics branch.
            fingerprintSupport = 1;
            fingerprintStatus = 2;
            return null;
        }
        return fingerprintManager;
    }

    /**
     * 获取指纹验证状态：0 取消，1 成功，2 失败或未录入指纹
     */
    public Integer getFingerprintStatus() {
        // Returns null until an outcome has been recorded for the current attempt.
        return fingerprintStatus;
    }

    /**
     * 获取终端是否支持指纹识别：0 不支持，1 支持
     */
    public Integer getFingerprintSupport() {
        return fingerprintSupport;
    }

    /**
     * 获取 PIN
     */
    public String getPin() {
        return pin;
    }

    /**
     * 获取 PIN 状态
     */
    public Integer getPinStatus() {
        return pinStatus;
    }
}
