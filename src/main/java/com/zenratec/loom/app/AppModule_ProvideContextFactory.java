package com.zenratec.loom.app;

import android.content.Context;

public final class AppModule_ProvideContextFactory implements b.a.b_2<Context> {
  private final AppModule module;

  public AppModule_ProvideContextFactory(AppModule module) {
    // assert runs only when assertions are enabled, so a null module otherwise fails at the first
    // get.
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext();
  }

  public  Context provideContext() {
    return b.a.c_2.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b.a.b_2<Context> create(AppModule module) {
    return new AppModule_ProvideContextFactory(module);
  }
}
