/*
 * Part of the backend stand-in (see BackendServer): the home feed, group-buy products, device
 * parameters and the cart (djgroupon/product/*, placeOrder/*, shoppingCart/*).
 *
 * Data: "products" (GroupGood records; the seed gives the sale times as hours from the start of the
 * stand-in, turned into fstarttimeLong / fendtimeLong / flimitedtimeLong on load), "cart" (each line
 * the CartLine as the app posts it plus fid, fuserId, fupdateTime and the texts the cart shows),
 * "deviceParams" (one record per user) and "burrs" (glue tab and trim per layer count and box type:
 * fuserId "" for the defaults, else a user's own).
 */
package com.example.djkg.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.example.djkg.stubs.backend.Routes.GROUP;
import static com.example.djkg.stubs.backend.State.s;

final class Shop {
    private static final long HOUR = 3600000L;
    /** Box types by fboxModel, as the order screen names them. */
    private static final String[] BOX_TYPES = {"其他", "普通", "全包", "半包", "有底无盖", "有盖无底", "天地盖"};
    /** Sale phases of a product. */
    private static final int NOT_STARTED = 0, ON_SALE = 1, CLOSED = 2;

    private final State st;

    Shop(State st) {
        this.st = st;
        long now = System.currentTimeMillis();
        for (JsonElement e : st.list("products")) settleTimes(e.getAsJsonObject(), now);
    }

    void register(Routes r) {
        r.on(GROUP + "product/statisticalGroup.do", this::statisticalGroup);
        r.on(GROUP + "product/loadGrouponList.do", this::loadGrouponList);
        r.on(GROUP + "product/loadGoodDetails.do", this::loadGoodDetails);
        r.on(GROUP + "placeOrder/check.do", this::check);
        r.on(GROUP + "placeOrder/loadParameters.do", this::loadParameters);
        r.on(GROUP + "placeOrder/setParameters.do", this::setParameters);
        r.on(GROUP + "placeOrder/loadBurrs.do", this::loadBurrs);
        r.on(GROUP + "placeOrder/setBurrs.do", this::setBurrs);
        r.on(GROUP + "shoppingCart/save.do", this::saveCart);
        r.on(GROUP + "shoppingCart/modify.do", this::modifyCart);
        r.on(GROUP + "shoppingCart/listCount.do", c -> count(c.user()));
        r.on(GROUP + "shoppingCart/list.do", c -> cartOf(c.user()));
        r.on(GROUP + "shoppingCart/delete.do", this::deleteCart);
    }

    // ---- products ----

    /**
     * Turns the seed's sale times, given in hours from now (startInHours, endInHours,
     * limitedInHours), into the times the app reads, so the seed never goes stale.
     */
    private static void settleTimes(JsonObject p, long now) {
        if (p.has("startInHours")) {
            long start = now + hours(p, "startInHours");
            long end = p.has("endInHours") ? now + hours(p, "endInHours") : start + 72 * HOUR;
            long limited = p.has("limitedInHours") ? now + hours(p, "limitedInHours") : end;
            p.remove("startInHours");
            p.remove("endInHours");
            p.remove("limitedInHours");
            p.addProperty("fstarttimeLong", start);
            p.addProperty("fendtimeLong", end);
            p.addProperty("flimitedtimeLong", limited);
        }
        long start = p.get("fstarttimeLong").getAsLong();
        p.addProperty("fcutdowntimeLong", start - hours(p, "fcutdowntime"));
        p.addProperty("faheadtimeLong", start - hours(p, "faheadtime"));
    }

    private static long hours(JsonObject p, String field) {
        return State.dec(p, field).multiply(BigDecimal.valueOf(HOUR)).longValue();
    }

    /**
     * NOT_STARTED before the start; ON_SALE while it can be bought (a 限时购 until its area is sold,
     * a 爆款 until its limited time); CLOSED when sold out, past its time, or without an open plan.
     */
    static int phase(JsonObject p, long now) {
        if (State.i(p, "fisExistScheme") != 2 || State.i(p, "fOpenGroup") != 2) return CLOSED;
        if (now <= p.get("fstarttimeLong").getAsLong()) return NOT_STARTED;
        if (now >= p.get("fendtimeLong").getAsLong()) return CLOSED;
        if (State.i(p, "fgrouptype") == 1) {
            return State.dec(p, "fSoldNum").compareTo(State.dec(p, "fmaxarea")) < 0 ? ON_SALE : CLOSED;
        }
        return now < p.get("flimitedtimeLong").getAsLong() ? ON_SALE : CLOSED;
    }

    /** The product's current price: the group price, or the unit price when it has none. */
    private static BigDecimal price(JsonObject p) {
        BigDecimal group = State.dec(p, "fgroupprice");
        return group.signum() != 0 ? group : State.dec(p, "funitprice");
    }

    /** A product as the app reads it, with the server's clock. */
    private static JsonObject view(JsonObject p, long now) {
        JsonObject v = p.deepCopy();
        v.addProperty("systimeLong", now);
        return v;
    }

    /** The products on show in an area: those whose group has not ended yet. */
    private List<JsonObject> onShow(String area, long now) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.where("products", "fgroupareaid", area.isEmpty() ? "3303" : area)) {
            if (now < p.get("fendtimeLong").getAsLong()) out.add(p);
        }
        return out;
    }

    /** 猜你喜欢: the area's products on sale or coming (not sold out or over), the most sold first. */
    private Object statisticalGroup(Call c) {
        long now = System.currentTimeMillis();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : onShow(c.str("fkeyarea"), now)) {
            if (phase(p, now) != CLOSED) rows.add(p);
        }
        rows.sort(Comparator.comparing((JsonObject p) -> State.dec(p, "fSoldNum")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject p : rows) out.add(view(p, now));
        return out;
    }

    /**
     * The area's group-buy list, searched by name (fproductname) and filtered by flute type
     * (fflutetype "0" = all) and group type (fgrouptype, absent = all). On sale first, then the
     * coming ones, then the closed ones; each by start time.
     */
    private Object loadGrouponList(Call c) {
        long now = System.currentTimeMillis();
        String area = c.has("fgroupareaid") ? c.str("fgroupareaid") : c.str("fkeyarea");
        String key = c.str("fproductname").trim().toLowerCase(Locale.ROOT);
        int flute = c.num("fflutetype", 0);
        int type = c.num("fgrouptype", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : onShow(area, now)) {
            if (!key.isEmpty() && !s(p, "fproductname").toLowerCase(Locale.ROOT).contains(key)) continue;
            if (flute != 0 && State.i(p, "fflutetype") != flute) continue;
            if (type != 0 && State.i(p, "fgrouptype") != type) continue;
            rows.add(p);
        }
        int[] rank = {1, 0, 2};
        rows.sort(Comparator.comparing((JsonObject p) -> rank[phase(p, now)])
                .thenComparing(p -> p.get("fstarttimeLong").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject p : rows) out.add(view(p, now));
        return out;
    }

    /** One product by fid, whatever its phase; null when there is none (the app: "该产品已下架"). */
    private Object loadGoodDetails(Call c) {
        JsonObject p = st.find("products", "fid", c.str("fid"));
        return p == null ? null : view(p, System.currentTimeMillis());
    }

    // ---- ordering checks and the order form's settings ----

    /**
     * Whether the product can still be ordered on the plan the app holds (changeid): "营销方案结束"
     * when sold out or over, "营销方案发生变更&<price>" when its plan is another one now, else "".
     */
    private Object check(Call c) {
        c.user();
        JsonObject p = st.find("products", "fid", c.need("fid", "产品编号不能为空"));
        if (p == null) throw new Fail(110020, "该产品已下架");
        int phase = phase(p, System.currentTimeMillis());
        if (phase == CLOSED) return "营销方案结束";
        if (phase == NOT_STARTED) throw new Fail(110021, "该产品还未开抢");
        if (!c.str("changeid").equals(s(p, "fmktplanchangeid"))) {
            return "营销方案发生变更&" + price(p).stripTrailingZeros().toPlainString();
        }
        return "";
    }

    /** The user's device limits: [] until set, so the order form asks for them first. */
    private Object loadParameters(Call c) {
        JsonObject u = c.user();
        JsonArray out = new JsonArray();
        JsonObject d = st.find("deviceParams", "fuserId", s(u, "fid"));
        if (d != null) {
            JsonObject v = new JsonObject();
            for (String f : new String[]{"fminlength", "fmaxlength", "fminwidth", "fmaxwidth"}) v.add(f, d.get(f));
            out.add(v);
        }
        return out;
    }

    private Object setParameters(Call c) {
        JsonObject u = c.user();
        BigDecimal minL = size(c, "fminlength"), maxL = size(c, "fmaxlength");
        BigDecimal minW = size(c, "fminwidth"), maxW = size(c, "fmaxwidth");
        if (minL.compareTo(maxL) > 0) throw new Fail(100001, "最小长度不能大于最大长度");
        if (minW.compareTo(maxW) > 0) throw new Fail(100001, "最小宽度不能大于最大宽度");
        JsonObject d = st.find("deviceParams", "fuserId", s(u, "fid"));
        if (d == null) {
            d = new JsonObject();
            d.addProperty("fuserId", s(u, "fid"));
            st.list("deviceParams").add(d);
        }
        d.addProperty("fminlength", minL);
        d.addProperty("fmaxlength", maxL);
        d.addProperty("fminwidth", minW);
        d.addProperty("fmaxwidth", maxW);
        return null;
    }

    /** A size in cm: a number above zero, else the parameters are incomplete. */
    private static BigDecimal size(Call c, String name) {
        try {
            BigDecimal v = new BigDecimal(c.str(name).trim());
            if (v.signum() > 0) return plain(v);
        } catch (NumberFormatException e) {
            // falls through to the refusal
        }
        throw new Fail(100001, "参数未填写完整！");
    }

    /** Glue tab and trim per box type for a layer count: the user's own where set, else the defaults. */
    private Object loadBurrs(Call c) {
        JsonObject u = c.user();
        String layer = c.need("flayer", "层数不能为空");
        Map<String, JsonObject> byBox = new LinkedHashMap<>();
        for (String owner : new String[]{"", s(u, "fid")}) {
            for (JsonObject b : st.where("burrs", "fuserId", owner)) {
                if (s(b, "flayer").equals(layer)) byBox.put(s(b, "fboxmodel"), b);
            }
        }
        List<String> boxes = new ArrayList<>(byBox.keySet());
        boxes.sort(Comparator.naturalOrder());
        JsonArray out = new JsonArray();
        for (String box : boxes) {
            JsonObject b = byBox.get(box);
            JsonObject v = new JsonObject();
            v.addProperty("fboxmodel", box);
            v.add("fhformula", b.get("fhformula"));
            v.add("fvformula", b.get("fvformula"));
            out.add(v);
        }
        return out;
    }

    /** Keeps the glue tab and trim of an order as the user's own for that box type and layer count. */
    private Object setBurrs(Call c) {
        JsonObject u = c.user();
        String box = c.need("fboxmodel", "箱型不能为空");
        String layer = c.need("flayer", "层数不能为空");
        BigDecimal h, v;
        try {
            h = new BigDecimal(c.str("fhformula").trim());
            v = new BigDecimal(c.str("fvformula").trim());
        } catch (NumberFormatException e) {
            throw new Fail(100001, "接舌毛边需为数字");
        }
        if (h.signum() < 0 || v.signum() < 0) throw new Fail(100001, "接舌毛边不能为负数");
        JsonObject own = null;
        for (JsonObject b : st.where("burrs", "fuserId", s(u, "fid"))) {
            if (s(b, "flayer").equals(layer) && s(b, "fboxmodel").equals(box)) own = b;
        }
        if (own == null) {
            own = new JsonObject();
            own.addProperty("fuserId", s(u, "fid"));
            own.addProperty("flayer", c.num("flayer", 0));
            own.addProperty("fboxmodel", box);
            st.list("burrs").add(own);
        }
        own.addProperty("fhformula", plain(h));
        own.addProperty("fvformula", plain(v));
        return null;
    }

    // ---- the cart ----

    /**
     * Who may order group-buy goods: a main account that is certified or an old account, a
     * sub-account with permission 1.
     */
    private static void mayOrder(JsonObject u) {
        if (!s(u, "fparentId").isEmpty()) {
            JsonElement ids = u.get("permissionIds");
            boolean allowed = false;
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) allowed |= id.getAsInt() == 1;
            }
            if (!allowed) throw new Fail(100007, "没有权限，请到主账号修改");
            return;
        }
        int cert = State.i(u, "fcertification");
        if (State.i(u, "foldAccount") != 1 && (cert == 0 || cert == 10 || cert == 12 || cert == 20 || cert == 22)) {
            throw new Fail(110010, "您的账号未认证，无法下单");
        }
    }

    /** The product of a posted line, which must be on sale on the plan the line was priced by. */
    private JsonObject productOnSale(JsonObject line) {
        JsonObject p = st.find("products", "fid", s(line, "fgroupGoodId"));
        if (p == null) throw new Fail(110020, "该产品已下架");
        int phase = phase(p, System.currentTimeMillis());
        if (phase == NOT_STARTED) throw new Fail(110021, "该产品还未开抢");
        if (phase == CLOSED) throw new Fail(110030, "该产品已抢光");
        if (!s(line, "fmarketingPlanId").equals(s(p, "fmktplanchangeid"))) {
            throw new Fail(110031, "营销方案发生变更，请重新下单");
        }
        return p;
    }

    /** The posted line, checked, with the texts the cart shows and the points it gives worked out. */
    private static JsonObject line(Call c, JsonObject p) {
        JsonObject line = c.body.deepCopy();
        // the cart screen's own state (checked, expanded, group index and name) is not kept
        for (String f : new String[]{"isCheck", "isClick", "isShow", "tag", "name"}) line.remove(f);
        if (State.i(line, "famount") <= 0 || State.dec(line, "fproductArea").signum() <= 0
                || State.dec(line, "fmaterialLength").signum() <= 0 || State.dec(line, "fmaterialWidth").signum() <= 0) {
            throw new Fail(100001, "请填写完整的尺寸和数量");
        }
        if (State.dec(line, "famountPrice").signum() <= 0) throw new Fail(100001, "金额错误");
        String box = s(line, "fboxModel");
        String stave = s(line, "fstaveType");
        int boxIndex = box.matches("[0-6]") ? Integer.parseInt(box) : -1;
        line.addProperty("fgoodFeature", (boxIndex >= 0 ? BOX_TYPES[boxIndex] + "-" : "") + s(line, "fseries") + "-" + stave);
        line.addProperty("fmaterial", mm(line, "fmaterialLength") + "*" + mm(line, "fmaterialWidth"));
        line.addProperty("fbox", boxIndex > 0 && !stave.equals("不压线")
                ? mm(line, "fboxLength") + "*" + mm(line, "fboxWidth") + "*" + mm(line, "fboxHeight") : "");
        // points given: the product's points per yuan on the line's amount, whole points
        line.addProperty("fgiveIntegral", State.dec(line, "famountPrice").multiply(State.dec(p, "fintegral"))
                .setScale(0, RoundingMode.DOWN).intValue());
        return line;
    }

    /** The number without trailing zeros, written plainly (300, not 3E+2). */
    private static BigDecimal plain(BigDecimal v) {
        return new BigDecimal(v.stripTrailingZeros().toPlainString());
    }

    private static String mm(JsonObject o, String field) {
        return State.dec(o, field).stripTrailingZeros().toPlainString();
    }

    /** Puts a configured order in the user's cart (answers the new line's fid). */
    private Object saveCart(Call c) {
        JsonObject u = c.user();
        mayOrder(u);
        JsonObject line = line(c, productOnSale(c.body));
        String fid = st.id("sc");
        line.addProperty("fid", fid);
        line.addProperty("fuserId", s(u, "fid"));
        line.addProperty("fupdateTime", State.now());
        st.list("cart").add(line);
        return fid;
    }

    /** Replaces one of the user's lines with the edited one (same fid). */
    private Object modifyCart(Call c) {
        JsonObject u = c.user();
        mayOrder(u);
        JsonObject old = ownLine(u, c.need("fid", "购物车商品编号不能为空"));
        if (old == null) throw new Fail(110040, "购物车中没有该商品");
        JsonObject line = line(c, productOnSale(c.body));
        line.addProperty("fid", s(old, "fid"));
        line.addProperty("fuserId", s(u, "fid"));
        line.addProperty("fupdateTime", State.now());
        JsonArray cart = st.list("cart");
        for (int i = 0; i < cart.size(); i++) {
            if (cart.get(i) == old) cart.set(i, line);
        }
        return s(old, "fid");
    }

    private JsonObject ownLine(JsonObject u, String fid) {
        for (JsonObject l : st.where("cart", "fid", fid)) {
            if (s(l, "fuserId").equals(s(u, "fid"))) return l;
        }
        return null;
    }

    private List<JsonObject> linesOf(JsonObject u) {
        return st.where("cart", "fuserId", s(u, "fid"));
    }

    private Object count(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("count", linesOf(u).size());
        return o;
    }

    /** The user's cart by sale area (the area of each line's product), the latest line first. */
    private JsonArray cartOf(JsonObject u) {
        List<JsonObject> lines = linesOf(u);
        lines.sort(Comparator.comparing((JsonObject l) -> s(l, "fupdateTime")).reversed());
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject l : lines) {
            String area = s(l, "fgroupAreaId");
            JsonObject g = groups.get(area);
            if (g == null) {
                g = new JsonObject();
                g.addProperty("fareaName", areaName(l));
                g.addProperty("fareaCode", area);
                g.add("fgoods", new JsonArray());
                groups.put(area, g);
            }
            g.getAsJsonArray("fgoods").add(l.deepCopy());
        }
        JsonArray out = new JsonArray();
        for (JsonObject g : groups.values()) out.add(g);
        return out;
    }

    /** The name of a line's sale area, as its product (or another product of that area) gives it. */
    private String areaName(JsonObject line) {
        JsonObject p = st.find("products", "fid", s(line, "fgroupGoodId"));
        if (p == null) p = st.find("products", "fgroupareaid", s(line, "fgroupAreaId"));
        return p != null ? s(p, "fgrouparea") : s(line, "fgroupAreaId");
    }

    /** Removes the user's lines named in fids; answers the cart as it is now. */
    private Object deleteCart(Call c) {
        JsonObject u = c.user();
        int removed = 0;
        for (JsonElement fid : c.arr("fids")) {
            JsonObject l = fid.isJsonPrimitive() ? ownLine(u, fid.getAsString()) : null;
            if (l != null && st.remove("cart", l)) removed++;
        }
        if (removed == 0) throw new Fail(110040, "购物车中没有该商品");
        return cartOf(u);
    }
}
