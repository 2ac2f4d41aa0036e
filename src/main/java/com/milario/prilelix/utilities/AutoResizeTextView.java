/*
 * Keeps the largest requested size in maxTextSize. On each layout pass it measures the text at
 * smaller and smaller sizes with a StaticLayout until the height fits the padded area. setTextSize
 * and text changes both request a new layout so the fit is worked out again. The fitted size goes
 * through the superclass setter, which leaves maxTextSize untouched.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, down to a floor of 8sp, until it fits inside the view's
 * padded bounds. The size set by setTextSize is the largest it uses.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * Held in pixels, since it always comes from getTextSize.
     */
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize returns pixels, so the stored maximum is in pixels whatever unit the caller
        // used.
        maxTextSize = getTextSize();
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Compound padding includes any drawables, so this width and height are the room left for
        // the text itself.
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // With no room or no text, the current size stays as it is.
        if (width > 0 && height > 0 && getText().length() > 0) {
            float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                    getResources().getDisplayMetrics());
            TextPaint paint = new TextPaint(getPaint());
            float size = maxTextSize;
            paint.setTextSize(size);
            // Steps down one pixel at a time. Example: at 40px the text needs 120px of height in a
            // 100px box, and at 38px it needs 96px, so the loop stops at 38.
            while (size > minSize && textHeight(paint, width) > height) {
                // Math.max stops the last step from going below the 8sp floor. Text that still
                // does not fit at the floor is left at that size.
                size = Math.max(minSize, size - 1);
                paint.setTextSize(size);
            }
            if (size != getTextSize()) {
                // super keeps maxTextSize, the size the caller asked for
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private int textHeight(TextPaint paint, int width) {
        // Height of the text wrapped to width, using this view's line spacing and with font
        // padding included.
        return new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true).getHeight();
    }
}
