package com.zenratec.loom.ui.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list: lays out the adapter's views side by side from the left, builds only those in
 * sight and reuses the ones scrolled out, scrolls and flings under the finger, and reports a tap
 * on a child through the OnItemClickListener. Its height, when not fixed by the layout, is that
 * of the first item.
 */
public class HListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;

    /**
     * Scroll position in pixels from the left of the first item.
     */
    private int scrollPos = 0;
    /**
     * Largest scroll position; unknown (MAX_VALUE) until the last item has been laid out.
     */
    private int maxScroll = Integer.MAX_VALUE;
    /**
     * Adapter position of the first child and its left edge in content pixels.
     */
    private int firstPosition = 0;
    private int firstLeft = 0;

    private List<List<View>> recycledViews = new ArrayList<>();
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private Rect hitRect = new Rect();

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetList();
        }

        @Override
        public void onInvalidated() {
            resetList();
        }
    };

    public HListView(Context context) {
        super(context);
        init(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null && Math.abs(distanceX) > Math.abs(distanceY)) {
                    // A sideways drag belongs to this list, not to a vertical list around it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scrollTo((int) (scrollPos + distanceX));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(scrollPos, 0, (int) -velocityX, 0, 0, maxScroll, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hitRect);
                    if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        recycledViews.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
            for (int i = 0; i < adapter.getViewTypeCount(); i++) {
                recycledViews.add(new ArrayList<View>());
            }
        }
        // The old adapter's views are dropped, not reused.
        removeAllViewsInLayout();
        resetList();
    }

    /**
     * Starts over from the first item, e.g. after the adapter's data changed.
     */
    private void resetList() {
        for (int i = 0; i < getChildCount(); i++) {
            recycle(firstPosition + i, getChildAt(i));
        }
        removeAllViewsInLayout();
        scroller.forceFinished(true);
        scrollPos = 0;
        maxScroll = Integer.MAX_VALUE;
        firstPosition = 0;
        firstLeft = 0;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    private void recycle(int position, View view) {
        if (position < getCount()) {
            int type = adapter.getItemViewType(position);
            if (type >= 0 && type < recycledViews.size()) {
                recycledViews.get(type).add(view);
            }
        }
    }

    private View obtainView(int position) {
        View convertView = null;
        int type = adapter.getItemViewType(position);
        if (type >= 0 && type < recycledViews.size() && !recycledViews.get(type).isEmpty()) {
            List<View> views = recycledViews.get(type);
            convertView = views.remove(views.size() - 1);
        }
        return adapter.getView(position, convertView, this);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int itemHeight = 0;
            if (getChildCount() > 0) {
                itemHeight = getChildAt(0).getMeasuredHeight();
            } else if (getCount() > 0) {
                View first = obtainView(0);
                measureItem(first, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = first.getMeasuredHeight();
                recycle(0, first);
            }
            int wanted = itemHeight + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private void measureItem(View child, int heightSpec) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
            child.setLayoutParams(lp);
        }
        int widthSpec = lp.width > 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childHeightSpec = heightSpec;
        if (lp.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (lp.height == LayoutParams.WRAP_CONTENT && MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, childHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    /**
     * Drops the children scrolled out of sight, adds the ones that came into sight on either
     * side, and places all of them for the current scroll position.
     */
    private void layoutChildren() {
        if (adapter == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int heightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        // A child that asked for a new layout (an image arrived, say) is measured again.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isLayoutRequested()) {
                measureItem(getChildAt(i), heightSpec);
            }
        }

        // Left side: children whose right edge is left of the view.
        while (getChildCount() > 0 && firstLeft + getChildAt(0).getMeasuredWidth() <= scrollPos) {
            View child = getChildAt(0);
            firstLeft += child.getMeasuredWidth();
            removeViewInLayout(child);
            recycle(firstPosition, child);
            firstPosition++;
        }
        int lastRight = firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            lastRight += getChildAt(i).getMeasuredWidth();
        }
        // Right side: children whose left edge is right of the view.
        while (getChildCount() > 0 && lastRight - getChildAt(getChildCount() - 1).getMeasuredWidth() >= scrollPos + width) {
            View child = getChildAt(getChildCount() - 1);
            lastRight -= child.getMeasuredWidth();
            removeViewInLayout(child);
            recycle(firstPosition + getChildCount(), child);
        }
        if (getChildCount() == 0) {
            lastRight = firstLeft;
        }

        // Fill to the right.
        while (lastRight < scrollPos + width && firstPosition + getChildCount() < getCount()) {
            View child = obtainView(firstPosition + getChildCount());
            addViewInLayout(child, -1, child.getLayoutParams() != null ? child.getLayoutParams() : generateDefaultLayoutParams(), true);
            measureItem(child, heightSpec);
            lastRight += child.getMeasuredWidth();
        }
        // Fill to the left.
        while (firstLeft > scrollPos && firstPosition > 0) {
            View child = obtainView(firstPosition - 1);
            addViewInLayout(child, 0, child.getLayoutParams() != null ? child.getLayoutParams() : generateDefaultLayoutParams(), true);
            measureItem(child, heightSpec);
            firstPosition--;
            firstLeft -= child.getMeasuredWidth();
        }

        // Once the last item is in, the scroll can go no further than its right edge.
        if (firstPosition + getChildCount() == getCount()) {
            maxScroll = Math.max(0, lastRight - width);
            if (scrollPos > maxScroll) {
                scrollPos = maxScroll;
                scroller.forceFinished(true);
                layoutChildren();
                return;
            }
        }

        int x = getPaddingLeft() + firstLeft - scrollPos;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childTop = getPaddingTop();
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void scrollTo(int position) {
        scrollPos = Math.max(0, Math.min(maxScroll, position));
        layoutChildren();
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            if (!scroller.isFinished()) {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The children get the touch as usual; the gestures are read here as well, so a drag
        // that starts on a child still scrolls the list.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }
}
