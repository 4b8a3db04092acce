/*
 * Frame layout that passes the first finger down to onDrag and the last finger up to onRelease,
 * with coordinates relative to itself, when its context implements TouchListener. Secondary
 * pointers have other action codes and are not reported. Every event then goes through normal
 * dispatch, so children such as the map still receive it.
 */
package com.zenratec.loom.util;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zenratec.loom.util.event.TouchListener;

public class TouchableWrapper extends FrameLayout {

    private final Context mContext;

    public TouchableWrapper(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mContext instanceof TouchListener)
                    ((TouchListener) mContext).onDrag(ev.getX(), ev.getY());
                break;

            case MotionEvent.ACTION_UP:
                if (mContext instanceof TouchListener)
                    ((TouchListener) mContext).onRelease(ev.getX(), ev.getY());
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
