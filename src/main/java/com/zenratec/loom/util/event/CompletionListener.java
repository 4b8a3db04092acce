/*
 * Callback interface with a single no-argument method, onComplete.
 */
package com.zenratec.loom.util.event;

public interface CompletionListener {
    void onComplete();
}
