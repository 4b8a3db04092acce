/*
 * Declares the one injection point that fills a RoomsChatFragment's dependencies.
 */
package com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject;

import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatFragment;

public interface RoomsChatComponent {

    void inject(RoomsChatFragment fragment);

}
