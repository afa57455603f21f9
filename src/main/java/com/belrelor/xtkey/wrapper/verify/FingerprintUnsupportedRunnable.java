/*
 * Shows the "phone does not support fingerprint" toast and records support 0 in the shared field
 * of the given VerifyManager. Because it shows a Toast, it must run on a thread with a Looper,
 * such as the UI thread.
 */
package com.belrelor.xtkey.wrapper.verify;

import android.widget.Toast;

import com.belrelor.xtkey.wrapper.R;

class FingerprintUnsupportedRunnable implements Runnable {

    final VerifyManager manager;

    FingerprintUnsupportedRunnable(VerifyManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Toast.makeText(manager.context, R.string.wt_yourPhoneDoesNotSupportFingerprint, Toast.LENGTH_SHORT).show();
        manager.fingerprintSupport = 0;
    }
}
