/*
 * KeyboardView that repaints special keys on top of the base drawing. onDraw lets the base class
 * draw every key first. It then walks the keys and overdraws the logo key, the three layout-switch
 * keys, delete and shift, choosing by key code, with backgrounds, labels and icons sized to fit.
 * The dialog fragment supplies the logo and the current case through the two setters.
 */
package com.belrelor.xtkey.wrapper.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.belrelor.xtkey.wrapper.R;

import java.util.List;

public class SecurityKeyboardView extends KeyboardView {

    private final Context context;
    /**
     * Logo taken from KeyBoardSetting; when it is null, drawLogo falls back to the bundled
     * drawable.
     */
    private Drawable keyboardLogo;
    /**
     * Set by the fragment on each case change; it picks the shift icon.
     */
    private boolean isUpper = false;
    private static final int KEY_LOGO = 10000;
    private static final int KEY_LETTER= -11;
    private static final int KEY_NUMBER= -12;
    private static final int KEY_SYMBOL= -13;

    public SecurityKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the base drawing, so these calls paint over what the base class drew for the
        // same key.
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            switch (key.codes[0]) {
                case KEY_LOGO:
                    drawLogo(canvas, key);
                    break;

                case KEY_LETTER:
                case KEY_NUMBER:
                case KEY_SYMBOL:
                    drawChange(canvas, key);
                    break;

                case Keyboard.KEYCODE_DELETE:
                    drawKeyBackground(R.drawable.wt_keyboard_key_features_shadow, canvas, key);
                    drawIcon(R.drawable.keyboard_delete, canvas, key);
                    break;

                case Keyboard.KEYCODE_SHIFT:
                    drawKeyBackground(R.drawable.wt_keyboard_key_shadow, canvas, key);
                    if(isUpper){
                        drawIcon(R.drawable.keyboard_upper, canvas, key);
                    }else {
                        drawIcon(R.drawable.keyboard_lower, canvas, key);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void drawChange(Canvas canvas, Keyboard.Key key) {
        drawKeyBackground(R.drawable.wt_keyboard_key_features_shadow, canvas, key);
        drawText(canvas, key);
    }

    private void drawKeyBackground(int drawableId, Canvas canvas, Keyboard.Key key) {
        Drawable drawable = context.getDrawable(drawableId);
        int[] drawableState = key.getCurrentDrawableState();
        // Keys with code 0 keep the drawable's default state; the others take the key's pressed
        // state.
        if (key.codes[0] != 0) {
            drawable.setState(drawableState);
        }
        drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
        drawable.draw(canvas);
    }

    private void drawText(Canvas canvas, Keyboard.Key key) {
        Rect rect = new Rect();
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setColor(context.getColor(R.color.wt_keyTextColor));
        // 18sp is converted to pixels using the display metrics.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics()));
        paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), rect);
        // The label is centered horizontally. The baseline sits at key.y + (height + text
        // height)/2, so the text's box is centered vertically. Example: a key 60 high at y 0 with
        // text 20 high puts the baseline at 40.
        canvas.drawText(key.label.toString(), key.x + (key.width / 2), key.y + ((key.height + rect.height()) / 2), paint);
    }

    private void drawIcon(int drawableId, Canvas canvas, Keyboard.Key key) {
        Drawable dIcon = context.getDrawable(drawableId);
        int intrinsicWidth = dIcon.getIntrinsicWidth();
        int intrinsicHeight = dIcon.getIntrinsicHeight();
        // Halves both sides until the icon fits the key, which keeps its aspect ratio. Example: a
        // 96x96 icon in an 80x60 key becomes 48x48.
        while (intrinsicWidth > key.width || intrinsicHeight > key.height)
        {
            intrinsicWidth /= 2;
            intrinsicHeight /= 2;
        }

        // Centers the icon: for that 48x48 icon in the 80-wide key, left is key.x + 16 and right
        // is key.x + 64.
        int l = key.x + (key.width - intrinsicWidth) / 2;
        int t = key.y + (key.height - intrinsicHeight) / 2;
        int r = key.x + (key.width + intrinsicWidth) / 2;
        int b = key.y + (key.height + intrinsicHeight) / 2;

        // key.icon is set only for drawing and reset to null afterwards, so the key holds no icon
        // between frames.
        key.icon = dIcon;
        key.icon.setBounds(l, t, r , b);
        key.icon.draw(canvas);
        key.icon = null;
    }

    private void drawLogo(Canvas canvas, Keyboard.Key key){
        Rect rect = new Rect();
        Paint paint = new Paint();
        // Fills the key with the keyboard background color first, covering what the base class
        // drew there.
        paint.setColor(context.getColor(R.color.wt_keyboardBgColor));
        rect.set(key.x, key.y, key.x + key.width, key.y + key.height);
        canvas.drawRect(rect, paint);

        Drawable dIcon = keyboardLogo;
        if(dIcon == null){
            dIcon = context.getDrawable(R.drawable.keyboard_logo);
        }
        int intrinsicWidth = dIcon.getIntrinsicWidth();
        int intrinsicHeight = dIcon.getIntrinsicHeight();
        // Same fit-and-center steps as drawIcon.
        while (intrinsicWidth > key.width || intrinsicHeight > key.height)
        {
            intrinsicWidth /= 2;
            intrinsicHeight /= 2;
        }

        int l = key.x + (key.width - intrinsicWidth) / 2;
        int t = key.y + (key.height - intrinsicHeight) / 2;
        int r = key.x + (key.width + intrinsicWidth) / 2;
        int b = key.y + (key.height + intrinsicHeight) / 2;

        key.icon = dIcon;
        key.icon.setBounds(l, t, r , b);
        key.icon.draw(canvas);
        key.icon = null;
    }

    public void setKeyboardLogo(Drawable keyboardLogo) {
        this.keyboardLogo = keyboardLogo;
    }

    public void setUpper(boolean upper) {
        isUpper = upper;
    }
}
