/*
 * Dagger members injector that sets the activity's context field from a Context provider, calling
 * get() once per injectMembers call; a null activity throws NullPointerException.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatSettingActivityMembersInjector implements MembersInjector<ChatSettingActivity> {
  private final Provider<Context> contextProvider;

  public ChatSettingActivityMembersInjector(Provider<Context> contextProvider) {
    // This check runs only when JVM assertions are enabled, so otherwise a null provider is stored
    // and fails at injection time.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<ChatSettingActivity> create(
      Provider<Context> contextProvider) {

    return new ChatSettingActivityMembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(ChatSettingActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    instance.context = contextProvider.get();
  }
}
