package com.zenratec.loom.app;

import com.zenratec.loom.util.AppPreferences;

public final class AppModule_ProvideSessionFactory implements b.a.b_2<AppPreferences> {
  private final AppModule module;

  public AppModule_ProvideSessionFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AppPreferences get() {
    // Nothing is cached here: every get asks the module, which looks up AppPreferences again.
    return provideSession();
  }

  public  AppPreferences provideSession() {
    return b.a.c_2.checkNotNull(
        module.provideSession(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b.a.b_2<AppPreferences> create(AppModule module) {
    return new AppModule_ProvideSessionFactory(module);
  }
}
