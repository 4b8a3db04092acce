package com.zenratec.loom.app;

import retrofit2.Retrofit;

public final class AppModule_ProvideRetrofitFactory implements b.a.b_2<Retrofit> {
  private final AppModule module;

  public AppModule_ProvideRetrofitFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Retrofit get() {
    // Nothing is cached here, so every get builds a separate Retrofit instance through the module.
    return provideRetrofit();
  }

  public  Retrofit provideRetrofit() {
    return b.a.c_2.checkNotNull(
        module.provideRetrofit(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b.a.b_2<Retrofit> create(AppModule module) {
    return new AppModule_ProvideRetrofitFactory(module);
  }
}
