package com.belrelor.xtkey.wrapper.base;

import android.app.DialogFragment;

/**
 * Common base of the wrapper's dialogs (PIN, fingerprint, secure keyboard); they bring everything they need.
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
