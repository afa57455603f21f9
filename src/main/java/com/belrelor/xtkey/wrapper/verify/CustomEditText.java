/*
 * An EditText that draws a row of pinLength rounded boxes on top of its normal rendering, with a
 * filled circle in each box whose index is below the current text length, so typed characters
 * appear as dots. setPinLength sets both the box count and the input length cap. onMeasure derives
 * all box geometry from the measured width, and draw reads it. With pinLength left at 0 the draw
 * loop paints no boxes.
 */
package com.belrelor.xtkey.wrapper.verify;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.belrelor.xtkey.wrapper.R;

public class CustomEditText extends EditText {

    private int height;

    private float gapWidth,pinWidth;

    private float rectRadius, radius;
    private float textY;

    private int pinLength;

    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Paint circlePaint = new Paint();

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Also replaces any existing input filters with a single LengthFilter, so the text can never
     * hold more characters than there are boxes.
     */
    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(pinLength)});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        height = getMeasuredHeight();
        // The width is split into pinLength*9+1 units: each box is 8 units, with one-unit gaps
        // between boxes and at both ends. For example, a width of 370 with pinLength 4 gives 37
        // units, so gap 10 and box 80, and 4*80+5*10 fills the 370 exactly.
        gapWidth = getMeasuredWidth() / (pinLength * 9f + 1);
        pinWidth = gapWidth * 8f;
        rectRadius = gapWidth;
        radius = gapWidth;

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // This is the baseline that vertically centres one line of textPaint text within the view
        // height.
        textY = ((height + textHeight) / 2) - metrics.descent;
    }

    @Override
    public void draw(Canvas canvas) {
        // The superclass draws first, so the boxes and dots paint over the standard EditText
        // rendering.
        super.draw(canvas);
        float start = gapWidth;
        for (int i = 0; i < pinLength; i++) {
            drawBg(canvas, start);
            // Slot i gets a dot only once at least i+1 characters have been entered.
            if (length() > i) {
                drawCircle(canvas, start);
            }
            start += pinWidth + gapWidth;
        }
    }

    private void init() {
        bgPaint.setColor(getResources().getColor(R.color.wt_gray_f2f2f2));
        circlePaint.setColor(Color.BLACK);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(5);
        // Converts 16sp to pixels using the system display metrics.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                Resources.getSystem().getDisplayMetrics()));
    }

    private void drawBg(Canvas canvas, float start) {
        // Each box spans the full view height, with corners rounded by one gap unit.
        canvas.drawRoundRect(start, 0, start + pinWidth, height, rectRadius, rectRadius, bgPaint);
    }

    private void drawText(Canvas canvas, float start, String string) {
        float startX = start + (pinWidth - textPaint.measureText(string)) / 2;
        canvas.drawText(string, startX, textY, textPaint);
    }

    private void drawCircle(Canvas canvas, float start) {
        // The dot is centred in its box, and its radius equals one gap unit.
        canvas.drawCircle(pinWidth / 2 + start, height / 2f, radius, circlePaint);
    }

}
