/*
 * Told true when the keyboard dialog starts and false when it is dismissed.
 */
package com.belrelor.xtkey.wrapper.keyboard;

public interface OnShowChangeListener {
    void onShowChange(boolean show);
}
