/*
 * A callback with one no-argument method that signals a cancellation.
 */
package com.belrelor.xtkey.wrapper.verify;

public interface OnCancelListener {
    void onCancel();
}
