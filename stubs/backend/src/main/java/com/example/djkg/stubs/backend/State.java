/*
 * Part of the backend stand-in (see BackendServer): all of its state, in memory. The data file (a
 * JSON object of named lists, e.g. "users", "addresses") is loaded once and then changed in place;
 * beside it live the sessions, the SMS codes (printed on the console: it stands in for the SMS
 * gateway too), the one-time keys, the stored files and the two journals (balance and points).
 */
package com.example.djkg.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class State {
    /** A file kept by the stand-in and served back under GET /<path>. */
    static final class StoredFile {
        final String type;
        final byte[] bytes;

        StoredFile(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final JsonObject db;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String[]> keys = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long sequence = System.currentTimeMillis() % 100000 * 1000;

    private State(JsonObject db) {
        this.db = db;
    }

    /** Loads the data file, or the data.json this module ships when dataFile is null. */
    static State load(String dataFile) throws IOException {
        try (Reader r = dataFile != null
                ? Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)
                : new InputStreamReader(resource("data.json"), StandardCharsets.UTF_8)) {
            return new State(new JsonParser().parse(r).getAsJsonObject());
        }
    }

    static InputStream resource(String name) throws IOException {
        InputStream in = State.class.getClassLoader().getResourceAsStream(name);
        if (in == null) throw new IOException("no resource " + name);
        return in;
    }

    // ---- the data: named lists of JSON objects, changed in place ----

    /** The named list of the data file (created empty when the file has none). */
    JsonArray list(String name) {
        JsonElement e = db.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            db.add(name, e);
        }
        return e.getAsJsonArray();
    }

    /** A named object of the data file (e.g. a single record such as the version), or an empty one. */
    JsonObject object(String name) {
        JsonElement e = db.get(name);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            db.add(name, e);
        }
        return e.getAsJsonObject();
    }

    /** The rows of a list whose field equals value (compared as text). */
    List<JsonObject> where(String list, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(list)) {
            if (value.equals(s(e.getAsJsonObject(), field))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    JsonObject find(String list, String field, String value) {
        List<JsonObject> rows = where(list, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    boolean remove(String list, JsonObject row) {
        return list(list).remove(row);
    }

    /** A new id, unique in this run. */
    String id(String prefix) {
        return prefix + (++sequence);
    }

    // ---- users and sessions ----

    JsonObject user(String fid) {
        return find("users", "fid", fid);
    }

    /** The account that owns money and points: the user itself, or a sub-account's main account. */
    JsonObject account(JsonObject user) {
        String parent = s(user, "fparentId");
        JsonObject main = parent.isEmpty() ? null : user(parent);
        return main != null ? main : user;
    }

    void openSession(String session, JsonObject user) {
        sessions.put(session, s(user, "fid"));
    }

    void closeSession(String session) {
        sessions.remove(session);
    }

    /** Ends every session of a user (e.g. a deregistered sub-account). */
    void closeSessionsOf(String fid) {
        sessions.values().removeIf(fid::equals);
    }

    JsonObject sessionUser(String session) {
        String fid = sessions.get(session);
        return fid == null ? null : user(fid);
    }

    // ---- SMS codes and one-time keys ----

    /** "Sends" a six-digit code for (phone, type): prints it, as the SMS gateway would deliver it. */
    String sendCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, code);
        System.out.println("SMS to " + phone + " (" + type + "): " + code);
        return code;
    }

    /** Checks and uses up the code last sent for (phone, type); a wrong or unsent code is refused. */
    void checkCode(String phone, String type, String code) {
        String sent = codes.get(phone + "|" + type);
        if (sent == null || !sent.equals(code.trim())) throw new Fail(310004, "验证码错误或已失效");
        codes.remove(phone + "|" + type);
    }

    /** A one-time key that the next step of a flow (purpose) must send back; subject is what it vouches for. */
    String issueKey(String purpose, String subject) {
        String key = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        keys.put(key, new String[]{purpose, subject});
        return key;
    }

    /** Uses up a key of that purpose and answers its subject; any other key is refused. */
    String takeKey(String key, String purpose) {
        String[] k = keys.get(key);
        if (k == null || !k[0].equals(purpose)) throw new Fail(310005, "校验已失效，请重新验证");
        keys.remove(key);
        return k[1];
    }

    // ---- files ----

    /** Keeps a file and answers its path (served back under GET /<path>). */
    String saveFile(String filename, String type, byte[] bytes) {
        String safe = filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "files/" + id("f") + "/" + (safe.isEmpty() ? "file" : safe);
        files.put(path, new StoredFile(type, bytes));
        return path;
    }

    StoredFile file(String path) {
        return files.get(path);
    }

    // ---- balance and points, each change with its journal entry ----

    BigDecimal balance(JsonObject user) {
        return dec(account(user), "balance");
    }

    /** Adds delta (negative: takes) to the account's balance and journals it under ftype (1–11). */
    void changeBalance(JsonObject user, BigDecimal delta, int ftype) {
        JsonObject acc = account(user);
        BigDecimal after = dec(acc, "balance").add(delta);
        if (after.signum() < 0) throw new Fail(310041, "余额不足");
        acc.addProperty("balance", after.setScale(2, RoundingMode.HALF_UP).toPlainString());
        JsonObject j = new JsonObject();
        j.addProperty("fid", id("bj"));
        j.addProperty("fuserId", s(acc, "fid"));
        j.addProperty("ftype", ftype);
        j.addProperty("famount", delta.setScale(2, RoundingMode.HALF_UP).toPlainString());
        j.addProperty("fcreateTime", now());
        list("balanceJournal").add(j);
    }

    long points(JsonObject user) {
        return dec(account(user), "fintegral").longValue();
    }

    /** Adds delta (negative: takes) to the account's points and journals it under ftype (1–16). */
    void changePoints(JsonObject user, long delta, int ftype, String remark) {
        JsonObject acc = account(user);
        long after = points(acc) + delta;
        if (after < 0) throw new Fail(310042, "积分不足");
        acc.addProperty("fintegral", String.valueOf(after));
        String now = now();
        JsonObject j = new JsonObject();
        j.addProperty("fid", id("ij"));
        j.addProperty("fuserId", s(acc, "fid"));
        j.addProperty("ftype", ftype);
        j.addProperty("famount", String.valueOf(delta));
        j.addProperty("fintegral", String.valueOf(after));
        j.addProperty("fremark", remark);
        j.addProperty("fcreateTime", now);
        j.addProperty("fcreattimestr", now.substring(0, 16));
        list("integralJournal").add(j);
    }

    // ---- small helpers ----

    /** Now as "yyyy-MM-dd HH:mm:ss", the form the app reads. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A field as text ("" when absent or null). */
    static String s(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String field) {
        String v = s(o, field);
        return v.isEmpty() ? 0 : new BigDecimal(v).intValue();
    }

    static BigDecimal dec(JsonObject o, String field) {
        String v = s(o, field);
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    /** Page pageNo (from 1) of size rows. */
    static <T> List<T> page(List<T> all, int pageNo, int size) {
        int from = Math.max(0, (pageNo - 1) * size);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
