package com.zenratec.loom.ui.observable;

/**
 * A fragment that can close its host screen.
 */
public interface NavigationObserver {
    void requestFinish();
}
