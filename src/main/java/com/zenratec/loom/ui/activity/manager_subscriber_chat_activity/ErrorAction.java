/*
 * Singleton rx Action1 that casts each emitted value to Throwable and passes it to
 * ManagerSubscriberChatActivity.AnonymousClass1.access$5100.
 */
package com.zenratec.loom.ui.activity.manager_subscriber_chat_activity;

final class ErrorAction implements rx.functions.Action1 {
  private static final ErrorAction INSTANCE = new ErrorAction();

  private ErrorAction() {
  }

  public static rx.functions.Action1 getInstance() {
    return INSTANCE;
  }

  @Override
  public void call(Object p1) {
    ManagerSubscriberChatActivity.AnonymousClass1.access$5100((java.lang.Throwable) p1);
  }
}
