/*
 * Static helpers that send REST requests. Most of them put their string arguments into a new
 * Bundle under the keys "entity" and "token", pass it with the url to the RequestBuilder method
 * for one HTTP verb, and return what AuthTokenParser.checkResponse makes of the resulting holder.
 * Many methods have identical bodies and differ only in name or in the order of the url and token
 * parameters. sendEntityByMethod picks the verb from a string at run time, and the class keeps no
 * state besides its log tag.
 */
package com.zenratec.loom.io.rest;

import android.content.Context;
import android.os.Bundle;

import com.zenratec.loom.io.rest.helper.AuthTokenParser;
import com.zenratec.loom.io.rest.entity.HttpResponseHolder;

public class RestCalls {

    private final static String LOG_TAG = RestCalls.class.getSimpleName();


    /**
     * This sends a GET that carries both "entity" and "token". Its body matches fetchEntityAlt,
     * fetchEntityB and fetchEntityC, and all four take (url, token, entity).
     */
    public static HttpResponseHolder fetchEntity(Context context, String url, String token,
                                                 String entity) {
        // A new Bundle is built on every call, so nothing from one request's parameters reaches
        // the next.
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        // The caller gets whatever checkResponse returns for the raw holder, not the holder from
        // RequestBuilder itself.
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchEntityAlt(Context context, String url, String token,
                                                    String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    /**
     * Only "entity" is put in the Bundle, so this POST carries no "token" key, unlike the
     * postEntityWithToken methods.
     */
    public static HttpResponseHolder postEntity(Context context, String url, String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        return AuthTokenParser.checkResponse(context, RequestBuilder.post(context, url, params));
    }

    /**
     * Here the token comes before the url, as in fetchByTokenAlt through fetchByTokenE;
     * fetchByTokenF through fetchByTokenN take the url first. Calling fetchByToken(ctx, url,
     * token) with the usual order would put the url under "token" and request the token string as
     * the address.
     */
    public static HttpResponseHolder fetchByToken(Context context, String token, String url) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchByTokenAlt(Context context, String token, String url) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchByTokenB(Context context, String token, String url) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchByTokenC(Context context, String token, String url) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchByTokenD(Context context, String token, String url) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchByTokenE(Context context, String token, String url) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    /**
     * The token comes before the url here, while deleteByTokenB and deleteByTokenC take the url
     * first. All three send a DELETE whose Bundle holds only "token".
     */
    public static HttpResponseHolder deleteByToken(Context context, String token, String url) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.delete(context, url, params));
    }

    /**
     * postEntityWithToken and postEntityWithTokenAlt through postEntityWithTokenH all have this
     * same body and the same (url, token, entity) order.
     */
    public static HttpResponseHolder postEntityWithToken(Context context, String url, String token,
                                                         String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.post(context, url, params));
    }

    public static HttpResponseHolder postEntityWithTokenAlt(Context context, String url,
                                                            String token, String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.post(context, url, params));
    }

    public static HttpResponseHolder postEntityWithTokenB(Context context, String url,
                                                          String token, String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.post(context, url, params));
    }

    /**
     * patchEntity and patchEntityAlt are identical and send both keys with a PATCH.
     */
    public static HttpResponseHolder patchEntity(Context context, String url, String token,
                                                 String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.patch(context, url, params));
    }

    public static HttpResponseHolder patchEntityAlt(Context context, String url, String token,
                                                 String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.patch(context, url, params));
    }

    public static HttpResponseHolder postEntityWithTokenC(Context context, String url,
                                                          String token, String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.post(context, url, params));
    }

    /**
     * putEntity and putEntityAlt are identical and send both keys with a PUT.
     */
    public static HttpResponseHolder putEntity(Context context, String url,  String token,
                                               String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.put(context, url, params));
    }

    public static HttpResponseHolder postEntityWithTokenD(Context context, String url,
                                                          String token, String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.post(context, url, params));
    }

    public static HttpResponseHolder postEntityWithTokenE(Context context, String url,
                                                          String token, String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.post(context, url, params));
    }

    public static HttpResponseHolder putEntityAlt(Context context, String url,  String token,
                                               String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.put(context, url, params));
    }

    /**
     * Unlike deleteByToken, the url comes before the token here.
     */
    public static HttpResponseHolder deleteByTokenC(Context context, String url, String token) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.delete(context, url, params));
    }

    /**
     * From here on, the token-only GET helpers take the url before the token; fetchByTokenG
     * through fetchByTokenN share this exact body.
     */
    public static HttpResponseHolder fetchByTokenF(Context context, String url, String token) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchByTokenG(Context context, String url, String token) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder deleteByTokenB(Context context, String url, String token) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.delete(context, url, params));
    }

    /**
     * Same body and parameter order as fetchEntity.
     */
    public static HttpResponseHolder fetchEntityB(Context context, String url, String token,
                                                  String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchEntityC(Context context, String url, String token,
                                                  String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchByTokenH(Context context, String url, String token) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchByTokenI(Context context, String url, String token) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchByTokenJ(Context context, String url, String token) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchByTokenK(Context context, String url, String token) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchByTokenL(Context context, String url, String token) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchByTokenM(Context context, String url, String token) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    public static HttpResponseHolder fetchByTokenN(Context context, String url, String token) {
        Bundle params = new Bundle();
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, params));
    }

    /**
     * This is the only helper with no token or entity: it passes null where the others pass a
     * Bundle.
     */
    public static HttpResponseHolder fetchWithoutBundle(Context context, String url) {
        return AuthTokenParser.checkResponse(context, RequestBuilder.get(context, url, null));
    }

    /**
     * Same body and parameter order as postEntityWithToken.
     */
    public static HttpResponseHolder postEntityWithTokenF(Context context, String url,
                                                          String token, String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.post(context, url, params));
    }

    public static HttpResponseHolder postEntityWithTokenG(Context context, String url,
                                                          String token, String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.post(context, url, params));
    }

    public static HttpResponseHolder postEntityWithTokenH(Context context, String url,
                                                          String token, String entity) {
        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        return AuthTokenParser.checkResponse(context, RequestBuilder.post(context, url, params));
    }

    /**
     * Unlike the fixed-verb helpers, this one puts both "entity" and "token" in the Bundle for
     * every verb, including GET and DELETE, whereas deleteByToken sends only "token".
     */
    public static HttpResponseHolder sendEntityByMethod(Context context, String method, String url,
                                                        String token, String entity) {

        Bundle params = new Bundle();
        params.putString("entity", entity);
        params.putString("token", token);
        HttpResponseHolder result = null;

        // an unknown method leaves the result null
        switch (method) {
            case "POST":
                result = RequestBuilder.post(context, url, params);
                break;
            case "GET":
                result = RequestBuilder.get(context, url, params);
                break;
            case "PATCH":
                result = RequestBuilder.patch(context, url, params);
                break;
            case "PUT":
                result = RequestBuilder.put(context, url, params);
                break;
            case "DELETE":
                result = RequestBuilder.delete(context, url, params);
                break;
        }
        // An unmatched method reaches checkResponse with a null result, which turns it into an
        // empty failed response (code 0).
        return AuthTokenParser.checkResponse(context, result);
    }
}
