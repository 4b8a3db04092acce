/*
 * Plain holder pairing a token string with an integer status code; both are set once in the
 * constructor, and there are no setters.
 */
package com.zenratec.loom.new_chat.io.api.model;

/**
 * Ответ сервера с кодом статуса и токеном.
 */
public class UserSession {
    private String token;
    private int statusCode;

    public UserSession(String token, int statusCode) {
        this.token = token;
        this.statusCode = statusCode;
    }

    public String getToken() {
        return token;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
