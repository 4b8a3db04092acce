/*
 * Callback contract for reporting a changed integer index to an implementer.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat;

public interface IndexListener {

    void onIndexChanged(int index);

}
