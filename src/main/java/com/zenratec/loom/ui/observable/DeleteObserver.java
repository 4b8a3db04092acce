package com.zenratec.loom.ui.observable;

/**
 * A fragment that asks before deleting what it shows.
 */
public interface DeleteObserver {
    void showDeleteDialog();
}
