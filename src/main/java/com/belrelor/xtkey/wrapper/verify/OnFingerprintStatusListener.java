/*
 * Receives support codes (0 or 1) and status codes (0, 1 or 2) from the fingerprint verifiers.
 */
package com.belrelor.xtkey.wrapper.verify;

public interface OnFingerprintStatusListener {
    void onSupport(Integer fingerprintSupport);
    void onStatus(Integer status);
}
