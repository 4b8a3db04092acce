/*
 * Callback interface receiving float drag deltas and the final release coordinates.
 */
package com.zenratec.loom.util.event;

public interface TouchListener {
    void onDrag(float dx, float dy);

    void onRelease(float endX, float endY);
}
