package com.zenratec.loom.io.rest.request;

import com.zenratec.loom.new_chat.io.api.url.ApiUrls;

/**
 * Absolute address of a chat API path on the host of {@link ApiUrls#getHost()}.
 */
public class ApiUrlBuilder {

    public static String buildUrl(String path) {
        return ApiUrls.getHost() + path;
    }
}
