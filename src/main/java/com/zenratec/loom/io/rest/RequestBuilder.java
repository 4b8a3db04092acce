package com.zenratec.loom.io.rest;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.zenratec.loom.io.rest.entity.HttpResponseHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Sends one HTTP request over HttpURLConnection. The Bundle carries the JSON body under "entity"
 * and the user token under "token"; a token goes out as "Authorization: Token <token>".
 * The holder gets the HTTP status and the body text: isStreaming() is true for a 2xx answer.
 * When no answer arrives the status is 3 (network failure), or 2 for a URL that cannot be used.
 */
public class RequestBuilder {

    private final static String LOG_TAG = RequestBuilder.class.getSimpleName();

    private static final int TIMEOUT = 30000;

    public static HttpResponseHolder get(Context context, String url, Bundle params) {
        return send("GET", url, params);
    }

    public static HttpResponseHolder post(Context context, String url, Bundle params) {
        return send("POST", url, params);
    }

    public static HttpResponseHolder put(Context context, String url, Bundle params) {
        return send("PUT", url, params);
    }

    public static HttpResponseHolder patch(Context context, String url, Bundle params) {
        return send("PATCH", url, params);
    }

    public static HttpResponseHolder delete(Context context, String url, Bundle params) {
        return send("DELETE", url, params);
    }

    private static HttpResponseHolder send(String method, String url, Bundle params) {
        HttpResponseHolder holder = new HttpResponseHolder();
        String token = params != null ? params.getString("token") : null;
        String entity = params != null ? params.getString("entity") : null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            holder.setConnection(connection);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            try {
                connection.setRequestMethod(method);
            } catch (ProtocolException e) {
                // A plain Java HttpURLConnection knows no PATCH: it goes out as a POST that names
                // the method in X-HTTP-Method-Override.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", method);
            }
            connection.setRequestProperty("Accept", "application/json");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Token " + token);
            }
            // A GET cannot carry a body over HttpURLConnection, so its entity is not sent.
            if (entity != null && !"GET".equals(method)) {
                byte[] body = entity.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            int responseCode = connection.getResponseCode();
            holder.setResponseCode(responseCode);
            holder.setContent(connection.getResponseMessage());
            boolean success = responseCode >= 200 && responseCode < 300;
            InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
            holder.setInputStream(in);
            holder.setBuffer(read(in));
            holder.setStreaming(success);
        } catch (MalformedURLException | IllegalArgumentException e) {
            Log.e(LOG_TAG, method + " " + url + ": " + e);
            fail(holder, 2, e);
        } catch (IOException e) {
            Log.e(LOG_TAG, method + " " + url + ": " + e);
            fail(holder, 3, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return holder;
    }

    private static void fail(HttpResponseHolder holder, int code, Exception e) {
        holder.setResponseCode(code);
        holder.setContent(e.toString());
        holder.setBuffer(new StringBuilder());
        holder.setStreaming(false);
    }

    private static StringBuilder read(InputStream in) throws IOException {
        StringBuilder buffer = new StringBuilder();
        if (in == null) {
            return buffer;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        char[] chunk = new char[4096];
        int count;
        while ((count = reader.read(chunk)) != -1) {
            buffer.append(chunk, 0, count);
        }
        reader.close();
        return buffer;
    }
}
