/*
 * Binds a set of EditText fields to a shared on-screen keyboard dialog in place of the system
 * input method. Callers chain with(context), addEditText or addEditTexts, and then create(). Until
 * create() runs there is no fragment, so the touch, focus and back-key handlers do nothing except
 * hide the system keyboard. A touch on a field points the fragment at that field, shows it, and
 * records it in the shared manager so that a later create() can dismiss it. The context is cast to
 * Activity to reach its fragment manager.
 */
package com.belrelor.xtkey.wrapper.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SecurityKeyboard {

    private final Context context;
    /**
     * Every registered field; the focus handler checks all of them before dismissing the keyboard.
     */
    private final List<EditText> focusEditTexts = new ArrayList<>();
    private SecurityKeyboardDialogFragment dialogFragment;

    private SecurityKeyboard(Context context){
        this.context = context;
    }

    /**
     * This has effect only after create(), since before then there is no fragment to pass the
     * listener to.
     */
    public void setOnShowChangeListener(OnShowChangeListener onShowChangeListener){
        if (dialogFragment != null) {
            dialogFragment.setOnShowChangeListener(onShowChangeListener);
        }
    }

    /**
     * @return keyboard height
     */
    public int getHeight(){
        // Returns 0 while no dialog exists; otherwise it returns the layout height measured by the
        // fragment.
        if(dialogFragment !=null && dialogFragment.getDialog() != null){
            return dialogFragment.getHeight();
        }
        return 0;
    }

    /**
     * Hides the keyboard if it is showing.
     */
    public void dismiss(){
        if (dialogFragment !=null
                && dialogFragment.getDialog() != null
                && dialogFragment.getDialog().isShowing()){
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    public static SecurityKeyboard with(Context context){
        return new SecurityKeyboard(context);
    }

    public SecurityKeyboard addEditText(final EditText editText){
        focusEditTexts.add(editText);
        // Passing the field with a null list makes disableShowSoftInput act on this one field.
        disableShowSoftInput(editText, null);
        setEditTextListener(editText);
        return this;
    }

    public SecurityKeyboard addEditTexts(List<EditText> list){
        focusEditTexts.addAll(list);
        disableShowSoftInput(null, list);
        for(EditText e : list){
            setEditTextListener(e);
        }
        return this;
    }

    public SecurityKeyboard create(){

        // dismiss a keyboard still showing from an earlier instance
        SecurityKeyboardDialogFragment previous = SecurityKeyboardManager.Singleton.INSTANCE.getInstance().getSecurityKeyboard();
        if (previous !=null && previous.getDialog() != null && previous.getDialog().isShowing()){
            previous.dismissAllowingStateLoss();
        }
        // Each call replaces this instance's fragment; the handlers read the field at event time,
        // so they use the newest one.
        dialogFragment = new SecurityKeyboardDialogFragment();
        return this;
    }

    private void setEditTextListener(final EditText editText){
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press acts. Returning false below lets the EditText still
                // handle the touch, so it takes focus and places the cursor.
                if(event.getAction() == MotionEvent.ACTION_DOWN){

                    if (dialogFragment != null){
                        // Bound on every press, so keys type into whichever registered field was
                        // touched last, even while the dialog is already showing.
                        dialogFragment.setEditText(editText);
                    }

                    hideSystemKeyboardView(editText);

                    // Shown only when no dialog exists yet or it is hidden, so repeated taps don't
                    // show the fragment twice.
                    if(dialogFragment !=null
                            && (dialogFragment.getDialog()==null || !dialogFragment.getDialog().isShowing())){
                        dialogFragment.show(((Activity)context).getFragmentManager(), "SecurityKeyboardDialogFragment");
                        SecurityKeyboardManager.Singleton.INSTANCE.getInstance().setSecurityKeyboard(dialogFragment);
                    }
                }
                return false;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The keyboard stays open when another registered field holds focus, as when
                    // moving between two fields.
                    for(EditText et : focusEditTexts) {
                        if(et.hasFocus()) {
                            return;
                        }
                    }
                    if (dialogFragment !=null
                            && dialogFragment.getDialog() != null
                            && dialogFragment.getDialog().isShowing()){
                        dialogFragment.dismissAllowingStateLoss();
                    }
                }
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the back key only when it closed the keyboard; otherwise the event
                // passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dialogFragment !=null
                            && dialogFragment.getDialog() != null
                            && dialogFragment.getDialog().isShowing()){
                        dialogFragment.dismissAllowingStateLoss();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    // in order to disable the virtual input method
    private void disableShowSoftInput(EditText view, List<EditText> list) {

        // setShowSoftInputOnFocus is looked up by reflection. If the lookup or the invoke fails,
        // the exception is printed and the fields keep their default behaviour.
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            if (view != null){
                method.invoke(view, false);
            }else {
                // With no single field given, the list is used, so the list must then be non-null.
                for(EditText ev : list){
                    method.invoke(ev, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideSystemKeyboardView(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides a system keyboard already open on the field's window, so it doesn't stay under the
        // custom one.
        if(inputMethodManager.isActive()){
            inputMethodManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        }
    }
}
