/*
 * Mutable holder for one HTTP response and the objects tied to it: the status code, a streaming
 * flag, a StringBuilder for collected text, the final content string, the HttpURLConnection, its
 * input stream and a UserSession. Callers fill it through the setters and read it back through the
 * getters. No method checks or derives anything.
 */
package com.zenratec.loom.io.rest.entity;

import com.zenratec.loom.new_chat.io.api.model.UserSession;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponseHolder {
    /**
     * Stays 0 until setResponseCode is called.
     */
    private int responseCode;
    private boolean streaming;
    /**
     * Starts null, so a caller must pass one to setBuffer before appending to what getBuffer
     * returns.
     */
    private StringBuilder buffer;
    private String content;
    private HttpURLConnection connection;

    private InputStream inputStream;
    /**
     * Token and status of the response, attached by AuthTokenParser.checkResponse.
     */
    private UserSession listener;

    public HttpResponseHolder() {
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public StringBuilder getBuffer() {
        return buffer;
    }

    public void setBuffer(StringBuilder buffer) {
        this.buffer = buffer;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public UserSession getListener() {
        return listener;
    }

    public void setListener(UserSession listener) {
        this.listener = listener;
    }

}
