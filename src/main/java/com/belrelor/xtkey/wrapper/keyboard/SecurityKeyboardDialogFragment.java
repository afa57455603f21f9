/*
 * Dialog that shows a randomized on-screen keyboard and types its keys into one bound EditText.
 * onCreateView inflates the layout and builds the Keyboard objects, and onActivityCreated picks
 * the starting layout and shuffles it. onStart docks the window at the bottom and applies
 * FLAG_SECURE when the shared settings ask for it. Key presses arrive through the action listener,
 * which switches layouts, toggles case, deletes text or inserts the key's code as a character;
 * each layout switch reshuffles the keys. The shared manager's reference is cleared when the
 * fragment is destroyed.
 */
package com.belrelor.xtkey.wrapper.keyboard;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelor.xtkey.wrapper.R;
import com.belrelor.xtkey.wrapper.base.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SecurityKeyboardDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private SecurityKeyboardView keyboardView;
    private Keyboard keyboardNumber;
    private Keyboard keyboardLetter;
    private Keyboard keyboardSymbol;
    /**
     * Key codes the layout XML gives to the logo key and the three layout-switch keys; the view
     * uses the same values to draw them.
     */
    private static final int KEY_LOGO = 10000;
    private static final int KEY_LETTER= -11;
    private static final int KEY_NUMBER= -12;
    private static final int KEY_SYMBOL= -13;
    /**
     * The last layout passed to setKeyBoard; the tvSequence button reshuffles it.
     */
    private int keyboardType;
    private boolean isUpper = false;
    private View layout;
    /**
     * Read once in onCreate, so changing the setting affects only fragments created afterwards.
     */
    private boolean isSafety;

    /**
     * Set by SecurityKeyboard on each touch of a field; onKey reads it on every key press.
     */
    private EditText editText;

    private OnShowChangeListener onShowChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.wt_KeyBoardDialog);
        isSafety = KeyBoardSetting.isSafety();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView needs the inflated layout, and onActivityCreated relies on the keyboards that
        // initView builds.
        layout = inflater.inflate(R.layout.wt_dialog_security_keyboard, container);
        initView();
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In digits-only mode only keyboardNumber exists, so the letter path must not run.
        if (KeyBoardSetting.isShowNumber()){
            setKeyBoard(KEY_NUMBER);
            setNumber();
        }
        else {
            isUpper = false;
            setKeyBoard(KEY_LETTER);
            setLetter();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            // A not-focusable dialog window leaves input focus with the activity, so the EditText
            // keeps its focus and cursor while keys are tapped.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            if(isSafety){
                // block screen capture of the keyboard window
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        // also secure the host activity's window; the flag is cleared again in 'onStop'
        if(isSafety){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // tell client, the keyboard has shown.
        if(onShowChangeListener != null){
            onShowChangeListener.onShowChange(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(isSafety){
            // Clears the flag added in onStart; the two stay paired because isSafety is fixed for
            // the fragment's life.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // tell client, the keyboard has dismissed.
        if(onShowChangeListener != null){
            onShowChangeListener.onShowChange(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This clears whatever fragment the manager holds, not only this one.
        SecurityKeyboardManager.Singleton.INSTANCE.getInstance().setSecurityKeyboard(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvSequence) {
            // Re-applies the current layout, which reshuffles its keys.
            setKeyBoard(keyboardType);
        } else if (id == R.id.tvComplete) {
            dismissAllowingStateLoss();
        }
    }

    int getHeight(){
        // Measure specs of 0 are UNSPECIFIED with no size, so the result is the layout's wanted
        // height with no parent limit.
        layout.measure(0,0);
        return layout.getMeasuredHeight();
    }

    private final KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener(){
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Read before the switch; start equals end for a bare cursor.
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            switch (primaryCode) {
                case KEY_LETTER:
                    isUpper = false;
                    // Switching to letters always resets to lower case, so setLetter draws
                    // lowercase letters and the shift icon matches.
                    keyboardView.setUpper(false);
                    setKeyBoard(KEY_LETTER);
                    break;

                case KEY_SYMBOL:
                    setKeyBoard(KEY_SYMBOL);
                    break;

                case KEY_NUMBER:
                    setKeyBoard(KEY_NUMBER);
                    break;

                case KEY_LOGO:
                    break;

                case Keyboard.KEYCODE_SHIFT:
                    changeLowerAndUpper();
                    break;

                case Keyboard.KEYCODE_DELETE:
                    if (editable != null && editable.length() > 0) {
                        // With a bare cursor at 0 nothing is deleted. A bare cursor removes the
                        // character before it; a selection removes the selection.
                        if (start > 0 || start != end) {
                            if(start == end) {
                                // Example: a cursor at 3 with no selection deletes the range 2 to
                                // 3, the character just before it.
                                editable.delete(start - 1, start);
                            } else {
                                editable.delete(start, end);
                            }
                        }
                    }
                    break;

                default:
                    // Every other code is typed as a character, replacing any selection. Labels
                    // and codes are shuffled together, so the typed character matches the shown
                    // label. Example: code 55 with text selected from 2 to 4 replaces those two
                    // characters with '7'.
                    editable.replace(start, end, Character.toString((char) primaryCode));
                    break;
            }
        }
    };

    private void initView() {
        keyboardView = layout.findViewById(R.id.keyboardView);
        // A null logo keeps the view's built-in drawable, and an empty title keeps the layout's
        // own text.
        Drawable drawable = KeyBoardSetting.getLogo();
        if (drawable != null){
            keyboardView.setKeyboardLogo(drawable);
        }
        TextView view = layout.findViewById(R.id.tvKeyboardName);
        String name = KeyBoardSetting.getTitle();
        if (!TextUtils.isEmpty(name)){
            view.setText(name);
        }
        TextView tvSequence = layout.findViewById(R.id.tvSequence);
        TextView tvComplete = layout.findViewById(R.id.tvComplete);
        tvSequence.setOnClickListener(this);
        tvComplete.setOnClickListener(this);
        initKeyBoardView();
    }

    private void initKeyBoardView(){
        if (KeyBoardSetting.isShowNumber()){
            keyboardNumber = new Keyboard(getActivity(), R.xml.keyboard_num_only);
            keyboardView.setKeyboard(keyboardNumber);
        }
        else {
            // All three layouts are built up front, so switching only changes which one the view
            // shows.
            keyboardNumber = new Keyboard(getActivity(), R.xml.keyboard_num);
            keyboardLetter = new Keyboard(getActivity(), R.xml.keyboard_letter);
            keyboardSymbol = new Keyboard(getActivity(), R.xml.keyboard_symbol);
            keyboardView.setKeyboard(keyboardLetter);
        }

        keyboardView.setEnabled(true);
        // Key previews are off, so no popup shows the pressed key.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(listener);
    }

    private void setLetter() {
        List<String> list = new ArrayList<>();
        List<Integer> intList = new ArrayList<>();
        // Draws random letters until 26 distinct ones are held, giving a random order of the
        // alphabet. 65 + random·26 falls in [65, 91) and casts to 'A'..'Z', while 97 gives
        // 'a'..'z'. Example: random 0.5 gives 78, which is 'N'.
        while (list.size() < 26) {
            char value;
            if (isUpper) {
                value = (char) (65 + Math.random() * 26);
            }
            else {
                value = (char) (97 + Math.random() * 26);
            }
            if (!list.contains(String.valueOf(value))) {
                list.add(String.valueOf(value));
                intList.add((int) value);
            }
        }

        List<Key> keyList = keyboardLetter.getKeys();
        for (Key key : keyList) {
            // Codes 65 to 122 cover both cases, so a key matches whatever its current case; each
            // match takes the next shuffled letter in key order.
            if (key.codes[0] >= 65 && key.codes[0] <= 122)
            {
                key.label = list.get(0);
                key.codes[0] = intList.get(0);
                list.remove(0);
                intList.remove(0);
            }
        }
    }

    private void setNumber() {
        List<String> strList = new ArrayList<>();
        List<Integer> intList = new ArrayList<>();
        // Same scheme as setLetter for the ten digits: 48 + random·10 gives '0'..'9'.
        while (strList.size() < 10) {
            char value = (char) (48 + Math.random() * 10);
            if (!strList.contains(String.valueOf(value))) {
                strList.add(String.valueOf(value));
                intList.add((int)value);
            }
        }
        List<Key> keyList = keyboardNumber.getKeys();
        for (Key key : keyList) {
            // Only digit keys are relabeled; keys such as delete keep their codes.
            if (key.codes[0] < 48 || key.codes[0] > 57) {
                continue;
            }
            key.label = strList.get(0);
            key.codes[0] = intList.get(0);
            strList.remove(0);
            intList.remove(0);
        }
    }

    private void setSymbol(){
        List<String> strList = new ArrayList<>();
        List<Integer> intList = new ArrayList<>();
        List<Key> keyList = keyboardSymbol.getKeys();
        // Shuffles the first 33 symbol keys among themselves by drawing random indices until 33
        // distinct codes are collected. The loop ends only if those 33 keys carry distinct codes.
        while (strList.size() < 33) {
            int i = (int) (Math.random()*33);
            int code = keyList.get(i).codes[0];
            if(!intList.contains(code)){
                strList.add(String.valueOf(keyList.get(i).label));
                intList.add(code);
            }
        }
        keyList = keyboardSymbol.getKeys();
        // Writes the drawn labels and codes back to keys 0 to 32 in order.
        for (int i=0; i <33; i++){
            Key key = keyList.get(i);
            key.label = strList.get(0);
            key.codes[0] = intList.get(0);
            strList.remove(0);
            intList.remove(0);
        }
    }

    private void changeLowerAndUpper() {
        isUpper = !isUpper;
        List<Key> keyList = keyboardLetter.getKeys();
        for (Key key : keyList) {
            if (key.codes[0] >= 65 && key.codes[0] <= 122)
            {
                if(isUpper){
                    key.label = key.label.toString().toUpperCase();
                    // A letter's code differs by 32 between cases, so 'a' (97) becomes 'A' (65).
                    // The label changes the same way, so label and code stay matched.
                    key.codes[0] -= 32;
                }else {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] += 32;
                }
            }
        }
        // The view reads isUpper to pick the shift icon, and setKeyboard makes it redraw with the
        // new labels.
        keyboardView.setUpper(isUpper);
        keyboardView.setKeyboard(keyboardLetter);
    }

    private void setKeyBoard(int code){
        // Recorded before the switch, so it is kept even for codes that change nothing.
        keyboardType = code;
        switch (code){
            case KEY_LETTER:
                setLetter();
                keyboardView.setKeyboard(keyboardLetter);
                break;

            case KEY_SYMBOL:
                setSymbol();
                keyboardView.setKeyboard(keyboardSymbol);
                break;

            case KEY_NUMBER:
                setNumber();
                keyboardView.setKeyboard(keyboardNumber);
                break;

            case KEY_LOGO:
                break;

            default:
                break;
        }
    }

    void setEditText(EditText editText){
        this.editText = editText;
    }

    void setOnShowChangeListener(OnShowChangeListener onShowChangeListener) {
        this.onShowChangeListener = onShowChangeListener;
    }
}
