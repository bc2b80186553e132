/*
 * Part of the backend stand-in (see BackendServer): the hand-over to third-party payment (Alipay,
 * WeChat Pay), which can't complete here: the order string and the prepay parameters their SDKs
 * take, made from a pending payment and signed with a stand-in digest (the merchant keys are
 * theirs). The settings (app ids, partner id, key) are the data file's "thirdPartyPay".
 */
package com.example.djkg.stubs.backend;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static com.example.djkg.stubs.backend.State.s;

final class ThirdParty {
    private ThirdParty() {
    }

    /** The Alipay app-pay order string for a payment of amount (yuan, 2 decimals) under number. */
    static String alipayOrder(JsonObject config, String number, String amount, String subject, String timestamp) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", number);
        biz.addProperty("total_amount", amount);
        biz.addProperty("subject", subject);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        biz.addProperty("timeout_express", "30m");
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", s(config, "aliAppId"));
        p.put("biz_content", biz.toString());
        p.put("charset", "utf-8");
        p.put("format", "json");
        p.put("method", "alipay.trade.app.pay");
        p.put("sign_type", "RSA2");
        p.put("timestamp", timestamp);
        p.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (plain.length() > 0) {
                plain.append('&');
                encoded.append('&');
            }
            plain.append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(url(e.getValue()));
        }
        String sign = Base64.getEncoder().encodeToString(digest("SHA-256", plain.toString()));
        return encoded + "&sign=" + url(sign);
    }

    /** WeChat Pay's app parameters (what its PayReq takes) for a payment under number, as a JSON string. */
    static String wechatPrepay(JsonObject config, String number) {
        Map<String, String> p = new TreeMap<>();
        p.put("appid", s(config, "wxAppId"));
        p.put("partnerid", s(config, "wxPartnerId"));
        p.put("prepayid", "wx" + number);
        p.put("package", "Sign=WXPay");
        p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
        plain.append("key=").append(s(config, "wxKey"));
        StringBuilder sign = new StringBuilder();
        for (byte b : digest("MD5", plain.toString())) sign.append(String.format("%02X", b));
        JsonObject out = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) out.addProperty(e.getKey(), e.getValue());
        out.addProperty("sign", sign.toString());
        return out.toString();
    }

    private static String url(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
