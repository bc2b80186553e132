/*
 * Part of the backend stand-in (see BackendServer): delivery addresses and areas
 * (djgroupon/address/*, and the points mall's djintegralMall/address/*, which keep the same
 * addresses). Addresses belong to the account (a sub-account sees its main account's, and may not
 * change them); the app sends names only, so the codes are filled from the city table ("cities",
 * "cityAreas"), whose names agree with the app's own province_data.xml. The browse area and the
 * last-order area are kept per user in "browseAreas".
 */
package com.example.djkg.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.example.djkg.stubs.backend.Routes.GROUP;
import static com.example.djkg.stubs.backend.Routes.MALL;
import static com.example.djkg.stubs.backend.State.s;

final class Addresses {
    /** Addresses one account may keep. */
    static final int MAX_PER_ACCOUNT = 20;
    static final String OPS_SUCCESS = "OPS_SUCCESS";

    /** The fields of an address as the app reads it (backend-endpoints.md, "Address"). */
    private static final String[] TEXT_FIELDS = {"fconsignee", "fcontactway", "fprovincename", "fcityname",
            "fareaname", "ftownname", "faddressdetail", "faddressremark", "flnglat"};

    private final State st;

    Addresses(State st) {
        this.st = st;
    }

    void register(Routes r) {
        r.on(GROUP + "address/loadUserAddress.do", this::list);
        r.on(GROUP + "address/loadUserOneAddress.do", this::one);
        r.on(GROUP + "address/addressSave.do", this::save);
        r.on(GROUP + "address/addressUpdate.do", this::update);
        r.on(GROUP + "address/setDefaultAddress.do", this::setDefault);
        r.on(GROUP + "address/delUserAddress.do", this::delete);
        r.on(GROUP + "address/listProvinceAndCity.do", this::cities);
        r.on(GROUP + "address/getUserBrowseAddress.do", this::browseArea);
        r.on(GROUP + "address/setUserBrowseAddress.do", this::setBrowseArea);
        r.on(MALL + "address/loadUserAddress.do", this::list);
        r.on(MALL + "address/addressSave.do", this::save);
        r.on(MALL + "address/addressUpdate.do", this::update);
    }

    // ---- addresses ----

    /** The account's addresses, oldest first. */
    private Object list(Call c) {
        return st.where("addresses", "fuserid", s(st.account(c.user()), "fid"));
    }

    private Object one(Call c) {
        JsonArray out = new JsonArray();
        out.add(owned(c.user(), c.need("fid", "地址id不能为空")));
        return out;
    }

    private Object save(Call c) {
        JsonObject owner = writer(c.user());
        String fid = s(owner, "fid");
        if (st.where("addresses", "fuserid", fid).size() >= MAX_PER_ACCOUNT) {
            throw new Fail(310070, "收货地址最多" + MAX_PER_ACCOUNT + "条");
        }
        JsonObject a = new JsonObject();
        a.addProperty("fid", st.id("a"));
        a.addProperty("fuserid", fid);
        for (String f : TEXT_FIELDS) a.addProperty(f, c.str(f).trim());
        a.addProperty("fdefault", c.num("fdefault", 0) == 1 ? 1 : 0);
        check(a);
        fillCodes(a);
        st.list("addresses").add(a);
        if (State.i(a, "fdefault") == 1) onlyDefault(a);
        return OPS_SUCCESS;
    }

    /** Changes the fields sent (the group-buy update sends no ftownname, which then stays). */
    private Object update(Call c) {
        JsonObject a = owned(writer(c.user()), c.need("fid", "地址id不能为空"));
        JsonObject changed = a.deepCopy();
        for (String f : TEXT_FIELDS) {
            if (c.has(f)) changed.addProperty(f, c.str(f).trim());
        }
        if (c.has("fdefault")) changed.addProperty("fdefault", c.num("fdefault", 0) == 1 ? 1 : 0);
        check(changed);
        fillCodes(changed);
        for (String f : changed.keySet()) a.add(f, changed.get(f));
        if (State.i(a, "fdefault") == 1) onlyDefault(a);
        return OPS_SUCCESS;
    }

    private Object setDefault(Call c) {
        JsonObject a = owned(writer(c.user()), c.need("fid", "地址id不能为空"));
        a.addProperty("fdefault", 1);
        onlyDefault(a);
        return OPS_SUCCESS;
    }

    private Object delete(Call c) {
        st.remove("addresses", owned(writer(c.user()), c.need("fid", "地址id不能为空")));
        return OPS_SUCCESS;
    }

    /** Only a main account changes addresses; a sub-account uses its main account's. */
    private JsonObject writer(JsonObject user) {
        if (!s(user, "fparentId").isEmpty()) throw new Fail(100007, "没有权限，请到主账号修改");
        return user;
    }

    /** The account's address with that fid, else a refusal. */
    private JsonObject owned(JsonObject user, String fid) {
        JsonObject a = st.find("addresses", "fid", fid);
        if (a == null || !s(a, "fuserid").equals(s(st.account(user), "fid"))) throw new Fail(310071, "地址不存在");
        return a;
    }

    private static void check(JsonObject a) {
        if (s(a, "fconsignee").isEmpty()) throw new Fail(100001, "请填写收货人");
        if (s(a, "fcontactway").isEmpty()) throw new Fail(100001, "请填写手机号");
        if (!s(a, "fcontactway").matches("1[3-9]\\d{9}")) throw new Fail(100001, "手机号格式错误");
        if (s(a, "fconsignee").length() > 10) throw new Fail(100001, "收货人最多10个字");
        if (s(a, "faddressremark").length() > 30) throw new Fail(100001, "备注最多30个字");
    }

    /** Clears fdefault on the owner's other addresses. */
    private void onlyDefault(JsonObject a) {
        for (JsonObject other : st.where("addresses", "fuserid", s(a, "fuserid"))) {
            if (other != a) other.addProperty("fdefault", 0);
        }
    }

    /**
     * Fills fcodeprovince, fcodecity, fcodearea, fcodetown and fkeyarea (the city code) from the
     * names through the city table; a name the table lacks gives 0. A province with a single city
     * (a municipality, for which the map answers no city name) takes that city.
     */
    private void fillCodes(JsonObject a) {
        String province = s(a, "fprovincename");
        String cityName = s(a, "fcityname");
        List<JsonObject> inProvince = province.isEmpty() ? new ArrayList<>() : st.where("cities", "fprovincename", province);
        JsonObject city = null;
        for (JsonObject row : cityName.isEmpty() ? inProvince : st.where("cities", "fcityname", cityName)) {
            if (province.isEmpty() || s(row, "fprovincename").equals(province)) {
                city = row;
                break;
            }
        }
        if (city == null && cityName.isEmpty() && inProvince.size() == 1) city = inProvince.get(0);
        if (city != null && cityName.isEmpty()) a.addProperty("fcityname", s(city, "fcityname"));
        if (city != null && province.isEmpty()) a.addProperty("fprovincename", s(city, "fprovincename"));
        int provinceCode = city != null ? State.i(city, "fcodeprovince")
                : inProvince.isEmpty() ? 0 : State.i(inProvince.get(0), "fcodeprovince");
        int cityCode = city != null ? State.i(city, "fcitycode") : 0;
        int areaCode = 0;
        for (JsonObject row : st.where("cityAreas", "fareaname", s(a, "fareaname"))) {
            if (State.i(row, "fcitycode") == cityCode) areaCode = State.i(row, "fcodearea");
        }
        a.addProperty("fcodeprovince", provinceCode);
        a.addProperty("fcodecity", cityCode);
        a.addProperty("fcodearea", areaCode);
        a.addProperty("fcodetown", 0);
        a.addProperty("fkeyarea", cityCode);
    }

    // ---- cities and the browse area ----

    /** The city picker's list: every city of the table. */
    private Object cities(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.list("cities")) {
            JsonObject row = new JsonObject();
            row.addProperty("fcityname", s(e.getAsJsonObject(), "fcityname"));
            row.addProperty("fcitycode", State.i(e.getAsJsonObject(), "fcitycode"));
            out.add(row);
        }
        return out;
    }

    /**
     * [] while the user has chosen nothing (the app then takes 温州市/3303), else the user's row:
     * flastbrowsarea/flastbrowsareacode, and flastorderarea/flastorderareacode when an order was
     * placed after the last browse choice (the app prefers those).
     */
    private Object browseArea(Call c) {
        JsonArray out = new JsonArray();
        JsonObject row = st.find("browseAreas", "fuserId", s(c.user(), "fid"));
        if (row != null) {
            JsonObject view = row.deepCopy();
            view.remove("fuserId");
            out.add(view);
        }
        return out;
    }

    /** Keeps the chosen city; a browse choice is newer than the last order's area, which it replaces. */
    private Object setBrowseArea(Call c) {
        JsonObject user = c.user();
        String code = c.need("flastbrowsareacode", "城市编码不能为空");
        JsonObject city = st.find("cities", "fcitycode", code);
        if (city == null) throw new Fail(100001, "没有这个城市: " + code);
        JsonObject row = st.find("browseAreas", "fuserId", s(user, "fid"));
        if (row == null) {
            row = new JsonObject();
            row.addProperty("fuserId", s(user, "fid"));
            st.list("browseAreas").add(row);
        }
        row.addProperty("flastbrowsarea", s(city, "fcityname"));
        row.addProperty("flastbrowsareacode", s(city, "fcitycode"));
        row.remove("flastorderarea");
        row.remove("flastorderareacode");
        return null;
    }
}
