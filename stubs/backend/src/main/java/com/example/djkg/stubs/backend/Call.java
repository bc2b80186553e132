/*
 * Part of the backend stand-in (see BackendServer): one request as a handler sees it: the JSON body
 * (or the text parts of a multipart body), the uploaded files, and the session named by the cookie.
 */
package com.example.djkg.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Call {
    static final String COOKIE = "SESSION";

    /** An uploaded file of a multipart body. */
    static final class Part {
        final String name;
        final String filename;
        final String type;
        final byte[] bytes;

        Part(String name, String filename, String type, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    final State st;
    final String path;
    /** The JSON body; for a multipart body, its text parts as strings. */
    final JsonObject body;
    final List<Part> files = new ArrayList<>();
    /** This stand-in's own address as the app reached it, ending with "/". */
    final String base;
    private String session;
    /** The Set-Cookie value this call answers with, if it opened a session. */
    String newCookie;

    Call(State st, String path, String contentType, byte[] in, String cookie, String base) {
        this.st = st;
        this.path = path;
        this.base = base;
        if (contentType != null && contentType.startsWith("multipart/")) {
            body = new JsonObject();
            multipart(contentType, in);
        } else {
            String text = new String(in, StandardCharsets.UTF_8).trim();
            JsonElement e = text.isEmpty() ? null : new JsonParser().parse(text);
            body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
        if (cookie != null) {
            Matcher m = Pattern.compile("(?:^|;\\s*)" + COOKIE + "=([^;]+)").matcher(cookie);
            if (m.find()) session = m.group(1);
        }
    }

    boolean has(String name) {
        JsonElement e = body.get(name);
        return e != null && !e.isJsonNull();
    }

    /** A field as text ("" when absent); numbers and booleans as written. */
    String str(String name) {
        JsonElement e = body.get(name);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field that must be there and not blank, else code 100001 with the given message. */
    String need(String name, String msg) {
        String s = str(name).trim();
        if (s.isEmpty()) throw new Fail(100001, msg);
        return s;
    }

    int num(String name, int def) {
        String s = str(name).trim();
        if (s.isEmpty()) return def;
        try {
            return new BigDecimal(s).intValue();
        } catch (NumberFormatException e) {
            throw new Fail(100001, "参数错误: " + name);
        }
    }

    BigDecimal money(String name) {
        String s = str(name).trim();
        try {
            return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new Fail(100001, "金额错误: " + name);
        }
    }

    /** A JSON array field (also one sent as a string), or an empty array. */
    JsonArray arr(String name) {
        JsonElement e = json(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A JSON object field (also one sent as a string, as multipart parts are), or an empty object. */
    JsonObject obj(String name) {
        JsonElement e = json(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private JsonElement json(String name) {
        JsonElement e = body.get(name);
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            try {
                return new JsonParser().parse(e.getAsString());
            } catch (RuntimeException notJson) {
                return null;
            }
        }
        return e;
    }

    /** The signed-in user, or code 100003 (the app then clears its user and opens log-in). */
    JsonObject user() {
        JsonObject u = userOrNull();
        if (u == null) throw new Fail(100003, "登录已过期，请重新登录");
        return u;
    }

    JsonObject userOrNull() {
        return session == null ? null : st.sessionUser(session);
    }

    /** Opens a session for the user and answers with its cookie. */
    void signIn(JsonObject user) {
        session = UUID.randomUUID().toString().replace("-", "");
        st.openSession(session, user);
        newCookie = COOKIE + "=" + session + "; Path=/; HttpOnly";
    }

    void signOut() {
        if (session != null) st.closeSession(session);
    }

    String who() {
        JsonObject u = userOrNull();
        return u == null ? "guest" : State.s(u, "fname");
    }

    private void multipart(String contentType, byte[] in) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(in, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < in.length && in[start] == '-' && in[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(in, delimiter, start);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(in, start, headersEnd - start, StandardCharsets.UTF_8);
            int from = headersEnd + 4;
            int to = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, to - from)];
            System.arraycopy(in, from, content, 0, content.length);
            String name = header(headers, "name");
            String filename = header(headers, "filename");
            Matcher tm = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(headers);
            String type = tm.find() ? tm.group(1).trim() : "application/octet-stream";
            if (filename != null) files.add(new Part(name, filename, type, content));
            else if (name != null) body.addProperty(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String header(String headers, String param) {
        Matcher m = Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
