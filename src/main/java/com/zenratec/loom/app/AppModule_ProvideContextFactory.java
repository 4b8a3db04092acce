/*
 * Hands out the module's Context on each get, passing it through checkNotNull so that a null from
 * provideContext fails at once with a NullPointerException carrying the message shown. create is
 * the static way to build the factory.
 */
package com.zenratec.loom.app;

import android.content.Context;

public final class AppModule_ProvideContextFactory implements dagger.internal.Factory<Context> {
  private final AppModule module;

  public AppModule_ProvideContextFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext();
  }

  public  Context provideContext() {
    return dagger.internal.Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<Context> create(AppModule module) {
    return new AppModule_ProvideContextFactory(module);
  }
}
