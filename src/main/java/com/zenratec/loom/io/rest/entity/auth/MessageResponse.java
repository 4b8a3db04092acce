/*
 * Gson-mapped reply carrying one registration_id string, which stays null when the JSON lacks that
 * key.
 */
package com.zenratec.loom.io.rest.entity.auth;

import com.google.gson.annotations.SerializedName;

public class MessageResponse {

    @SerializedName("registration_id")
    private String registrationId;

    public String getRegistrationId() {
        return registrationId;
    }
}
