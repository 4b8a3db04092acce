/*
 * Reserves a gap of the given height above every row except the first and paints that gap with a
 * solid colour. getItemOffsets makes the space and onDraw fills it, so both must use the same
 * height and the same position check.
 */
package com.zenratec.loom.util.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given colour and height between the rows of a vertical list.
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public ColorDividerDecoration(int color, int height) {
        this.height = height;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only adapter positions above 0 get the gap, so the first row sits flush; a view with no
        // position (-1) gets none either.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = height;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) > 0) {
                int bottom = child.getTop();
                // Fills the reserved gap just above the child; for example, with height 2 and a
                // child top of 100, the rectangle spans 98 to 100 across the padded width.
                canvas.drawRect(left, bottom - height, right, bottom, paint);
            }
        }
    }
}
