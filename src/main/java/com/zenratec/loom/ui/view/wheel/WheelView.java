/*
 * Draws the adapter's item views as rows of a picker without making them child views, and turns
 * touch into a row offset. Drags go straight to doScroll. Flings, tap jumps and snaps run a
 * Scroller, and computeScroll passes its per-frame change on to doScroll. doScroll keeps
 * scrollingOffset within one row by moving currentItem, and justify snaps the offset back to 0
 * once motion ends. itemHeight is set in onLayout, so nothing is drawn, dragged or tapped before
 * the first layout. Adapter changes reach resetItems through a DataSetObserver.
 */
package com.zenratec.loom.ui.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.zenratec.loom.ui.view.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. It shows visibleItems rows of the adapter's item views with the current
 * item in the middle row, scrolls and flings under the finger, and always comes to rest with one
 * item centred, which getCurrentItem reports. The middle row is framed by two lines and the rows
 * above and below fade out.
 */
public class WheelView extends View {
    /**
     * The fades run from this colour, opaque at the wheel's top and bottom edges, to the same
     * colour fully transparent at the edges of the middle row.
     */
    private static final int FADE_COLOR = Color.WHITE;
    private static final int LINE_COLOR = Color.parseColor("#C0C0C0");

    private WheelViewAdapter viewAdapter;
    /**
     * Adapter index shown in the middle row; it is kept within 0 and the item count minus one, and
     * is 0 when there are no items.
     */
    private int currentItem = 0;
    private int visibleItems = 5;
    /**
     * Set in onLayout to the content height divided by visibleItems; while it is 0, drawing,
     * scrolling and tap handling do nothing.
     */
    private int itemHeight = 0;

    /**
     * How far the rows are drawn below their resting place, in pixels. It stays within one row:
     * every full row moves currentItem instead.
     */
    private int scrollingOffset = 0;
    /**
     * Scroller y at the previous frame. Both fling and startScroll begin at y 0 and reset this to
     * 0, so that y minus this value gives each frame's step.
     */
    private int lastScrollY;
    /**
     * True while a snap animation runs. It stops doScroll from cutting the scroller short when an
     * end item clamps the offset, so the snap can finish. A new touch clears it.
     */
    private boolean justifying;

    private Scroller scroller;
    private GestureDetector gestureDetector;

    /**
     * Item views by adapter index for the rows drawn last, and views free for reuse.
     */
    private SparseArray<View> itemViews = new SparseArray<>();
    /**
     * Views taken out of itemViews, handed back to the adapter as convertView; they are not sorted
     * by type.
     */
    private List<View> recycledViews = new ArrayList<>();
    /**
     * One view reused for every row outside the data, before the first item or after the last.
     */
    private View emptyView;

    Paint linePaint = new Paint();
    /**
     * Its gradient shader is built lazily in drawFades and cleared whenever itemHeight or
     * visibleItems changes, since the fade height depends on both.
     */
    Paint fadePaint = new Paint();

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling or snap so the finger takes over from where the rows are
                // now.
                scroller.forceFinished(true);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old y minus the new y, so a finger moving down 10 px gives -10
                // and doScroll(+10) moves the rows down with it.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The fling has no limits of its own: doScroll stops it when the first or last
                // item reaches the middle row. A downward velocity gives a growing y, so the rows
                // move down.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on another row brings that row to the middle.
                if (itemHeight > 0) {
                    int middleTop = getPaddingTop() + (visibleItems / 2) * itemHeight;
                    // Example: 5 rows of 40 px, no padding, offset 0, so middleTop is 80; a tap at
                    // y 170 gives floor(90 / 40) = 2 rows below the middle.
                    int rows = (int) Math.floor((e.getY() - middleTop - scrollingOffset) / itemHeight);
                    // A tap on an empty row beyond either end selects the first or last item.
                    int target = Math.max(0, Math.min(getItemsCount() - 1, currentItem + rows));
                    if (target != currentItem) {
                        // Moving by (current - target) rows, less the current offset, lands the
                        // target exactly in the middle. In the example the distance is -80, so the
                        // rows move up two rows.
                        startScroll((currentItem - target) * itemHeight - scrollingOffset);
                    }
                }
                return true;
            }
        });

        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Views of the old adapter are not handed to the new one.
        itemViews.clear();
        recycledViews.clear();
        emptyView = null;
        // resetItems clamps currentItem to the new count and asks for a new measure, since the
        // size comes from item 0.
        resetItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // Cleared so drawFades rebuilds the gradient for the new fade height.
        fadePaint.setShader(null);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves straight to index, without animation; an index outside the items is clamped to the
     * first or last one.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        justifying = false;
        scrollingOffset = 0;
        // With no items the upper bound is -1, and the max then gives 0.
        currentItem = Math.max(0, Math.min(getItemsCount() - 1, index));
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemCount() : 0;
    }

    private void resetItems() {
        // Views on screen become free for reuse, since their indexes may now show other data.
        for (int i = 0; i < itemViews.size(); i++) {
            recycledViews.add(itemViews.valueAt(i));
        }
        itemViews.clear();
        // Example: with 10 items, currentItem 8, and the count dropping to 5, the current item
        // becomes 4; with no items it becomes 0.
        if (currentItem >= getItemsCount()) {
            currentItem = Math.max(0, getItemsCount() - 1);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int desiredWidth = 0;
        int desiredItemHeight = 0;
        if (getItemsCount() > 0) {
            // Only item 0 is measured, so the wheel's width and row height come from the first
            // item. It is also stored in itemViews under index 0.
            View first = getItemView(0);
            // The item may use the width left after padding, or any width when the parent sets no
            // limit.
            int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - getPaddingLeft() - getPaddingRight()), MeasureSpec.AT_MOST);
            first.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            desiredWidth = first.getMeasuredWidth();
            desiredItemHeight = first.getMeasuredHeight();
        }
        int width = resolveSize(Math.max(desiredWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec);
        // Row height times the row count plus padding, e.g. 40 * 5 + 0 = 200, then fitted to the
        // parent's spec by resolveSize.
        int height = resolveSize(Math.max(desiredItemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rows share the height equally, whatever the layout gave; the fades follow the rows.
        int height = (getHeight() - getPaddingTop() - getPaddingBottom()) / visibleItems;
        if (height != itemHeight) {
            itemHeight = height;
            fadePaint.setShader(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemHeight <= 0) {
            return;
        }
        drawItems(canvas);
        drawFades(canvas);
        drawCenterLines(canvas);
    }

    private void drawItems(Canvas canvas) {
        int half = visibleItems / 2;
        // One extra row is drawn above and below the visible ones, so a row sliding in under an
        // offset of up to one row is already there. With 5 rows and current 7 that is indexes 4 to
        // 10.
        int first = currentItem - half - 1;
        int last = currentItem + half + 1;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        // Views of rows that left the wheel are kept for reuse.
        for (int i = itemViews.size() - 1; i >= 0; i--) {
            int index = itemViews.keyAt(i);
            if (index < first || index > last) {
                recycledViews.add(itemViews.valueAt(i));
                itemViews.removeAt(i);
            }
        }

        for (int index = first; index <= last; index++) {
            View view;
            if (index >= 0 && index < getItemsCount()) {
                view = getItemView(index);
            } else {
                // The adapter may return null for the empty view, and such rows are skipped.
                emptyView = viewAdapter != null ? viewAdapter.getEmptyView(emptyView, null) : null;
                view = emptyView;
            }
            if (view == null) {
                continue;
            }
            // The item view is not a child of this View. It is measured and laid out at the row
            // size here, then painted at its row.
            view.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, contentWidth, itemHeight);
            // Example: no padding, half 2, 40 px rows, the item one after the current, offset 10:
            // (1 + 2) * 40 + 10 = 130.
            int top = getPaddingTop() + (index - currentItem + half) * itemHeight + scrollingOffset;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            view.draw(canvas);
            canvas.restore();
        }
    }

    private View getItemView(int index) {
        View view = itemViews.get(index);
        View convertView = view;
        // The view already shown for this index is offered first, then a recycled one. Whatever
        // the adapter returns is stored under the index.
        if (convertView == null && !recycledViews.isEmpty()) {
            convertView = recycledViews.remove(recycledViews.size() - 1);
        }
        view = viewAdapter.getItemView(index, convertView, null);
        if (view.getLayoutParams() == null) {
            // Views inflated without a parent have none, and a TextView needs them to re-layout.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        itemViews.put(index, view);
        return view;
    }

    private void drawFades(Canvas canvas) {
        int half = visibleItems / 2;
        // The top fade covers the top padding and every row above the middle row, going from
        // opaque at y 0 to transparent at the middle row's top.
        int fadeHeight = getPaddingTop() + half * itemHeight;
        if (fadePaint.getShader() == null) {
            fadePaint.setShader(new LinearGradient(0, 0, 0, fadeHeight,
                    FADE_COLOR, Color.argb(0, Color.red(FADE_COLOR), Color.green(FADE_COLOR), Color.blue(FADE_COLOR)),
                    Shader.TileMode.CLAMP));
        }
        canvas.drawRect(0, 0, getWidth(), fadeHeight, fadePaint);
        // The bottom fade is the top one turned upside down.
        canvas.save();
        // Turning half a turn about the centre puts the band at the bottom, with the gradient
        // opaque at the bottom edge.
        canvas.rotate(180, getWidth() / 2f, getHeight() / 2f);
        canvas.drawRect(0, 0, getWidth(), fadeHeight, fadePaint);
        canvas.restore();
    }

    private void drawCenterLines(Canvas canvas) {
        int middleTop = getPaddingTop() + (visibleItems / 2) * itemHeight;
        canvas.drawLine(0, middleTop, getWidth(), middleTop, linePaint);
        canvas.drawLine(0, middleTop + itemHeight, getWidth(), middleTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still takes the touch, but nothing moves.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        // Keeps a scrolling parent from taking over a vertical drag.
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // Runs after the detector, because a fling started on ACTION_UP leaves the scroller
        // running. In that case computeScroll snaps when the fling ends, and otherwise the snap
        // starts here.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    /**
     * Moves the rows by delta pixels (down when positive). Each full row passed changes
     * currentItem; the first and last items cannot be pulled past the middle row.
     */
    private void doScroll(int delta) {
        if (itemHeight <= 0) {
            return;
        }
        scrollingOffset += delta;
        // Example with 40 px rows and current 5: a delta of 95 gives shift 2, current 3 and offset
        // 15. A delta of -50 truncates to shift -1, giving current 6 and offset -10.
        int shift = scrollingOffset / itemHeight;
        int pos = currentItem - shift;
        // Example: current 1 and a delta of 100 would give -1, so the shift is cut to 1. Current
        // becomes 0 and the offset 60, which the check below then sets to 0.
        if (pos < 0) {
            shift = currentItem;
            pos = 0;
        } else if (pos > getItemsCount() - 1) {
            shift = currentItem - (getItemsCount() - 1);
            pos = getItemsCount() - 1;
        }
        currentItem = pos;
        scrollingOffset -= shift * itemHeight;
        // Pulling the first item down or the last item up is dropped. Outside a snap, this also
        // ends a fling at that end.
        if ((currentItem == 0 && scrollingOffset > 0)
                || (currentItem == getItemsCount() - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            if (!justifying) {
                scroller.forceFinished(true);
            }
        }
        invalidate();
    }

    private void startScroll(int distance) {
        scroller.forceFinished(true);
        // Scroller positions are counted from 0 for each new scroll, so the frame tracking starts
        // again from 0.
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, 300);
        postInvalidateOnAnimation();
    }

    /**
     * Brings the nearest item to the middle row.
     */
    private void justify() {
        if (scrollingOffset == 0) {
            justifying = false;
            return;
        }
        int distance;
        // Example with 40 px rows: an offset of 25 moves 15 more, so a full row passes and
        // doScroll steps currentItem back by one. An offset of 15 moves back by 15 instead. An
        // offset of -30 moves -10 and steps currentItem on by one.
        if (scrollingOffset > itemHeight / 2) {
            distance = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2) {
            distance = -itemHeight - scrollingOffset;
        } else {
            distance = -scrollingOffset;
        }
        justifying = true;
        startScroll(distance);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // The scroller reports the total distance since its start; only the change since the
            // last frame goes to doScroll.
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished()) {
                // After a fling this starts the snap. After the snap itself, it finds the offset
                // at 0 and clears justifying.
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }
}
