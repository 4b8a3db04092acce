/*
 * Gson-mapped authentication reply holding status, message and token strings. It has no setters,
 * so only Gson fills the private fields, by reflection.
 */
package com.zenratec.loom.io.rest.entity.auth;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("token")
    private String token;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }
}
