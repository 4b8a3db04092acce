package com.zenratec.loom.ui.observable;

/**
 * A screen that takes a picture from the camera or the gallery, each behind its permissions.
 */
public interface EventObserver {
    void requestCameraPermission();

    void requestStoragePermission();
}
