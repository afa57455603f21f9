/*
 * A fingerprint dialog for devices below Android 9, using FingerprintManagerCompat. The caller
 * must set the manager and the listener before showing it. init runs in onActivityCreated, reports
 * support 1 and starts the scan. Each rejected finger counts down error and shows a red retry
 * title, which a delayed runnable resets after 500 ms. Success and errors report a status and
 * dismiss the dialog. The cancel button or a back cancel reports status 0, and every dismissal
 * cancels the scan and clears pending title resets.
 */
package com.belrelor.xtkey.wrapper.verify;

import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.belrelor.xtkey.wrapper.R;
import com.belrelor.xtkey.wrapper.base.BaseDialogFragment;

public class VerifyFingerprintDialogFragment extends BaseDialogFragment {

    private TextView tvTitle;
    private View layoutView;

    /**
     * Set through setFingerprintManager before the dialog is shown, and used without a null check
     * in init.
     */
    private FingerprintManagerCompat fingerprintManager;
    private OnFingerprintStatusListener onStatusListener;
    /**
     * Shared by the cancel button, onCancel and onDismiss, any of which stops the scan.
     */
    private CancellationSignal cancellationSignal = new CancellationSignal();

    /**
     * Counts down by one for each rejected finger, starting at 5. It also decides how a lockout is
     * reported.
     */
    private int error = 5;
    /**
     * The delay in milliseconds before the title is restored after a failed attempt.
     */
    private int delayed = 500;

    /**
     * A no-argument Handler binds to the looper of the constructing thread. VerifyManager creates
     * this fragment on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.wt_LibDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.wt_dialog_fingerprint, container);
        initView();
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starting here means the views exist and getActivity is available to the callback.
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;//设置宽度
            window.setAttributes(params);
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back or outside-touch cancel stops the scan and reports status 0. The cancel button
        // path reports status 0 itself, because dismissAllowingStateLoss does not trigger
        // onCancel.
        cancellationSignal.cancel();
        onStatusListener.onStatus(0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the scan and drops a pending title reset so neither can run after the dialog is gone.
        cancellationSignal.cancel();
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private void initView() {
        Button btnCancel = layoutView.findViewById(R.id.btnCancel);
        tvTitle = layoutView.findViewById(R.id.tvTitle);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancellationSignal.cancel();
                onStatusListener.onStatus(0);
                dismissAllowingStateLoss();
            }
        });
    }

    private void init() {
        // Recreated from saved state (e.g. rotation) it has no manager or listener: it closes.
        if (onStatusListener == null) {
            dismissAllowingStateLoss();
            return;
        }
        // Support is reported before the scan starts, because VerifyManager has already checked
        // hardware and enrollment before showing this dialog.
        onStatusListener.onSupport(1);
        FingerprintManagerCompat.AuthenticationCallback authenticationCallback = new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);
                switch (errMsgId) {
                    case FingerprintManager.FINGERPRINT_ERROR_CANCELED://取消
                        onStatusListener.onStatus(0);
                        break;
                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT://超过最大错误数
                        // error is below 5 after any rejection and 5 when none were seen. In the
                        // second case the error dialog reports status 2 when it is dismissed.
                        if (error < 5) {
                            onStatusListener.onStatus(2);
                        } else if (error == 5) {
                            VerifyFingerprintErrorDialogFragment dialogFragment = new VerifyFingerprintErrorDialogFragment();
                            dialogFragment.setOnFingerprintStatusListener(onStatusListener);
                            dialogFragment.show(getActivity().getFragmentManager(), "VerifyFingerprintErrorDialogFragment");
                        }
                        // Both lockout branches close this dialog. The error dialog is added
                        // separately to the activity's fragment manager, so it stays open after
                        // this one closes.
                        dismissAllowingStateLoss();
                        break;
                    // Any other error reports status 2 and closes the dialog.
                    default:
                        onStatusListener.onStatus(2);
                        dismissAllowingStateLoss();
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                tvTitle.setText(R.string.wt_verifySuccess);
                onStatusListener.onStatus(1);
                dismissAllowingStateLoss();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // The check uses the count from before this failure's decrement. Failures one to
                // four (error 5 down to 2) show the retry message with a timed reset. The fifth
                // failure (error 1) shows the too-many-errors message with no reset, and error
                // then becomes 0.
                if (error > 1) {
                    tvTitle.setText(R.string.wt_recognitionFailedPleaseTryAgain);
                    tvTitle.setTextColor(getActivity().getColor(R.color.wt_red_ff4444));
                    // A later failure inside the delay window posts another reset, so each failure
                    // gets its own reset.
                    handler.postDelayed(runnable, delayed);
                } else {
                    tvTitle.setText(R.string.wt_tooManyErrorsPleaseTryAgainLater);
                    tvTitle.setTextColor(getActivity().getColor(R.color.wt_red_ff4444));
                }
                error--;
            }
        };
        // No crypto object and flags 0; results arrive only through authenticationCallback.
        fingerprintManager.authenticate(null, 0, cancellationSignal, authenticationCallback, null);
    }

    /**
     * Restores the default title text and black colour. It is posted through handler, so it runs
     * on the UI thread.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tvTitle.setTextColor(getActivity().getColor(R.color.wt_textBlack));
            tvTitle.setText(R.string.wt_verifyFingerprint);
        }
    };

    /**
     * Must be called before show, because init dereferences the manager.
     */
    void setFingerprintManager(FingerprintManagerCompat fingerprintManager) {
        this.fingerprintManager = fingerprintManager;
    }

    /**
     * Must be called before show. If it is still null, init closes the dialog without reporting
     * anything.
     */
    void setOnFingerprintStatusListener(OnFingerprintStatusListener onStatusListener) {
        this.onStatusListener = onStatusListener;
    }
}
