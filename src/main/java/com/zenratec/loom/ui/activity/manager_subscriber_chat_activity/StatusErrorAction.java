/*
 * Singleton rx Action1 that casts each emitted value to Throwable and hands it to
 * ManagerSubscriberChatActivity.AnonymousClass1.access$5000.
 */
package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity;

final class StatusErrorAction implements rx.functions.Action1 {
  private static final StatusErrorAction INSTANCE = new StatusErrorAction();

  private StatusErrorAction() {
  }

  public static rx.functions.Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public void call(Object p1) {
    ManagerSubscriberChatActivity.AnonymousClass1.access$5000((java.lang.Throwable) p1);
  }
}
