/*
 * Holds the single "detail" string that Gson reads from a JSON response body.
 */
package com.zenratec.loom.util.entity;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("detail")
    private String detail;

    public String getDetail() {
        return detail;
    }

}
