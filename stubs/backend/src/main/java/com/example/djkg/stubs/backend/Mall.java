/*
 * Part of the backend stand-in (see BackendServer): the points mall (djintegralMall/product/* and
 * djintegralMall/order/*): its labels, three-level categories, goods with their specs and the
 * price of each sold combination, the buyer's points and balance, and mall orders paid with points
 * (100 = ¥1) and balance. Its banner is served with the other slides (Profile).
 * Data: "mallLabels", "mallCategories" (flat: catId, catName, catLevel, pCatId, order), "mallGoods"
 * and "mallOrders".
 */
package com.example.djkg.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.example.djkg.stubs.backend.Routes.MALL;
import static com.example.djkg.stubs.backend.State.dec;
import static com.example.djkg.stubs.backend.State.i;
import static com.example.djkg.stubs.backend.State.s;

final class Mall {
    /** Points per yuan. */
    private static final BigDecimal POINTS = new BigDecimal(100);

    private final State st;

    Mall(State st) {
        this.st = st;
    }

    void register(Routes r) {
        r.on(MALL + "product/recommendGoods.do", c -> listOf("recommendGoodsList", "recommend"));
        r.on(MALL + "product/goodsWhatYouWant.do", c -> listOf("whatYouWantList", "want"));
        r.on(MALL + "product/label.do", this::labels);
        r.on(MALL + "product/classify.do", this::classify);
        r.on(MALL + "product/goodsSearch.do", this::search);
        r.on(MALL + "product/goodsDetail.do", this::detail);
        r.on(MALL + "product/integral.do", this::integral);
        r.on(MALL + "product/balance.do", this::balance);
        r.on(MALL + "order/saveOrder.do", this::saveOrder);
        r.on(MALL + "order/findStatus.do", this::findStatus);
        r.on(MALL + "order/listApp.do", this::listOrders);
        r.on(MALL + "order/getOrderInfo.do", this::orderInfo);
        r.on(MALL + "order/signAppOrder.do", this::sign);
    }

    // ---- the mall's home ----

    /** A hand-picked list (goods whose flag is set), in the mall's own order; it may name a good since taken off the shelf. */
    private Object listOf(String key, String flag) {
        JsonArray list = new JsonArray();
        for (JsonObject g : sorted(rows("mallGoods"), null)) {
            if (bool(g, flag)) list.add(summary(g));
        }
        JsonObject out = new JsonObject();
        out.add(key, list);
        return out;
    }

    private Object labels(Call c) {
        List<JsonObject> rows = rows("mallLabels");
        rows.sort(Comparator.comparingInt(l -> i(l, "order")));
        JsonArray list = new JsonArray();
        for (JsonObject l : rows) {
            JsonObject v = new JsonObject();
            v.addProperty("id", s(l, "id"));
            v.addProperty("labelName", s(l, "labelName"));
            v.addProperty("order", i(l, "order"));
            list.add(v);
        }
        JsonObject out = new JsonObject();
        out.add("labelList", list);
        return out;
    }

    /** The categories as a tree: level 1 → 2 → 3, each with its children (empty at level 3). */
    private Object classify(Call c) {
        JsonObject out = new JsonObject();
        out.add("classifyList", children(""));
        return out;
    }

    private JsonArray children(String parent) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject cat : rows("mallCategories")) {
            if (s(cat, "pCatId").equals(parent)) rows.add(cat);
        }
        rows.sort(Comparator.comparingInt(cat -> i(cat, "order")));
        JsonArray list = new JsonArray();
        for (JsonObject cat : rows) {
            JsonArray kids = children(s(cat, "catId"));
            JsonObject v = new JsonObject();
            v.addProperty("catId", s(cat, "catId"));
            v.addProperty("catName", s(cat, "catName"));
            v.addProperty("catLevel", i(cat, "catLevel"));
            v.addProperty("pCatId", s(cat, "pCatId"));
            v.addProperty("ispCat", kids.size() > 0 ? 1 : 0);
            v.addProperty("order", i(cat, "order"));
            v.add("children", kids);
            list.add(v);
        }
        return list;
    }

    // ---- goods ----

    /**
     * Goods on the shelf that match the keyword, level-1 or level-3 category and label; sorted by
     * sales (saleSort) or by listing time (priceSort: the list screen sends its 上架时间 sort there),
     * 0 ascending, 1 descending, else the mall's own order; a page of `size` (20).
     */
    private Object search(Call c) {
        String keyword = c.str("goodName").trim().toLowerCase();
        String typeOne = c.str("goodTypeOne");
        String typeThree = c.str("goodTypeThree");
        String label = c.str("labelId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : rows("mallGoods")) {
            if (!bool(g, "onShelf")) continue;
            if (!keyword.isEmpty() && !s(g, "goodName").toLowerCase().contains(keyword)) continue;
            if (!typeThree.isEmpty() && !s(g, "goodTypeId").equals(typeThree)) continue;
            if (!typeOne.isEmpty() && !typeOne.equals(levelOne(s(g, "goodTypeId")))) continue;
            if (!label.isEmpty() && !contains(g.getAsJsonArray("labelIds"), label)) continue;
            found.add(g);
        }
        Comparator<JsonObject> by = null;
        if (c.has("saleSort")) {
            by = Comparator.comparingLong(g -> (long) i(g, "actualAmount"));
            if (c.num("saleSort", 0) == 1) by = by.reversed();
        } else if (c.has("priceSort")) {
            by = Comparator.comparing(g -> s(g, "onShelfTime"));
            if (c.num("priceSort", 0) == 1) by = by.reversed();
        }
        found = sorted(found, by);
        JsonArray content = new JsonArray();
        for (JsonObject g : State.page(found, Math.max(1, c.num("current", 1)), Math.max(1, c.num("size", 20)))) {
            content.add(summary(g));
        }
        JsonObject page = new JsonObject();
        page.add("content", content);
        page.addProperty("totalSize", found.size());
        JsonObject out = new JsonObject();
        out.add("mallGoodsPage", page);
        return out;
    }

    /** A good with its pictures, attributes, specs and the price of each sold combination; off the shelf: 310060. */
    private Object detail(Call c) {
        JsonObject g = good(c.need("goodId", "商品编号不能为空"));
        if (g == null) throw new Fail(310061, "商品不存在");
        if (!bool(g, "onShelf")) throw new Fail(310060, "该商品已下架");
        JsonObject d = new JsonObject();
        d.addProperty("shipType", i(g, "shipType"));
        d.addProperty("actualAmount", i(g, "actualAmount"));
        d.addProperty("goodName", s(g, "goodName"));
        JsonObject three = category(s(g, "goodTypeId"));
        JsonObject two = three == null ? null : category(s(three, "pCatId"));
        JsonObject one = two == null ? null : category(s(two, "pCatId"));
        d.addProperty("goodTypeId", s(g, "goodTypeId"));
        d.addProperty("goodTypeName", three == null ? "" : s(three, "catName"));
        d.addProperty("goodTypel2Name", two == null ? "" : s(two, "catName"));
        d.addProperty("goodTypel1Name", one == null ? "" : s(one, "catName"));
        addRanges(d, g);
        JsonArray specMapList = new JsonArray();
        for (JsonObject spec : specs(g)) {
            JsonObject m = new JsonObject();
            m.addProperty("specName", s(spec, "specName"));
            m.addProperty("specId", i(spec, "specId"));
            JsonArray values = new JsonArray();
            for (JsonElement e : spec.getAsJsonArray("values")) {
                JsonObject val = e.getAsJsonObject();
                JsonObject v = new JsonObject();
                v.addProperty("valueName", s(val, "valueName"));
                v.addProperty("valueId", i(val, "valueId"));
                v.addProperty("valueTitle", s(val, "valueName"));
                values.add(v);
            }
            m.add("specValueList", values);
            specMapList.add(m);
        }
        d.add("specMapList", specMapList);
        // the app opens its spec picker when the first cached price is 0, its plain picker otherwise
        JsonArray priceList = new JsonArray();
        JsonObject first = new JsonObject();
        boolean hasSpecs = specMapList.size() > 0;
        first.addProperty("proPrice", hasSpecs ? BigDecimal.ZERO : dec(g, "proPrice"));
        first.addProperty("usedIntegral", hasSpecs ? BigDecimal.ZERO : dec(g, "usedIntegral"));
        priceList.add(first);
        d.add("specPriceChacheList", priceList);
        JsonObject cache = new JsonObject();
        for (JsonObject sku : skus(g)) {
            JsonObject v = new JsonObject();
            v.addProperty("proPrice", dec(sku, "proPrice"));
            v.addProperty("usedIntegral", dec(sku, "usedIntegral"));
            v.addProperty("url", s(sku, "url"));
            cache.add(s(sku, "key"), v);
        }
        d.add("specCache", cache);

        JsonObject out = new JsonObject();
        JsonArray attrs = new JsonArray();
        for (JsonElement e : arr(g, "attrs")) attrs.add(e.deepCopy());
        out.add("goodsAttrList", attrs);
        out.add("goodsMainPicList", pictures(g, "pics", 1));
        out.add("goodsDetailPicList", pictures(g, "detailPics", 2));
        out.add("goodsDetail", d);
        return out;
    }

    private Object integral(Call c) {
        JsonObject out = new JsonObject();
        out.addProperty("fintegral", st.points(c.user()));
        return out;
    }

    private Object balance(Call c) {
        JsonObject out = new JsonObject();
        out.addProperty("fbalance", st.balance(c.user()).setScale(2, RoundingMode.HALF_UP).toPlainString());
        return out;
    }

    // ---- orders ----

    /**
     * Places and pays a mall order: the good must be on the shelf (610003), the pay password the
     * account's, the buyer allowed to order, the combination sold; the points (100 = ¥1, at most the
     * combination's deductible part) and the balance must pay the price times the quantity exactly.
     * Both are taken through State (journals); the order starts at the status its ship type gives.
     */
    private Object saveOrder(Call c) {
        JsonObject user = c.user();
        JsonObject account = st.account(user);
        JsonObject g = good(c.need("goodId", "商品编号不能为空"));
        if (g == null || !bool(g, "onShelf")) throw new Fail(610003, "该商品已下架");
        String payPassword = s(account, "payPassword");
        if (payPassword.isEmpty()) throw new Fail(310032, "您还未设置支付密码");
        if (!payPassword.equalsIgnoreCase(c.str("payPassword"))) throw new Fail(310031, "支付密码错误");
        mayOrder(user);

        int amount = c.num("amount", 0);
        if (amount < 1 || amount > 999) throw new Fail(100001, "购买数量有误");
        String specValue = c.str("specValue");
        JsonObject sku = chosen(g, specValue);
        BigDecimal unit = dec(sku, "proPrice");
        BigDecimal total = unit.multiply(new BigDecimal(amount));
        long points;
        try {
            points = new BigDecimal(c.str("integral").isEmpty() ? "0" : c.str("integral")).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new Fail(100001, "积分有误");
        }
        BigDecimal money = c.money("balance");
        if (points < 0 || money.signum() < 0) throw new Fail(610005, "支付金额有误");
        long maxPoints = dec(sku, "usedIntegral").multiply(POINTS).multiply(new BigDecimal(amount)).longValue();
        if (points > maxPoints) throw new Fail(610005, "积分抵扣超过上限");
        BigDecimal paid = new BigDecimal(points).divide(POINTS, 2, RoundingMode.UNNECESSARY).add(money);
        if (paid.compareTo(total) != 0) throw new Fail(610005, "支付金额与订单金额不符");
        money = money.setScale(2, RoundingMode.UNNECESSARY); // exact: the total and the points part have cents at most
        if (st.points(user) < points) throw new Fail(310042, "积分不足");
        if (st.balance(user).compareTo(money) < 0) throw new Fail(310041, "余额不足");

        int shipType = i(g, "shipType");
        JsonObject o = new JsonObject();
        String orderId = st.id("MO");
        o.addProperty("orderId", orderId);
        o.addProperty("userId", s(user, "fid"));
        o.addProperty("accountId", s(account, "fid"));
        o.addProperty("goodId", s(g, "goodId"));
        o.addProperty("goodName", s(g, "goodName"));
        o.addProperty("url", s(sku, "url").isEmpty() ? firstPicture(g) : s(sku, "url"));
        o.addProperty("specName", c.str("specName"));
        o.addProperty("specValue", specValue);
        o.addProperty("goodPrice", unit);
        o.addProperty("amount", amount);
        o.addProperty("balance", money);
        o.addProperty("integral", points);
        o.addProperty("payType", points == 0 ? 1 : money.signum() == 0 ? 0 : 2);
        o.addProperty("shipType", shipType);
        o.addProperty("status", shipType <= 2 ? 1 : 2);
        o.addProperty("orderDate", State.now());
        o.addProperty("receiptType", 0);
        o.addProperty("dealStatus", 0);
        o.addProperty("keyArea", i(user, "fkeyarea"));
        o.addProperty("isDelete", 0);
        if (shipType != 3 && shipType != 5) address(c, user, o);
        else for (String f : new String[]{"consignee", "contactWay", "codeProvince", "addressDetail", "addressRemark", "addressId"}) {
            o.addProperty(f, "");
        }

        if (points > 0) st.changePoints(user, -points, 3, "积分商城兑换" + s(g, "goodName") + "(订单" + orderId + ")");
        if (money.signum() > 0) st.changeBalance(user, money.negate(), 3);
        g.addProperty("actualAmount", i(g, "actualAmount") + 1);
        st.list("mallOrders").add(o);
        JsonObject out = new JsonObject();
        out.addProperty("orderId", orderId);
        return out;
    }

    private Object findStatus(Call c) {
        JsonObject o = order(c);
        JsonObject out = new JsonObject();
        out.addProperty("status", i(o, "status"));
        return out;
    }

    /** The account's orders, newest first, by status tab (0 all) and good name, a page of pageSize. */
    private Object listOrders(Call c) {
        String account = s(st.account(c.user()), "fid");
        int status = c.num("status", 0);
        String keyword = c.str("goodName").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : rows("mallOrders")) {
            if (!s(o, "accountId").equals(account) || i(o, "isDelete") != 0) continue;
            if (status != 0 && i(o, "status") != status) continue;
            if (!keyword.isEmpty() && !s(o, "goodName").toLowerCase().contains(keyword)) continue;
            found.add(o);
        }
        found.sort(Comparator.comparing((JsonObject o) -> s(o, "orderDate")).thenComparing(o -> s(o, "orderId")).reversed());
        int pageNo = Math.max(1, c.num("pageNo", 1));
        int size = Math.max(1, c.num("pageSize", 10));
        JsonArray content = new JsonArray();
        for (JsonObject o : State.page(found, pageNo, size)) content.add(orderView(o, false));
        JsonObject page = new JsonObject();
        page.add("content", content);
        page.addProperty("totalSize", found.size());
        page.addProperty("totalPage", (found.size() + size - 1) / size);
        page.addProperty("pageSize", size);
        page.addProperty("currentPage", pageNo);
        page.addProperty("currentPageIllegal", (pageNo - 1) * size >= found.size() && pageNo > 1);
        page.addProperty("begin", (pageNo - 1) * size);
        JsonObject out = new JsonObject();
        out.add("appOrder", page);
        return out;
    }

    private Object orderInfo(Call c) {
        JsonObject out = new JsonObject();
        out.add("detailOrder", orderView(order(c), true));
        return out;
    }

    /** Signs for a delivered order (status 3 → 4); a sub-account needs the mall permission (2). */
    private Object sign(Call c) {
        JsonObject user = c.user();
        JsonObject o = order(c);
        if (!s(user, "fparentId").isEmpty() && !contains(user.getAsJsonArray("permissionIds"), "2")) {
            throw new Fail(100007, "没有权限，请到主账号修改");
        }
        if (i(o, "status") != 3) throw new Fail(610007, "该订单当前不能签收");
        o.addProperty("status", 4);
        o.addProperty("receiptType", 1);
        return "OPS_SUCCESS";
    }

    // ---- helpers ----

    /** Ordering is for a main account that is certified or old, or a sub-account with the mall permission (2). */
    private void mayOrder(JsonObject user) {
        if (!s(user, "fparentId").isEmpty()) {
            if (!contains(user.getAsJsonArray("permissionIds"), "2")) throw new Fail(100007, "没有权限，请到主账号修改");
            return;
        }
        if (i(user, "foldAccount") == 1 || !s(user, "fcustName").trim().isEmpty()) return;
        int cert = i(user, "fcertification");
        if (cert == 10 || cert == 20) throw new Fail(610006, "您的信息正在认证中，无法下单");
        throw new Fail(610006, "请先去认证");
    }

    /** The sold combination named by the comma-joined values (spec order), or the good itself when it has no specs. */
    private JsonObject chosen(JsonObject g, String specValue) {
        List<JsonObject> specs = specs(g);
        if (specs.isEmpty()) {
            if (!specValue.trim().isEmpty()) throw new Fail(610004, "该商品没有可选规格");
            return g;
        }
        String[] names = specValue.split(",", -1);
        if (names.length != specs.size()) throw new Fail(610004, "请选择商品规格");
        StringBuilder key = new StringBuilder();
        for (int k = 0; k < names.length; k++) {
            String id = null;
            for (JsonElement e : specs.get(k).getAsJsonArray("values")) {
                if (s(e.getAsJsonObject(), "valueName").equals(names[k].trim())) id = s(e.getAsJsonObject(), "valueId");
            }
            if (id == null) throw new Fail(610004, "商品规格有误");
            key.append(k == 0 ? "" : ";").append(id);
        }
        for (JsonObject sku : skus(g)) {
            if (s(sku, "key").equals(key.toString())) return sku;
        }
        throw new Fail(610004, "该规格组合暂不销售");
    }

    /** Copies the delivery address: from the saved address named by addressId, else as sent. */
    private void address(Call c, JsonObject user, JsonObject o) {
        String id = c.str("addressId");
        JsonObject a = id.isEmpty() ? null : st.find("addresses", "fid", id);
        if (a != null) {
            String owner = s(a, "fuserid");
            if (!owner.equals(s(user, "fid")) && !owner.equals(s(st.account(user), "fid"))) throw new Fail(610008, "收货地址有误");
            o.addProperty("consignee", s(a, "fconsignee"));
            o.addProperty("contactWay", s(a, "fcontactway"));
            o.addProperty("codeProvince", s(a, "fprovincename") + s(a, "fcityname") + s(a, "fareaname"));
            o.addProperty("addressDetail", s(a, "faddressdetail"));
            o.addProperty("addressRemark", s(a, "faddressremark"));
            o.addProperty("addressId", id);
            return;
        }
        if (c.str("consignee").trim().isEmpty() || c.str("addressDetail").trim().isEmpty()) throw new Fail(610008, "请选择收货地址");
        o.addProperty("consignee", c.str("consignee"));
        o.addProperty("contactWay", c.str("contactWay"));
        o.addProperty("codeProvince", c.str("codeProvince"));
        o.addProperty("addressDetail", c.str("addressDetail"));
        o.addProperty("addressRemark", c.str("addressRemark"));
        o.addProperty("addressId", id);
    }

    /** The caller's account's order named by orderId. */
    private JsonObject order(Call c) {
        JsonObject user = c.user();
        JsonObject o = st.find("mallOrders", "orderId", c.need("orderId", "订单编号不能为空"));
        if (o == null || !s(o, "accountId").equals(s(st.account(user), "fid"))) throw new Fail(610009, "订单不存在");
        return o;
    }

    /** A mall order as the app reads it (MallOrder; the detail adds the address). */
    private static JsonObject orderView(JsonObject o, boolean withAddress) {
        JsonObject v = new JsonObject();
        for (String f : new String[]{"orderId", "goodId", "goodName", "url", "specName", "specValue", "orderDate"}) {
            v.addProperty(f, s(o, f));
        }
        v.addProperty("goodPrice", dec(o, "goodPrice"));
        v.addProperty("balance", dec(o, "balance"));
        for (String f : new String[]{"amount", "integral", "payType", "shipType", "status", "receiptType", "dealStatus", "keyArea", "isDelete"}) {
            v.addProperty(f, i(o, f));
        }
        if (withAddress) {
            for (String f : new String[]{"consignee", "contactWay", "codeProvince", "addressDetail", "addressRemark"}) {
                v.addProperty(f, s(o, f));
            }
        }
        return v;
    }

    /** A good as the lists show it (MallGood). */
    private JsonObject summary(JsonObject g) {
        JsonObject v = new JsonObject();
        v.addProperty("goodId", s(g, "goodId"));
        v.addProperty("goodName", s(g, "goodName"));
        v.addProperty("url", firstPicture(g));
        v.addProperty("picId", s(g, "goodId") + "-1");
        addRanges(v, g);
        v.addProperty("actualAmount", i(g, "actualAmount"));
        v.addProperty("isHead", 0);
        return v;
    }

    /** min/max of the price, market price and deductible part over the sold combinations (or the good's own). */
    private void addRanges(JsonObject v, JsonObject g) {
        List<JsonObject> priced = skus(g).isEmpty() ? Collections.singletonList(g) : skus(g);
        for (String[] f : new String[][]{{"ProPrice", "proPrice"}, {"MarketPrice", "marketPrice"}, {"UsedIntegral", "usedIntegral"}}) {
            BigDecimal min = null;
            BigDecimal max = null;
            for (JsonObject p : priced) {
                BigDecimal x = dec(p, f[1]);
                if (min == null || x.compareTo(min) < 0) min = x;
                if (max == null || x.compareTo(max) > 0) max = x;
            }
            v.addProperty("min" + f[0], min);
            v.addProperty("max" + f[0], max);
        }
    }

    private JsonArray pictures(JsonObject g, String field, int type) {
        JsonArray out = new JsonArray();
        int n = 0;
        for (JsonElement e : arr(g, field)) {
            n++;
            JsonObject p = new JsonObject();
            p.addProperty("id", s(g, "goodId") + "-" + type + "-" + n);
            p.addProperty("picId", s(g, "goodId") + "-" + n);
            p.addProperty("url", e.getAsString());
            p.addProperty("type", type);
            p.addProperty("displayOrder", String.valueOf(n));
            out.add(p);
        }
        return out;
    }

    private static String firstPicture(JsonObject g) {
        JsonArray pics = arr(g, "pics");
        return pics.size() > 0 ? pics.get(0).getAsString() : "";
    }

    /** The good's specs in specId order (the order of the specCache keys). */
    private static List<JsonObject> specs(JsonObject g) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(g, "specs")) out.add(e.getAsJsonObject());
        out.sort(Comparator.comparingInt(sp -> i(sp, "specId")));
        return out;
    }

    private static List<JsonObject> skus(JsonObject g) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(g, "skus")) out.add(e.getAsJsonObject());
        return out;
    }

    /** The level-1 category id above a category. */
    private String levelOne(String catId) {
        JsonObject cat = category(catId);
        for (int guard = 0; cat != null && !s(cat, "pCatId").isEmpty() && guard < 5; guard++) cat = category(s(cat, "pCatId"));
        return cat == null ? "" : s(cat, "catId");
    }

    private JsonObject category(String catId) {
        return catId.isEmpty() ? null : st.find("mallCategories", "catId", catId);
    }

    private JsonObject good(String goodId) {
        return st.find("mallGoods", "goodId", goodId);
    }

    /** Sorted by `by` (null: the mall's own order), ties in the mall's own order. */
    private static List<JsonObject> sorted(List<JsonObject> rows, Comparator<JsonObject> by) {
        Comparator<JsonObject> own = Comparator.comparingInt((JsonObject g) -> i(g, "order")).thenComparing(g -> s(g, "goodId"));
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(by == null ? own : by.thenComparing(own));
        return out;
    }

    private List<JsonObject> rows(String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.list(list)) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonArray arr(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean contains(JsonArray a, String value) {
        if (a == null) return false;
        for (JsonElement e : a) {
            if (!e.isJsonNull() && e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static boolean bool(JsonObject o, String field) {
        String v = s(o, field);
        return v.equals("true") || v.equals("1");
    }
}
