package com.zenratec.loom.new_chat.io.api.model;

/**
 * Ответ сервера с кодом статуса и токеном.
 */
public class UserSession {
    private String token;
    private int statusCode;

    public String getToken() {
        return token;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
