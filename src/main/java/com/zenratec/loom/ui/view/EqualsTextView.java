package com.zenratec.loom.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One letter of an alphabet index strip. The strip shares its height equally among the letters,
 * so each letter gets the same slot; when a slot is lower than the chosen text size, the text
 * shrinks to the slot height, and all letters of the strip keep an equal size.
 */
public class EqualsTextView extends TextView {

    /**
     * The size asked for through setTextSize, in pixels; 0 until then.
     */
    private float requestedSize;

    public EqualsTextView(Context context) {
        super(context);
        setIncludeFontPadding(false);
    }

    public EqualsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }

    @Override
    public void setTextSize(float size) {
        requestedSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        super.setTextSize(size);
        fitToHeight(getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToHeight(h);
    }

    private void fitToHeight(int height) {
        int available = height - getPaddingTop() - getPaddingBottom();
        if (requestedSize == 0 || available <= 0) {
            return;
        }
        // The line takes ascent plus descent; the size shrinks in proportion until that fits.
        Paint paint = new Paint(getPaint());
        paint.setTextSize(requestedSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float size = lineHeight > available ? requestedSize * available / lineHeight : requestedSize;
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
