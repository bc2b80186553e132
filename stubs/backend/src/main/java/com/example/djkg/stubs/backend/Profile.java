/*
 * Part of the backend stand-in (see BackendServer): what the account screens and the start show
 * besides the account itself: profiles and head pictures (djgroupon/myprofile/*,
 * djintegralMall/product/compoundInfo.do), certification (djgroupon/certification/*), the app
 * version (djgroupon/appVersion/*) and the slides of every booth (djgroupon/picture/*, and the
 * points mall's banner, djintegralMall/product/getSlideshow.do).
 * Registered by Accounts.
 */
package com.example.djkg.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static com.example.djkg.stubs.backend.Routes.GROUP;
import static com.example.djkg.stubs.backend.Routes.MALL;
import static com.example.djkg.stubs.backend.State.s;

final class Profile {
    /** A second certification upload sooner than this after the last one is refused (310056). */
    static final long RESUBMIT_MS = 5 * 60 * 1000;
    /** The area the app asks for when it has none yet (a guest's default city). */
    static final String DEFAULT_AREA = "3303";

    private static final String[] PROFILE_FIELDS = {"fname", "fcompanyName", "fbirthday", "fprovince", "fcity",
            "ftel", "ffax", "femail", "faddress", "furl", "ffileId"};

    private final State st;

    Profile(State st) {
        this.st = st;
        storeSeedFiles();
    }

    void register(Routes r) {
        r.on(GROUP + "myprofile/info.do", this::info);
        r.on(GROUP + "myprofile/save.do", this::save);
        r.on(GROUP + "myprofile/uploadPicture.do", this::uploadPicture);
        r.on(MALL + "product/compoundInfo.do", this::compoundInfo);
        r.on(GROUP + "certification/getDetailInfo.do", this::detailInfo);
        r.on(GROUP + "certification/getUrlByRelativeId.do", this::urlByRelativeId);
        r.on(GROUP + "certification/uploadPersonalForApp.do", c -> upload(c, "person"));
        r.on(GROUP + "certification/uploadCompanyForApp.do", c -> upload(c, "company"));
        r.on(GROUP + "appVersion/getVersionData.do", this::versionData);
        r.on(GROUP + "picture/getSlideshow.do", this::slideshow);
        r.on(MALL + "product/getSlideshow.do", this::slideshow);
    }

    // ---- seed files ----

    /**
     * The seed names pictures (slides, certification pictures, head pictures) and the installer by
     * a bare file name: each such file is made here (a small solid picture, the update package) and
     * stored, and the record then holds the stored path, as an upload would leave it.
     */
    private void storeSeedFiles() {
        for (JsonElement e : st.list("slides")) seedPicture(e.getAsJsonObject(), "fimgpath");
        for (JsonElement e : st.list("profiles")) seedPicture(e.getAsJsonObject(), "furl");
        for (JsonElement e : st.list("certifications")) {
            JsonObject pictures = pictures(e.getAsJsonObject());
            for (String type : new ArrayList<>(pictures.keySet())) seedPicture(pictures, type);
        }
        JsonObject version = st.object("version");
        String apk = s(version, "lastupdateurl");
        if (!apk.isEmpty() && !apk.startsWith("files/")) {
            version.addProperty("lastupdateurl", st.saveFile(apk, "application/vnd.android.package-archive", updatePackage()));
        }
    }

    private void seedPicture(JsonObject o, String field) {
        String name = s(o, field);
        if (name.isEmpty() || name.startsWith("files/")) return;
        o.addProperty(field, st.saveFile(name, "image/png", png(0x808080 | (name.hashCode() & 0x7f7f7f))));
    }

    /** A 16×16 PNG of one colour. */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                raw.write(0);
                for (int x = 0; x < 16; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(deflated)) {
                raw.writeTo(d);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", deflated.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }

    /** The update package that the build makes from src/main/update/AndroidManifest.xml. */
    private static byte[] updatePackage() {
        try (InputStream in = State.resource("update.apk")) {
            return BackendServer.readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- profile and head picture ----

    private JsonObject profileOf(JsonObject user) {
        return st.find("profiles", "fuserId", s(user, "fid"));
    }

    /** The signed-in user's profile, blank fields where nothing was saved yet. */
    private Object info(Call c) {
        JsonObject u = c.user();
        JsonObject p = profileOf(u);
        JsonObject v = new JsonObject();
        v.addProperty("fuserId", s(u, "fid"));
        for (String f : PROFILE_FIELDS) v.addProperty(f, p == null ? "" : s(p, f));
        v.addProperty("fsex", p == null ? 0 : State.i(p, "fsex"));
        v.addProperty("fkeyarea", s(u, "fkeyarea"));
        return v;
    }

    private Object save(Call c) {
        JsonObject u = c.user();
        String email = c.str("femail").trim();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(100001, "请输入正确的邮箱地址");
        JsonObject p = profileOf(u);
        if (p == null) {
            p = new JsonObject();
            p.addProperty("fuserId", s(u, "fid"));
            st.list("profiles").add(p);
        }
        for (String f : PROFILE_FIELDS) {
            if (c.has(f)) p.addProperty(f, c.str(f));
        }
        if (c.has("fsex")) p.addProperty("fsex", c.num("fsex", 0));
        return "OPS_SUCCESS";
    }

    /** Keeps the uploaded head picture; the profile takes it with the next save. */
    private Object uploadPicture(Call c) {
        c.user();
        Call.Part f = firstFile(c);
        if (f == null) throw new Fail(100001, "请选择图片");
        JsonObject data = new JsonObject();
        data.addProperty("fileid", st.id("pf"));
        data.addProperty("fileurl", st.saveFile(f.filename, f.type, f.bytes));
        return data;
    }

    private static Call.Part firstFile(Call c) {
        for (Call.Part p : c.files) {
            if ("files".equals(p.name)) return p;
        }
        return null;
    }

    /** A sub-account's head picture: its own, else its main account's. */
    private Object compoundInfo(Call c) {
        JsonObject u = c.user();
        JsonObject p = profileOf(u);
        if (p == null || s(p, "furl").isEmpty()) p = profileOf(st.account(u));
        JsonObject data = new JsonObject();
        data.addProperty("furl", p == null ? "" : s(p, "furl"));
        return data;
    }

    // ---- certification ----

    /** The record's pictures by type ("10".."14" → stored path). */
    private static JsonObject pictures(JsonObject cert) {
        JsonElement e = cert.get("pictures");
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            cert.add("pictures", e);
        }
        return e.getAsJsonObject();
    }

    /** The user's latest record of a kind (person | company), or with approvedOnly its latest approved one. */
    private JsonObject latest(JsonObject user, String kind, boolean approvedOnly) {
        JsonObject found = null;
        for (JsonObject r : st.where("certifications", "fuserId", s(user, "fid"))) {
            if (!kind.equals(s(r, "fkind"))) continue;
            if (approvedOnly && !"approved".equals(s(r, "fstate"))) continue;
            if (found == null || s(r, "fcreateTime").compareTo(s(found, "fcreateTime")) >= 0) found = r;
        }
        return found;
    }

    /** A record as the app reads it: its fields, without the stand-in's own bookkeeping. */
    private static JsonElement shown(JsonObject r) {
        if (r == null) return JsonNull.INSTANCE;
        JsonObject v = r.deepCopy();
        v.remove("pictures");
        v.remove("fkind");
        v.remove("fstate");
        v.remove("fcreateTime");
        if (!v.has("frejectReason") || s(v, "frejectReason").isEmpty()) v.add("frejectReason", JsonNull.INSTANCE);
        return v;
    }

    /** The latest personal and company records, each also as last approved ("…Success"). */
    private Object detailInfo(Call c) {
        JsonObject u = st.account(c.user());
        JsonObject data = new JsonObject();
        data.add("personCertification", shown(latest(u, "person", false)));
        data.add("personCertificationSuccess", shown(latest(u, "person", true)));
        data.add("companyCertification", shown(latest(u, "company", false)));
        data.add("companyCertificationSuccess", shown(latest(u, "company", true)));
        return data;
    }

    /** The pictures of one of the user's records, in the order of the types asked, as full addresses. */
    private Object urlByRelativeId(Call c) {
        JsonObject u = st.account(c.user());
        JsonObject r = st.find("certifications", "fid", c.need("relativeId", "认证信息不存在"));
        if (r == null || !s(r, "fuserId").equals(s(u, "fid"))) throw new Fail(310057, "认证信息不存在");
        JsonObject pictures = pictures(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement t : c.arr("types")) {
            String path = s(pictures, t.getAsString().trim());
            JsonObject o = new JsonObject();
            o.addProperty("ftype", t.getAsString().trim());
            o.addProperty("furl", path.isEmpty() ? "" : c.base + path);
            out.add(o);
        }
        return out;
    }

    /**
     * A certification upload (personal: types 10, 11; company: 12, or 13 and 14): keeps the record
     * and its pictures, and moves fcertification to the matching "in review" value.
     */
    private Object upload(Call c, String kind) {
        JsonObject u = c.user();
        if (!s(u, "fparentId").isEmpty()) throw new Fail(100007, "子账号不能认证");
        JsonObject last = null;
        for (JsonObject r : st.where("certifications", "fuserId", s(u, "fid"))) {
            if (last == null || s(r, "fcreateTime").compareTo(s(last, "fcreateTime")) >= 0) last = r;
        }
        if (last != null && System.currentTimeMillis() - millis(s(last, "fcreateTime")) < RESUBMIT_MS) {
            throw new Fail(310056, "请不要在短时间内重复发送认证信息");
        }
        List<String> types = new ArrayList<>();
        for (String t : c.str("types").split(",")) {
            if (!t.trim().isEmpty()) types.add(t.trim());
        }
        List<Call.Part> files = new ArrayList<>();
        for (Call.Part p : c.files) {
            if ("files".equals(p.name)) files.add(p);
        }
        JsonObject in = c.obj(kind.equals("person") ? "personCertification" : "companyCertification");
        JsonObject r = new JsonObject();
        r.addProperty("fid", st.id("cert"));
        r.addProperty("fuserId", s(u, "fid"));
        r.addProperty("fkind", kind);
        r.addProperty("fstate", "review");
        int cert = State.i(u, "fcertification");
        int next;
        if (kind.equals("person")) {
            needText(in, "fname", "请填写姓名");
            String id = needText(in, "fidNumber", "请填写身份证号");
            if (!id.matches("\\d{17}[0-9Xx]|\\d{15}")) throw new Fail(100001, "身份证号格式不对");
            if (!types.equals(Arrays.asList("10", "11"))) throw new Fail(100001, "证件照片类型错误");
            r.addProperty("fname", s(in, "fname").trim());
            r.addProperty("fidNumber", id);
            next = cert == 11 || cert == 14 ? 13 : 10;
        } else {
            needText(in, "fcompanyName", "请填写企业名称");
            needText(in, "frepresentative", "请填写法人代表");
            String number = needText(in, "fregistrationNumber", "请填写注册号");
            if (number.length() < 12 || number.length() > 18) throw new Fail(100001, "请输入正确的注册号格式");
            int ftype = State.i(in, "ftype");
            List<String> want = ftype == 1 ? Collections.singletonList("12")
                    : ftype == 2 ? Arrays.asList("13", "14") : null;
            if (want == null || !types.equals(want)) throw new Fail(100001, "证件照片类型错误");
            r.addProperty("fcompanyName", s(in, "fcompanyName").trim());
            r.addProperty("fregistrationNumber", number);
            r.addProperty("frepresentative", s(in, "frepresentative").trim());
            r.addProperty("ftype", ftype);
            next = cert == 21 || cert == 26 || cert == 27 ? 26
                    : cert == 11 || cert == 13 || cert == 14 || cert == 23 || cert == 25 ? 23 : 20;
        }
        if (files.size() != types.size()) throw new Fail(100001, "请上传证件照片");
        JsonObject pictures = pictures(r);
        for (int i = 0; i < types.size(); i++) {
            Call.Part f = files.get(i);
            pictures.addProperty(types.get(i), st.saveFile(f.filename, f.type, f.bytes));
        }
        String now = State.now();
        r.addProperty("fcensorTime", now);
        r.add("frejectReason", JsonNull.INSTANCE);
        r.addProperty("fcreateTime", now);
        st.list("certifications").add(r);
        u.addProperty("fcertification", next);
        return "OPS_SUCCESS";
    }

    private static String needText(JsonObject in, String field, String msg) {
        String v = s(in, field).trim();
        if (v.isEmpty()) throw new Fail(100001, msg);
        return v;
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    // ---- app version ----

    /** The version record of the data file; its installer under this stand-in's own address. */
    private Object versionData(Call c) {
        JsonObject v = st.object("version").deepCopy();
        String url = s(v, "lastupdateurl");
        if (!url.isEmpty()) v.addProperty("lastupdateurl", c.base + url);
        return v;
    }

    // ---- slides ----

    /**
     * The slides of one booth (6 splash, 1 home banner, 4 home ad tiles, 5 home mall tiles, 3 the
     * mall's banner) in one area, in their order, then one array holding the booth's timing
     * {fdwelltime, fsliptime}.
     */
    private Object slideshow(Call c) {
        String booth = c.need("fbooth", "展位不能为空");
        String area = c.str("farea").trim();
        if (area.isEmpty()) area = c.str("fkeyarea").trim();
        if (area.isEmpty()) area = DEFAULT_AREA;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : st.where("slides", "fbooth", booth)) {
            if (area.equals(s(r, "farea"))) rows.add(r);
        }
        rows.sort(Comparator.comparingInt(r -> State.i(r, "fsort")));
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) {
            JsonObject v = new JsonObject();
            v.addProperty("fid", s(r, "fid"));
            v.addProperty("fimgpath", s(r, "fimgpath"));
            v.addProperty("furl", s(r, "furl"));
            v.addProperty("fjumpposition", State.i(r, "fjumpposition"));
            v.addProperty("ffunctiontype", State.i(r, "ffunctiontype"));
            v.addProperty("fproductid", s(r, "fproductid"));
            out.add(v);
        }
        JsonObject timing = null;
        for (JsonObject t : st.where("slideTimes", "fbooth", booth)) {
            if (area.equals(s(t, "farea")) || timing == null && s(t, "farea").isEmpty()) timing = t;
        }
        JsonObject time = new JsonObject();
        time.add("fdwelltime", timing != null ? timing.get("fdwelltime") : new JsonPrimitive(3));
        time.add("fsliptime", timing != null ? timing.get("fsliptime") : new JsonPrimitive(1));
        JsonArray last = new JsonArray();
        last.add(time);
        out.add(last);
        return out;
    }
}
