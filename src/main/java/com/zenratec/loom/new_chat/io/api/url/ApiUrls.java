package com.zenratec.loom.new_chat.io.api.url;

import com.zenratec.loom.BuildConfig;

/**
 * Класс для управления значением host {@link #getHost()} для запросов и
 * построения адресов запросов.
 */
public class ApiUrls {

    public static String getHost() {
        if (BuildConfig.BUILD_TYPE.equals("release")) {
            return "http://service-host.example";
        } else {
            return "http://service-host.example";
        }
    }

    public static String buildUrl(String url) {
        return getHost() + url;
    }
}
