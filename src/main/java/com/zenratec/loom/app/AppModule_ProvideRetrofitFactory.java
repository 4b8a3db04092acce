/*
 * Returns the module's Retrofit client on each get, after checkNotNull turns a null into a
 * NullPointerException. Since provideRetrofit builds a new client per call, each get from this
 * factory yields a distinct instance.
 */
package com.zenratec.loom.app;

import retrofit2.Retrofit;

public final class AppModule_ProvideRetrofitFactory implements dagger.internal.Factory<Retrofit> {
  private final AppModule module;

  public AppModule_ProvideRetrofitFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit();
  }

  public  Retrofit provideRetrofit() {
    return dagger.internal.Preconditions.checkNotNull(
        module.provideRetrofit(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<Retrofit> create(AppModule module) {
    return new AppModule_ProvideRetrofitFactory(module);
  }
}
