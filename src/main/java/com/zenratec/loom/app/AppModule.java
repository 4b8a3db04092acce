/*
 * Supplies app-wide objects from one Context: the context itself, a Retrofit client, the
 * preferences singleton, and request headers built from the stored user token. Each method builds
 * its result anew on every call, and the factory classes in this package call them and turn a null
 * result into an exception.
 */
package com.zenratec.loom.app;

import android.content.Context;

import com.zenratec.loom.util.AppPreferences;

import java.util.HashMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppModule {

    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    Context provideContext() {
        return context;
    }

    /**
     * Gson converts request and response bodies, and the RxJava adapter lets service methods
     * return Observables.
     */
    Retrofit provideRetrofit() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://api.service.example")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    AppPreferences provideSession() {
        return AppPreferences.getInstance(context);
    }

    /**
     * The header value is "Token " followed by the token, so token abc gives "Token abc"; a null
     * token makes concat throw NullPointerException.
     */
    HashMap<String, String> provideHeaders(AppPreferences session) {
        HashMap<String, String> headers = new HashMap<>();
        String authorization = "Token".concat(" ")
                .concat(session.getUserToken());
        headers.put("Authorization", authorization);
        return headers;
    }
}
