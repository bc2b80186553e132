/*
 * Adds a "ver" header and the stored session cookie to each request, then merges any Set-Cookie
 * values from the response into that stored cookie string. The cookie lives under key "cookie" in
 * the "user" preferences file. It is read through SharedPreferencesManager with the application
 * instance as context, so clearing that file drops the session for later requests.
 */
package com.example.djkg.net;

import android.content.Context;

import com.example.djkg.application.CRMApplication;
import com.example.djkg.util.Constant;
import com.example.djkg.util.SharedPreferencesManager;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 公共参数：每个请求带上版本号 ver 和登录会话的 Cookie（服务器凭会话识别用户），
 * 并保存服务器下发的 Cookie；退出登录时随 user 文件一起清除
 */
public class ParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Context context = CRMApplication.Companion.getInstance();
        Request.Builder builder = chain.request().newBuilder()
                .header("ver", Constant.url.Ver);
        // getData returns "" when nothing is stored, so the empty check below covers a signed-out
        // state; header() replaces any Cookie the caller already set.
        String cookie = SharedPreferencesManager.getInstance().getData(context, "user", "cookie");
        if (!cookie.isEmpty()) {
            builder.header("Cookie", cookie);
        }
        Response response = chain.proceed(builder.build());
        List<String> cookies = response.headers("Set-Cookie");
        if (!cookies.isEmpty()) {
            // Keyed by cookie name, so a new value for a name overwrites the old one while
            // first-seen order is kept: stored "a=1; b=2" plus Set-Cookie "b=3; Path=/" gives
            // "a=1; b=3".
            Map<String, String> merged = new LinkedHashMap<>();
            // Read again: a log-out during the request has cleared the stored cookies.
            String stored = SharedPreferencesManager.getInstance().getData(context, "user", "cookie");
            for (String old : stored.split(";")) {
                String pair = old.trim();
                if (!pair.isEmpty()) {
                    merged.put(pair.split("=")[0].trim(), pair);
                }
            }
            for (String c : cookies) {
                // Only the name=value part before the first ';' is kept; attributes such as Path
                // or Expires are dropped.
                String pair = c.split(";")[0].trim();
                merged.put(pair.split("=")[0].trim(), pair);
            }
            StringBuilder sb = new StringBuilder();
            for (String c : merged.values()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(c);
            }
            SharedPreferencesManager.getInstance().putData(context, "user", "cookie", sb.toString());
        }
        return response;
    }
}
