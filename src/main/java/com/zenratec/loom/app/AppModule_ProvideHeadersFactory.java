/*
 * Builds the authorization header map on each get by fetching the preferences from sessionProvider
 * and passing them to the module's provideHeaders. A null result throws NullPointerException
 * through checkNotNull.
 */
package com.zenratec.loom.app;

import com.zenratec.loom.util.AppPreferences;

import java.util.HashMap;

public final class AppModule_ProvideHeadersFactory implements dagger.internal.Factory<HashMap<String, String>> {
  private final AppModule module;
  private final javax.inject.Provider<AppPreferences> sessionProvider;

  public AppModule_ProvideHeadersFactory(AppModule module, javax.inject.Provider<AppPreferences> sessionProvider) {
    // These asserts only run when assertions are enabled; otherwise a null argument shows up as a
    // NullPointerException on the first get.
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
    // The provider is asked on every call, so each map reflects the token stored at that moment
    // rather than when the factory was created.
    return dagger.internal.Preconditions.checkNotNull(
        module.provideHeaders(sessionProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<HashMap<String, String>> create(AppModule module, javax.inject.Provider<AppPreferences> sessionProvider) {
      return new AppModule_ProvideHeadersFactory(module, sessionProvider);
  }
}
