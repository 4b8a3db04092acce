// Stand-in for com.viethoa's RecyclerView fast scroller (not served from Maven Central): a
// vertical bar of letters beside a RecyclerView; touching or dragging over a letter scrolls the
// list to that letter's position and marks the letter.
package com.viethoa;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viethoa.models.AlphabetItem;

import java.util.ArrayList;

public class RecyclerViewFastScroller extends LinearLayout {

    private static final int COLOR_NORMAL = Color.GRAY;
    private static final int COLOR_ACTIVE = Color.BLACK;

    private RecyclerView recyclerView;
    private ArrayList<AlphabetItem> alphabet = new ArrayList<>();

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setUpAlphabet(ArrayList<AlphabetItem> items) {
        alphabet = items != null ? items : new ArrayList<AlphabetItem>();
        removeAllViews();
        for (AlphabetItem item : alphabet) {
            TextView letter = new TextView(getContext());
            letter.setText(item.word);
            letter.setGravity(Gravity.CENTER);
            letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            letter.setTextColor(item.isActive ? COLOR_ACTIVE : COLOR_NORMAL);
            addView(letter, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                scrollToLetterAt(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollToLetterAt(float y) {
        if (alphabet.isEmpty() || getHeight() == 0) {
            return;
        }
        int index = (int) (y / getHeight() * alphabet.size());
        index = Math.max(0, Math.min(alphabet.size() - 1, index));
        for (int i = 0; i < alphabet.size(); i++) {
            alphabet.get(i).isActive = i == index;
            ((TextView) getChildAt(i)).setTextColor(i == index ? COLOR_ACTIVE : COLOR_NORMAL);
        }
        if (recyclerView == null) {
            return;
        }
        int position = alphabet.get(index).position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
}
