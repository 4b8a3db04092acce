/*
 * One shared, stateless handler that casts each received object to Throwable and passes it to a
 * static ChatActivity helper.
 */
package com.zenratec.loom.new_chat.ui.activity;

final class ChatErrorHandler implements rx.functions.Action1 {
    private static final ChatErrorHandler INSTANCE = new ChatErrorHandler();
    
    private ChatErrorHandler() {
    }
    
    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object th) {
        ChatActivity.access$5400((Throwable) th);
    }
}
