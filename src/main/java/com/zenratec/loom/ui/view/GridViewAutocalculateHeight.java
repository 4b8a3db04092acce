package com.zenratec.loom.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, once expanded, takes the full height of all its rows instead of scrolling, so
 * several month grids can be stacked inside one ScrollView.
 */
public class GridViewAutocalculateHeight extends GridView {

    private boolean expanded = false;

    public GridViewAutocalculateHeight(Context context) {
        super(context);
    }

    public GridViewAutocalculateHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewAutocalculateHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest AT_MOST size a MeasureSpec can carry lets GridView measure every row.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
