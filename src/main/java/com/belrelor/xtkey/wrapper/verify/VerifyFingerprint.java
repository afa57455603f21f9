/*
 * Starts a BiometricPrompt as soon as it is constructed and translates its outcomes into support
 * and status codes for the listener. The constructor calls initFingerprint, which builds the
 * prompt with a cancel button and a callback, then authenticates on the main executor using the
 * shared CancellationSignal. In every branch that reports both codes, support is reported before
 * status. The isMaxErrors flag decides how a lockout is reported. The context must be an Activity,
 * because the lockout branch casts it to show a dialog.
 */
package com.belrelor.xtkey.wrapper.verify;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.widget.Toast;

import com.belrelor.xtkey.wrapper.R;

class VerifyFingerprint {

    private Context context;
    private OnFingerprintStatusListener onStatusListener;
    /**
     * The prompt and the cancel button share this signal. A CancellationSignal cannot be reset
     * once cancelled, so each instance serves only one prompt.
     */
    private CancellationSignal cancellationSignal = new CancellationSignal();

    /**
     * Stays true until the first rejected finger in this prompt, and is never set back to true.
     */
    private boolean isMaxErrors = true;

    public VerifyFingerprint(Context context, OnFingerprintStatusListener onStatusListener) {
        this.context = context;
        this.onStatusListener = onStatusListener;
        initFingerprint();
    }

    private void initFingerprint() {
        BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(context)
                .setTitle(context.getString(R.string.wt_verifyFingerprint))
                .setDescription("")
                .setNegativeButton(context.getString(R.string.wt_cancel), context.getMainExecutor(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button reports supported with status 0, then stops
                        // authentication.
                        onStatusListener.onSupport(1);
                        onStatusListener.onStatus(0);
                        cancellationSignal.cancel();
                    }
                })
                .build();

        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                switch (errorCode) {
                    case BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE://指纹硬件不可用
                        Toast.makeText(context, R.string.wt_yourPhoneDoesNotSupportFingerprint, Toast.LENGTH_SHORT).show();
                        onStatusListener.onSupport(0);
                        break;
                    case BiometricPrompt.BIOMETRIC_ERROR_CANCELED://取消
                        onStatusListener.onSupport(1);
                        onStatusListener.onStatus(0);
                        break;
                    case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT://超过最大错误数
                        onStatusListener.onSupport(1);
                        // A lockout arriving before any rejected finger in this prompt shows the
                        // error dialog, which reports status 2 when it is dismissed. After a
                        // rejection, status 2 is reported immediately.
                        if (isMaxErrors) {
                            VerifyFingerprintErrorDialogFragment dialogFragment = new VerifyFingerprintErrorDialogFragment();
                            dialogFragment.setOnFingerprintStatusListener(onStatusListener);
                            // This cast is why the context must be an Activity. The dialog is
                            // added through the platform fragment manager.
                            dialogFragment.show(((Activity) context).getFragmentManager(), "VerifyFingerprintErrorDialogFragment");
                        } else {
                            onStatusListener.onStatus(2);
                        }
                        break;
                    case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED://用户取消
                        onStatusListener.onSupport(1);
                        onStatusListener.onStatus(0);
                        break;
                    case BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS://系统没设置指纹
                        Toast.makeText(context, R.string.wt_noSystemFingerprintDetected, Toast.LENGTH_SHORT).show();
                        onStatusListener.onSupport(1);
                        onStatusListener.onStatus(2);
                        break;
                    case BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT://当前设备没有指纹硬件
                        Toast.makeText(context, R.string.wt_yourPhoneDoesNotSupportFingerprint, Toast.LENGTH_SHORT).show();
                        onStatusListener.onSupport(0);
                        break;
                    // Any other error code counts as supported with status 2.
                    default:
                        onStatusListener.onSupport(1);
                        onStatusListener.onStatus(2);
                        break;
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                onStatusListener.onSupport(1);
                onStatusListener.onStatus(1);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                isMaxErrors = false;
            }
        };
        // Callbacks run on the main executor, so listener calls happen on the UI thread.
        biometricPrompt.authenticate(cancellationSignal, context.getMainExecutor(), callback);
    }

}
