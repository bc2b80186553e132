package com.example.djkg.util;

/**
 * String helpers of the app's own (isBlank/isEmpty come from cn.finalteam.toolsfinal.StringUtils).
 */
public class StringUtils {
    /**
     * Scheme and host of a URL, with the closing '/', as Retrofit's base URL:
     * "https://host.example/app/x.apk" gives "https://host.example/".
     */
    public static String getHostName(String url) {
        int start = url.indexOf("://") + 3;
        int end = url.indexOf('/', start);
        return end == -1 ? url + "/" : url.substring(0, end + 1);
    }
}
