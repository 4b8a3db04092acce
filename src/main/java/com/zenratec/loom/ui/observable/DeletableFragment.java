package com.zenratec.loom.ui.observable;

/**
 * A fragment whose item can be deleted from the toolbar's delete icon: it asks for confirmation.
 */
public interface DeletableFragment {
    void onRefresh();
}
