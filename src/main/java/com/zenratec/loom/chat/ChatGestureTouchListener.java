package com.zenratec.loom.chat;

import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets ChatMessageActions.onMessageTouched feed touches to the held gesture detector; its return value
 * tells the view whether the touch was consumed.
 */
final class ChatGestureTouchListener implements View.OnTouchListener {
    private final GestureDetectorCompat gestureDetector;

    private ChatGestureTouchListener(GestureDetectorCompat gestureDetectorCompat) {
        this.gestureDetector = gestureDetectorCompat;
    }

    public static View.OnTouchListener create(GestureDetectorCompat gestureDetectorCompat) {
        return new ChatGestureTouchListener(gestureDetectorCompat);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return ChatMessageActions.onMessageTouched(this.gestureDetector, view, motionEvent);
    }
}
