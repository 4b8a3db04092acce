/*
 * Returns the preferences object from the module on each get, turning a null into a
 * NullPointerException through checkNotNull. Because it is a provider of AppPreferences, it can be
 * the sessionProvider that AppModule_ProvideHeadersFactory reads its preferences from.
 */
package com.zenratec.loom.app;

import com.zenratec.loom.util.AppPreferences;

public final class AppModule_ProvideSessionFactory implements dagger.internal.Factory<AppPreferences> {
  private final AppModule module;

  public AppModule_ProvideSessionFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AppPreferences get() {
    return provideSession();
  }

  public  AppPreferences provideSession() {
    return dagger.internal.Preconditions.checkNotNull(
        module.provideSession(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<AppPreferences> create(AppModule module) {
    return new AppModule_ProvideSessionFactory(module);
  }
}
