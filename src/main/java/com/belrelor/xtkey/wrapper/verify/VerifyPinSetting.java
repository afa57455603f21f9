/*
 * Holds the PIN dialog settings in one process-wide instance kept by an enum, so every static
 * getter and the dialog read the same values. Instance setters return the instance for chaining
 * after init(), while setLayout and setOnCancelListener are static.
 */
package com.belrelor.xtkey.wrapper.verify;

import android.view.View;

public class VerifyPinSetting {
    /**
     * Integer so that null means no resource was set; the dialog checks it for null.
     */
    private Integer layoutRes;
    private String title, pinCodeName;
    private OnCancelListener listener;
    /**
     * The dialog uses this View only if it was created with the dialog's own activity as context.
     */
    private View layout;
    private boolean cancelable = true, useCustom = false;
    /**
     * Default 6; with the custom layout the dialog requires the PIN to have exactly this many
     * characters.
     */
    private int customPinLength = 6;

    /**
     * Returns the shared instance and never creates a new one.
     */
    public static VerifyPinSetting init() {
        return Singleton.INSTANCE.getInstance();
    }

    public VerifyPinSetting setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public static void setLayout(View layout) {
        init().layout = layout;
    }

    public static Integer getLayoutRes() {
        return init().layoutRes;
    }

    public static String getTitle() {
        return init().title;
    }

    public static String getPinCodeName() {
        return init().pinCodeName;
    }

    public static boolean isCancelable() {
        return init().cancelable;
    }

    public static boolean isUseCustom() {
        return init().useCustom;
    }

    public static int getCustomPinLength() {
        return init().customPinLength;
    }

    public static void setOnCancelListener(OnCancelListener listener) {
        init().listener = listener;
    }

    public static View getLayout() {
        return init().layout;
    }

    public static OnCancelListener getOnCancelListener() {
        return init().listener;
    }

    public VerifyPinSetting setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public VerifyPinSetting setCustomPinLength(int customPinLength) {
        this.customPinLength = customPinLength;
        return this;
    }

    public VerifyPinSetting setPinCodeName(String pinCodeName) {
        this.pinCodeName = pinCodeName;
        return this;
    }

    public VerifyPinSetting setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * No method here sets this back to false once called.
     */
    public VerifyPinSetting useCustom() {
        useCustom = true;
        return this;
    }

    /**
     * The single setting is built once, when the enum constant is first initialized.
     */
    enum Singleton {
        INSTANCE;
        private final VerifyPinSetting setting;

        Singleton() {
            setting = new VerifyPinSetting();
        }

        VerifyPinSetting getInstance() {
            return setting;
        }

    }
}
