/*
 * Draws a dashed black vertical line down a RecyclerView at half the avatar dimension from the
 * left edge, spanning the full canvas height. The path is rebuilt on each draw pass before the
 * superclass draws, so anything the superclass paints afterwards sits on top of the line.
 */
package com.zenratec.loom.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.zenratec.loom.R;

public class RecycleViewWithLineLeft extends RecyclerView {

    Paint linePaint = new Paint();
    Path linePath = new Path();

    public RecycleViewWithLineLeft(Context context) {
        super(context);
        initPaint();
    }

    public RecycleViewWithLineLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RecycleViewWithLineLeft(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        linePath.reset();
        // Integer division halves the dimension: 48px puts the line at x = 24, and 49px also gives
        // 24.
        linePath.moveTo(getContext().getResources().getDimensionPixelOffset(R.dimen.iv_avatar_sharing) / 2, 0);
        linePath.lineTo(getContext().getResources().getDimensionPixelOffset(R.dimen.iv_avatar_sharing) / 2, canvas.getHeight());
        canvas.drawPath(linePath, linePaint);
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // This repeats the onDraw path for the pass that draws the children; drawing before
        // super.dispatchDraw keeps the line beneath the rows.
        linePath.reset();
        linePath.moveTo(getContext().getResources().getDimensionPixelOffset(R.dimen.iv_avatar_sharing) / 2, 0);
        linePath.lineTo(getContext().getResources().getDimensionPixelOffset(R.dimen.iv_avatar_sharing) / 2, canvas.getHeight());
        canvas.drawPath(linePath, linePaint);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Runs once per constructor; the paint is then reused unchanged by every draw as an opaque
     * black 6px dashed stroke.
     */
    private void initPaint() {
        linePaint.setARGB(255, 0, 0, 0);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6);
        linePaint.setPathEffect(new DashPathEffect(new float[] {20, 10, 10}, 0));
    }
}
