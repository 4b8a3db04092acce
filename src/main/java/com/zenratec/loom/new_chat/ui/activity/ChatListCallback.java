/*
 * Binds one ChatActivity and one ListOrderedMap. Each call through rx.functions.Action1 passes that same map,
 * plus the received object cast to List, to chatActivity.refreshMessageList.
 */
package com.zenratec.loom.new_chat.ui.activity;

import java.util.List;

import org.apache.commons.collections4.map.ListOrderedMap;

final class ChatListCallback implements rx.functions.Action1 {
    private final ChatActivity chatActivity;
    private final ListOrderedMap messageMap;

    private ChatListCallback(ChatActivity chatActivity, ListOrderedMap listOrderedMap) {
        this.chatActivity = chatActivity;
        this.messageMap = listOrderedMap;
    }

    public static rx.functions.Action1 create(ChatActivity chatActivity, ListOrderedMap listOrderedMap) {
        return new ChatListCallback(chatActivity, listOrderedMap);
    }

    @Override
    public void call(Object obj) {
        chatActivity.refreshMessageList(messageMap, (List) obj);
    }
}
