package com.zenratec.loom.app;

import com.zenratec.loom.util.AppPreferences;

import java.util.HashMap;

public final class AppModule_ProvideHeadersFactory implements b.a.b_2<HashMap<String, String>> {
  private final AppModule module;
  /**
   * Queried on every get, so each header map is rebuilt from the current session token.
   */
  private final javax.a.a_2<AppPreferences> sessionProvider;

  public AppModule_ProvideHeadersFactory(AppModule module, javax.a.a_2<AppPreferences> sessionProvider) {
    // These asserts run only when assertions are enabled; otherwise null arguments surface at the
    // first get.
    assert module != null;
    this.module = module;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public HashMap<String, String> get() {
    return provideHeaders();
  }

  public HashMap<String, String> provideHeaders() {
    return b.a.c_2.checkNotNull(
        module.provideHeaders(sessionProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b.a.b_2<HashMap<String, String>> create(AppModule module, javax.a.a_2<AppPreferences> sessionProvider) {
      return new AppModule_ProvideHeadersFactory(module, sessionProvider);
  }
}
