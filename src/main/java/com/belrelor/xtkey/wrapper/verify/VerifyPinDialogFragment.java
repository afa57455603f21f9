/*
 * Shows a PIN-entry dialog whose layout and text come from the shared VerifyPinSetting, takes the
 * PIN through a SecurityKeyboard, and passes it to an OnStatusListener. onCreate builds the
 * strings, onCreateView picks and binds the layout, and onActivityCreated wires the keyboard and
 * buttons, so the view fields are set before init uses them. After a submit, input and cancelling
 * stay locked until the caller calls success, failed or retry. setOnStatusListener has to be
 * called before the user can submit or cancel, because both paths call the listener directly.
 */
package com.belrelor.xtkey.wrapper.verify;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelor.xtkey.wrapper.R;
import com.belrelor.xtkey.wrapper.base.BaseDialogFragment;
import com.belrelor.xtkey.wrapper.keyboard.OnShowChangeListener;
import com.belrelor.xtkey.wrapper.keyboard.SecurityKeyboard;

@SuppressWarnings("ConstantConditions")
public class VerifyPinDialogFragment extends BaseDialogFragment {
    /**
     * isDefault stays true only for the library's own layouts, and only then does initView write
     * the title and hint; isCustom marks the fixed-length layout, which switches the length check
     * to an exact match.
     */
    private boolean isDefault = true;
    private boolean isCustom = false;
    /**
     * Read once when the fragment is constructed, so later changes to the settings do not reach a
     * dialog that already exists.
     */
    private final String pinCodeName = VerifyPinSetting.getPinCodeName();
    private EditText etPin;
    private TextView tvTitle;
    private Button btnDetermine, btnCancel;
    private SecurityKeyboard keyboard;
    private View layout;
    private final OnCancelListener listener = VerifyPinSetting.getOnCancelListener();
    private String title, etHint, pleaseEnterPinFirst, pleaseEnterCorrectDigits, pleaseEnterCorrectDigitsCustom, numberOfVerificationErrors;
    private OnStatusListener onStatusListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,R.style.wt_LibDialog);
        initSetting();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order of choice: a preset View, but only if its context is this fragment's activity;
        // then a layout resource; then the custom built-in layout; else the default built-in
        // layout.
        View layout = VerifyPinSetting.getLayout();
        if(layout != null && layout.getContext() == this.getActivity()){
            isDefault = false;
            this.layout = layout;
        } else if (VerifyPinSetting.getLayoutRes() != null) {
            isDefault = false;
            this.layout = inflater.inflate(VerifyPinSetting.getLayoutRes(), container);
        } else if (VerifyPinSetting.isUseCustom()){
            isCustom = true;
            this.layout = inflater.inflate(R.layout.wt_dialog_input_pin_custom, container);
        } else {
            this.layout = inflater.inflate(R.layout.wt_dialog_input_pin, container);
        }
        // Must run here, since init in onActivityCreated uses the fields it fills.
        initView();
        return this.layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // 280dp is converted to pixels for the screen density, e.g. 560 px at density 2.0.
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
            window.setAttributes(params);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Status 0 reports a cancel, whether from back, an outside touch or the cancel button; a
        // submit reports 1.
        onStatusListener.onStatus(0);
        keyboard.dismiss();
        if (listener != null) listener.onCancel();
    }

    /**
     * dismissAllowingStateLoss closes the dialog even when the activity state has already been
     * saved.
     */
    void success() {
        dismissAllowingStateLoss();
    }

    void failed() {
        dismissAllowingStateLoss();
    }

    void retry(int triesLeft) {
        // triesLeft is inserted into the error text, and input is unlocked so the user can try again.
        tvTitle.setText(String.format(numberOfVerificationErrors, triesLeft));
        waitResult(false);
    }

    private void initSetting() {
        this.title = getString(R.string.wt_verifyPin);
        this.etHint = getString(R.string.wt_pleaseEnterPin);
        this.pleaseEnterPinFirst = getString(R.string.wt_pleaseEnterPinFirst);
        this.pleaseEnterCorrectDigits = getString(R.string.wt_pleaseEnterCorrectDigits);
        // The custom length is put into the message now, so it stays fixed for the life of this
        // dialog.
        this.pleaseEnterCorrectDigitsCustom = String.format(getString(R.string.wt_pleaseEnterCorrectDigitsCustom), VerifyPinSetting.getCustomPinLength());
        this.numberOfVerificationErrors = getString(R.string.wt_numberOfVerificationErrors);
        // Each string is renamed after formatting; a preset title below still takes precedence
        // over the renamed one.
        if (this.pinCodeName != null) {
            this.title = replace(title);
            this.etHint = replace(etHint);
            this.pleaseEnterPinFirst = replace(pleaseEnterPinFirst);
            this.pleaseEnterCorrectDigits = replace(pleaseEnterCorrectDigits);
            this.pleaseEnterCorrectDigitsCustom = replace(pleaseEnterCorrectDigitsCustom);
            this.numberOfVerificationErrors = replace(numberOfVerificationErrors);
        }
        if (VerifyPinSetting.getTitle() != null) {
            this.title = VerifyPinSetting.getTitle();
        }
    }

    private String replace(String string) {
        // Every occurrence is replaced; a string without the marker comes back unchanged.
        return string.replace("PIN码", pinCodeName);
    }

    private void initView() {
        tvTitle = layout.findViewById(R.id.wtTvTitle);
        etPin = layout.findViewById(R.id.wtEtPin);
        btnDetermine = layout.findViewById(R.id.wtBtnDetermine);
        btnCancel = layout.findViewById(R.id.wtBtnCancel);
        if (isDefault) {
            tvTitle.setText(title);
            // The custom layout's field must be a CustomEditText, which gets the expected length
            // in place of a hint.
            if (isCustom) {
                ((CustomEditText) etPin).setPinLength(VerifyPinSetting.getCustomPinLength());
            } else {
                etPin.setHint(etHint);
            }
        }
    }

    private void init() {
        // Measured once, before the keyboard appears, so the later repositioning uses the dialog's
        // natural height.
        final int dialogHeight = getHeight();
        keyboard = SecurityKeyboard.with(getActivity()).addEditText(etPin).create();
        btnDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: empty gives a toast; the custom layout needs exactly the set
                // length; otherwise at least 6 characters, with 6 and 16 filled into the message.
                String pin = etPin.getText().toString().trim();
                if (TextUtils.isEmpty(pin)) {
                    Toast.makeText(getActivity(), pleaseEnterPinFirst, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isCustom) {
                    if (pin.length() != VerifyPinSetting.getCustomPinLength()) {
                        Toast.makeText(getActivity(), pleaseEnterCorrectDigitsCustom, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (pin.length() < 6) {
                        Toast.makeText(getActivity(), String.format(pleaseEnterCorrectDigits, 6, 16), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The PIN goes out before status 1, then the keyboard hides and input locks until
                // success, failed or retry.
                onStatusListener.onPin(pin);
                onStatusListener.onStatus(1);
                keyboard.dismiss();
                tvTitle.setText(R.string.wt_waitingForVerificationResults);
                waitResult(true);
            }
        });
        keyboard.setOnShowChangeListener(new OnShowChangeListener() {
            @Override
            public void onShowChange(boolean isShowing) {
                // The keyboard can report a change after the dialog is gone, so nothing is moved
                // then.
                if (getDialog() == null) return;
                Window window = getDialog().getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    if (isShowing) {
                        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                        // Example: screen 1920, keyboard 600, dialog 400 gives bottom 1320, center
                        // 960 + 200 = 1160, noHidZone 160 and y = -40.
                        int screenHeight = wm.getDefaultDisplay().getHeight();
                        int bottom = screenHeight - keyboard.getHeight();
                        int center = (screenHeight / 2) + (dialogHeight / 2);
                        int noHidZone = bottom - center;
                        params.y = noHidZone - 200;
                        window.setAttributes(params);
                    } else {
                        // Hiding the keyboard puts the window back at its default offset.
                        params.y = 0;
                        window.setAttributes(params);
                    }
                }
            }
        });
        // A supplied layout may have no cancel button, so wiring stops here.
        if (btnCancel == null) return;
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = getDialog();
                // cancel() ends in onCancel, which reports status 0 and calls the cancel listener.
                if (dialog != null) dialog.cancel();
            }
        });
    }


    private int getHeight() {
        // 0 as a measure spec means unspecified size, so the layout reports the height it wants.
        layout.measure(0, 0);
        return layout.getMeasuredHeight();
    }

    /**
     * true locks the field, the confirm button, back and outside-touch cancel; false restores all
     * four.
     */
    private void waitResult(boolean flag) {
        etPin.setEnabled(!flag);
        btnDetermine.setClickable(!flag);
        setCancelable(!flag);
        getDialog().setCanceledOnTouchOutside(!flag);
    }

    void setOnStatusListener(OnStatusListener onStatusListener) {
        this.onStatusListener = onStatusListener;
    }

    /**
     * onStatus gets 0 on cancel and 1 on submit; onPin gets the trimmed PIN.
     */
    public interface OnStatusListener {
        void onStatus(Integer status);

        void onPin(String pin);
    }
}
