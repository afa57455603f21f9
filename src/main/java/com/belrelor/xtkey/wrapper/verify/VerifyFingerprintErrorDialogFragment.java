/*
 * A dialog that reuses the fingerprint layout to show the too-many-errors title. Its only button
 * closes it. Every dismissal, whether by the button or by back, reports status 2 to the listener,
 * which must be set before the dialog is shown.
 */
package com.belrelor.xtkey.wrapper.verify;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrelor.xtkey.wrapper.R;
import com.belrelor.xtkey.wrapper.base.BaseDialogFragment;

public class VerifyFingerprintErrorDialogFragment extends BaseDialogFragment {

    private View layoutView;
    private OnFingerprintStatusListener onStatusListener;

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
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A back cancel also ends in a dismissal, so status 2 is reported on every path that
        // closes this dialog.
        onStatusListener.onStatus(2);
    }

    private void initView() {
        Button btnCancel = layoutView.findViewById(R.id.btnCancel);
        TextView tvTitle = layoutView.findViewById(R.id.tvTitle);
        // Replaces the layout's default title text with the too-many-errors message.
        tvTitle.setText(R.string.wt_tooManyErrorsPleaseTryAgainLater);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through here triggers onDismiss, which reports status 2.
                dismissAllowingStateLoss();
            }
        });
    }

    void setOnFingerprintStatusListener(OnFingerprintStatusListener onStatusListener) {
        this.onStatusListener = onStatusListener;
    }
}
