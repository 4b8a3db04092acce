package com.zenratec.loom.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Share button in Facebook's colors, drawn by hand: a blue rounded box, darker while pressed,
 * with a white "f" mark on the left and the label in white bold after it.
 */
public class FacebookSharingButton extends TextView {
    private static final int FACEBOOK_BLUE = Color.parseColor("#4267B2");
    private static final int FACEBOOK_BLUE_PRESSED = Color.parseColor("#365899");

    Paint fillPaint = new Paint();
    Paint markPaint = new Paint();
    private RectF box = new RectF();
    private Rect markBounds = new Rect();

    public FacebookSharingButton(Context context) {
        super(context);
        initPaints();
    }

    public FacebookSharingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FacebookSharingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        markPaint.setAntiAlias(true);
        markPaint.setColor(Color.WHITE);
        markPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        setTextColor(Color.WHITE);
        setTypeface(getTypeface(), Typeface.BOLD);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // The box replaces any background the layout gives.
        setBackground(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The mark takes a square slot of the button's height on the left; the label is centred
        // in what is left.
        setPadding(h, getPaddingTop(), h / 4, getPaddingBottom());
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 8f;
        box.set(0, 0, getWidth(), getHeight());
        fillPaint.setColor(isPressed() ? FACEBOOK_BLUE_PRESSED : FACEBOOK_BLUE);
        canvas.drawRoundRect(box, radius, radius, fillPaint);

        markPaint.setTextSize(getHeight() * 0.6f);
        markPaint.getTextBounds("f", 0, 1, markBounds);
        canvas.drawText("f", getHeight() / 2f, getHeight() / 2f + markBounds.height() / 2f, markPaint);

        super.onDraw(canvas);
    }
}
