/*
 * Part of the backend stand-in (see BackendServer): group-buy orders and their payment (djgroupon/order/*, grouponpay/*).
 * An order (list "orders") holds its child (shipping) orders in orderModels; its status is theirs:
 * 1 待付款, 2 已付款, 3/4 生产中, 5 配送中, 6 已收货, 7 已取消. Balance payments are real (balance and
 * points journals through State); Alipay, WeChat and the bank's card service can't complete here, so
 * their pay orders (list "groupPayOrders") are answered with an order string / prepay parameters / check
 * code made from the pending order, and the order stays unpaid.
 * Orders of a sub-account: it sees the orders it placed; its main account sees its own and its
 * sub-accounts' orders. fpuserId / fpusername name the main account (whose money pays), fcuserId /
 * fcusername the sub-account that placed the order ("" when the main account did).
 */
package com.example.djkg.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static com.example.djkg.stubs.backend.Routes.GROUP;
import static com.example.djkg.stubs.backend.State.dec;
import static com.example.djkg.stubs.backend.State.i;
import static com.example.djkg.stubs.backend.State.s;

final class Orders {
    static final int UNPAID = 1;
    static final int PAID = 2;
    static final int RECEIVED = 6;
    static final int CANCELLED = 7;

    /** Certification states that count as not certified (a main account can't order in them). */
    private static final Set<Integer> UNCERTIFIED = new HashSet<>(Arrays.asList(0, 10, 12, 20, 22));

    private final State st;

    Orders(State st) {
        this.st = st;
        placeSeedDates();
    }

    void register(Routes r) {
        r.on(GROUP + "order/saveOrder.do", this::saveOrder);
        r.on(GROUP + "order/grouponOrderList.do", this::orderList);
        r.on(GROUP + "order/childOrderList.do", this::childOrderList);
        r.on(GROUP + "order/cancelOrder.do", this::cancelOrder);
        r.on(GROUP + "order/deliveryOrder.do", this::deliveryOrder);
        r.on(GROUP + "grouponpay/paymentOfBlance.do", this::payByBalance);
        r.on(GROUP + "grouponpay/payorder.do", this::payThird);
        r.on(GROUP + "grouponpay/mixPayment.do", this::payMix);
        r.on(GROUP + "grouponpay/payBankDeductions.do", this::payBankDeductions);
        r.on(GROUP + "grouponpay/getGrouponPayOrder.do", this::payState);
    }

    // ---- orders a user may see ----

    /** The orders a user sees, newest first: a main account its own and its sub-accounts', a sub-account those it placed. */
    static List<JsonObject> visible(State st, JsonObject user) {
        boolean sub = !s(user, "fparentId").isEmpty();
        String fid = s(user, "fid");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (sub ? fid.equals(s(o, "fcuserId")) : fid.equals(s(o, "fpuserId"))) out.add(o);
        }
        out.sort(Comparator.comparing((JsonObject o) -> s(o, "forderTimeString"))
                .thenComparing(o -> s(o, "forderId")).reversed());
        return out;
    }

    static List<JsonObject> children(JsonObject order) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement models = order.get("orderModels");
        if (models != null && models.isJsonArray()) {
            for (JsonElement e : models.getAsJsonArray()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The order's status as its first child shows it (the app's rows read orderModels[0].fstatus). */
    static int status(JsonObject order) {
        List<JsonObject> kids = children(order);
        return kids.isEmpty() ? UNPAID : i(kids.get(0), "fstatus");
    }

    /** A visible order by id, else 110001. */
    private JsonObject order(JsonObject user, String forderId) {
        for (JsonObject o : visible(st, user)) {
            if (s(o, "forderId").equals(forderId)) return o;
        }
        throw new Fail(110001, "订单不存在");
    }

    // ---- order/* ----

    /**
     * Makes an unpaid order of the posted lines: each child gets the address named by faddressId,
     * the lines leave the cart, and each product's fSoldNum grows by the ordered area.
     */
    private Object saveOrder(Call c) {
        JsonObject user = c.user();
        JsonObject account = st.account(user);
        boolean sub = account != user;
        if (sub && !hasPermission(user, 1)) throw new Fail(100007, "没有权限");
        if (!sub && i(user, "foldAccount") != 1 && UNCERTIFIED.contains(i(user, "fcertification"))) {
            throw new Fail(110019, "账户未认证，暂不能下单");
        }
        JsonArray lines = c.arr("childOrder");
        if (lines.size() == 0) throw new Fail(110019, "请选择要下单的商品");
        JsonObject address = st.find("addresses", "fid", c.str("faddressId"));
        if (address == null || !(s(address, "fuserid").equals(s(user, "fid")) || s(address, "fuserid").equals(s(account, "fid")))) {
            throw new Fail(110019, "收货地址不存在，请重新选择");
        }
        int area = c.num("area", i(lines.get(0).getAsJsonObject(), "fgroupareaid"));
        if (i(address, "fcodecity") != area) throw new Fail(110019, "收货地址不在商品的配送区域，请重新选择");

        // every line is checked before anything changes
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            if (i(line, "fgroupareaid") != area) throw new Fail(110019, "一个订单只能包含同一地区的商品");
            if (dec(line, "famountprice").signum() <= 0 || dec(line, "fproductarea").signum() <= 0) {
                throw new Fail(110019, "商品“" + s(line, "fgroupgoodname") + "”的数量有误");
            }
            JsonObject product = st.find("products", "fid", s(line, "fgroupgoodid"));
            if (product != null && !buyable(product)) {
                throw new Fail(110020, "商品“" + s(product, "fproductname") + "”已抢光");
            }
            products.add(product);
        }

        String now = State.now();
        String forderId = newOrderId();
        JsonObject order = new JsonObject();
        order.addProperty("forderId", forderId);
        order.addProperty("fid", forderId);
        order.addProperty("fpuserId", s(account, "fid"));
        order.addProperty("fcuserId", sub ? s(user, "fid") : "");
        order.addProperty("faddressId", s(address, "fid"));
        order.addProperty("fkeyarea", area);
        order.addProperty("forderTimeString", now);
        order.addProperty("fbalance", "0.00");
        order.addProperty("fthirdPay", "0.00");
        order.addProperty("fpaymentTime", "");
        order.addProperty("fclient", c.str("fclient"));
        JsonArray kids = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        long points = 0;
        int n = 0;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject kid = line.deepCopy();
            String childId = forderId + String.format("%02d", ++n);
            kid.addProperty("fid", childId);
            kid.addProperty("forderId", forderId);
            kid.addProperty("fchildorderid", childId);
            kid.addProperty("fstatus", UNPAID);
            kid.addProperty("fpuserid", s(account, "fid"));
            kid.addProperty("fpusername", s(account, "fname"));
            kid.addProperty("fcusername", sub ? s(user, "fname") : "");
            kid.addProperty("fordertimeString", now);
            kid.addProperty("fconsignee", s(address, "fconsignee"));
            kid.addProperty("fcontactway", s(address, "fcontactway"));
            kid.addProperty("fcodeprovince", s(address, "fprovincename") + s(address, "fcityname")
                    + s(address, "fareaname") + s(address, "ftownname"));
            kid.addProperty("faddressdetail", s(address, "faddressdetail"));
            kid.addProperty("faddressremark", s(address, "faddressremark"));
            kids.add(kid);
            total = total.add(dec(line, "famountprice"));
            points += i(line, "fgiveintegral");
        }
        order.addProperty("ftotalPrice", money(total));
        order.addProperty("totalIntegral", points);
        order.add("orderModels", kids);
        st.list("orders").add(order);

        // the ordered lines leave the cart; the products count the ordered area as sold
        for (JsonElement e : lines) {
            JsonObject cartLine = st.find("cart", "fid", s(e.getAsJsonObject(), "fid"));
            if (cartLine != null && s(cartLine, "fuserId").equals(s(user, "fid"))) st.remove("cart", cartLine);
        }
        for (int k = 0; k < products.size(); k++) {
            JsonObject product = products.get(k);
            if (product != null) addSold(product, dec(lines.get(k).getAsJsonObject(), "fproductarea"));
        }

        JsonObject answer = new JsonObject();
        answer.addProperty("forderid", forderId);
        answer.addProperty("fkeyarea", area);
        return answer;
    }

    private static boolean hasPermission(JsonObject user, int permission) {
        JsonElement ids = user.get("permissionIds");
        if (ids == null || !ids.isJsonArray()) return false;
        for (JsonElement e : ids.getAsJsonArray()) {
            if (e.getAsInt() == permission) return true;
        }
        return false;
    }

    /** A group-buy product can be bought while Shop finds it on sale (its phase 1: started, not ended, not sold out). */
    private static boolean buyable(JsonObject product) {
        return Shop.phase(product, System.currentTimeMillis()) == 1;
    }

    /** Adds (or with a negative area gives back) sold area, kept in the form the product has it (number or text). */
    private static void addSold(JsonObject product, BigDecimal area) {
        BigDecimal sold = dec(product, "fSoldNum").add(area).max(BigDecimal.ZERO);
        String text = sold.signum() == 0 ? "0" : sold.stripTrailingZeros().toPlainString();
        JsonElement was = product.get("fSoldNum");
        if (was != null && was.isJsonPrimitive() && was.getAsJsonPrimitive().isString()) {
            product.addProperty("fSoldNum", text);
        } else {
            product.addProperty("fSoldNum", new BigDecimal(text));
        }
    }

    /** An order number: the date and a number unique in this run. */
    private String newOrderId() {
        return "GO" + new SimpleDateFormat("yyMMdd").format(new Date()) + st.id("");
    }

    /** Tab 全部 ("0") or 待付款 ("1"), ten a page, answered as [[Order…]]. */
    private Object orderList(Call c) {
        JsonObject user = c.user();
        String tab = c.str("orderStatus");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : visible(st, user)) {
            if (tab.equals("1") && status(o) != UNPAID) continue;
            rows.add(o);
        }
        JsonArray page = new JsonArray();
        for (JsonObject o : State.page(rows, c.num("pageNum", 1), c.num("pageSize", 10))) page.add(orderView(o));
        JsonArray answer = new JsonArray();
        answer.add(page);
        return answer;
    }

    /**
     * Child orders by tab (已付款 "2" → 2, 生产中 "3" → 3 and 4, 配送中 "4" → 5, 已收货 "5" → 6) or the
     * search ("0": every status), with the keyword (product name, child or order number) and the
     * box and sheet sizes (equal, when given) honoured; ten a page, answered as [[Child…]].
     */
    private Object childOrderList(Call c) {
        JsonObject user = c.user();
        Set<Integer> statuses = new HashSet<>();
        switch (c.str("orderStatus")) {
            case "2": statuses.add(2); break;
            case "3": statuses.add(3); statuses.add(4); break;
            case "4": statuses.add(5); break;
            case "5": statuses.add(6); break;
            default: break;
        }
        String name = c.str("goodsName").trim();
        String number = c.str("orderId").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : visible(st, user)) {
            for (JsonObject kid : children(o)) {
                if (!statuses.isEmpty() && !statuses.contains(i(kid, "fstatus"))) continue;
                if (!(name.isEmpty() && number.isEmpty())
                        && !(!name.isEmpty() && s(kid, "fgroupgoodname").contains(name))
                        && !(!number.isEmpty() && (s(kid, "fchildorderid").contains(number) || s(o, "forderId").contains(number)))) {
                    continue;
                }
                if (!sizeMatches(c, "boxlength", kid, "fboxlength") || !sizeMatches(c, "boxwidth", kid, "fboxwidth")
                        || !sizeMatches(c, "boxheight", kid, "fboxheight")
                        || !sizeMatches(c, "materiallength", kid, "fmateriallength")
                        || !sizeMatches(c, "materialwidth", kid, "fmaterialwidth")) {
                    continue;
                }
                rows.add(childView(o, kid));
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject kid : State.page(rows, c.num("pageNum", 1), c.num("pageSize", 10))) page.add(kid);
        JsonArray answer = new JsonArray();
        answer.add(page);
        return answer;
    }

    /** A size filter: blank matches all, else the child's size must equal it (in mm). */
    private static boolean sizeMatches(Call c, String param, JsonObject kid, String field) {
        String want = c.str(param).trim();
        if (want.isEmpty()) return true;
        try {
            return new BigDecimal(want).compareTo(dec(kid, field)) == 0;
        } catch (NumberFormatException e) {
            throw new Fail(100001, "尺寸格式有误");
        }
    }

    /** Cancels an unpaid (or part-paid) order; a balance part already taken goes back (ftype 4). */
    private Object cancelOrder(Call c) {
        JsonObject user = c.user();
        JsonObject o = order(user, c.need("childOrderId", "订单号不能为空"));
        int status = status(o);
        if (status == CANCELLED) throw new Fail(110002, "该订单已取消");
        if (status != UNPAID) throw new Fail(110002, "该订单已支付，不能取消");
        BigDecimal refund = dec(o, "fbalance");
        if (refund.signum() > 0) st.changeBalance(user, refund, 4);
        o.addProperty("frefund", money(refund));
        o.addProperty("fcancelTime", State.now());
        for (JsonObject kid : children(o)) {
            kid.addProperty("fstatus", CANCELLED);
            JsonObject product = st.find("products", "fid", s(kid, "fgroupgoodid"));
            if (product != null) addSold(product, dec(kid, "fproductarea").negate());
        }
        for (JsonObject po : st.where("groupPayOrders", "forderId", s(o, "forderId"))) {
            if (s(po, "fstatus").equals("pending")) po.addProperty("fstatus", "closed");
        }
        return "取消成功";
    }

    /** Signs for a child order on its way (3, 4, 5): it is received (6). */
    private Object deliveryOrder(Call c) {
        JsonObject user = c.user();
        String childId = c.need("childOrderId", "子订单号不能为空");
        for (JsonObject o : visible(st, user)) {
            for (JsonObject kid : children(o)) {
                if (!s(kid, "fchildorderid").equals(childId)) continue;
                int status = i(kid, "fstatus");
                if (status < 3 || status > 5) throw new Fail(110003, "该订单当前状态不能签收");
                kid.addProperty("fstatus", RECEIVED);
                kid.addProperty("freceiveTime", State.now());
                return new JsonArray();
            }
        }
        throw new Fail(110001, "订单不存在");
    }

    // ---- grouponpay/* ----

    /** Refuses an order that can no longer be paid, with the messages the app branches on. */
    private static void payable(JsonObject o) {
        int status = status(o);
        if (status == CANCELLED) throw new Fail(110011, "失效订单，该订单已取消");
        if (status != UNPAID) throw new Fail(110010, "该订单已支付");
    }

    /** What is left to pay: the total less a balance part already taken. */
    private static BigDecimal due(JsonObject o) {
        return dec(o, "ftotalPrice").subtract(dec(o, "fbalance"));
    }

    /**
     * Pays the whole order from the balance after checking the pay password (MD5, as sent) against
     * the main account's. The app has no handler for this call's success: it goes on only with the
     * failure "正在支付中", polling getGrouponPayOrder until "该订单已支付" brings the result page, so
     * a payment that went through answers that way.
     */
    private Object payByBalance(Call c) {
        JsonObject user = c.user();
        JsonObject o = order(user, c.need("forderId", "订单号不能为空"));
        payable(o);
        if (dec(o, "fbalance").signum() > 0) throw new Fail(110013, "相同订单无法使用相同方式重复支付");
        String payPassword = s(st.account(user), "payPassword");
        if (payPassword.isEmpty()) throw new Fail(110016, "未设置支付密码，请先设置支付密码");
        if (!payPassword.equals(c.str("fpaypassword").trim())) throw new Fail(110015, "余额支付密码不匹配，请重新输入");
        BigDecimal total = dec(o, "ftotalPrice");
        if (c.has("famount") && c.money("famount").compareTo(total) != 0) {
            throw new Fail(110012, "支付金额与订单金额不符");
        }
        st.changeBalance(user, total.negate(), 2);
        o.addProperty("fbalance", money(total));
        o.addProperty("fbalanceTime", State.now());
        paid(user, o, 0, BigDecimal.ZERO, "");
        throw new Fail(110014, "订单正在支付中，请稍候");
    }

    /** Alipay (2), WeChat (1) or a bank card (3) for what is left to pay; the order stays unpaid. */
    private Object payThird(Call c) {
        JsonObject user = c.user();
        JsonObject o = order(user, c.need("orderNumber", "订单号不能为空"));
        payable(o);
        String provider = c.need("serviceProvider", "请选择支付方式");
        int type = c.num("fpaytype", 0);
        if (type != typeOf(provider)) throw new Fail(100001, "支付方式有误");
        BigDecimal due = due(o);
        if (c.money("payAmount").compareTo(due) != 0) throw new Fail(110012, "支付金额与订单待付金额不符");
        JsonObject card = provider.equals("BANK") ? card(user, c.str("bankCardBindId")) : null;
        return thirdParty(c, user, o, provider, card, due, BigDecimal.ZERO, type);
    }

    /**
     * Balance and a third party: the balance part (famount) is taken now, with its journal entry;
     * the rest is left to the third party and stays pending. Types 20 Alipay, 10 WeChat, 30 card.
     */
    private Object payMix(Call c) {
        JsonObject user = c.user();
        JsonObject o = order(user, c.need("orderNumber", "订单号不能为空"));
        payable(o);
        String provider = c.need("serviceProvider", "请选择支付方式");
        int type = c.num("fpaytype", 0);
        if (type != typeOf(provider) * 10) throw new Fail(100001, "支付方式有误");
        BigDecimal balancePart = c.money("famount").setScale(2, RoundingMode.HALF_UP);
        BigDecimal rest = c.money("payAmount").setScale(2, RoundingMode.HALF_UP);
        BigDecimal taken = dec(o, "fbalance");
        // asked again for the same split (the card's "获取验证码" repeats the call): the balance part
        // is already taken, only a new pay order is made for the rest
        boolean again = taken.signum() > 0 && taken.compareTo(balancePart) == 0 && rest.compareTo(due(o)) == 0;
        if (taken.signum() > 0 && !again) throw new Fail(110013, "相同订单无法使用相同方式重复支付");
        if (balancePart.signum() <= 0 || rest.signum() <= 0
                || (!again && balancePart.add(rest).compareTo(due(o)) != 0)) {
            throw new Fail(110012, "支付金额与订单待付金额不符");
        }
        JsonObject card = provider.equals("BANK") ? card(user, c.str("bankCardBindId")) : null;
        if (!again) {
            st.changeBalance(user, balancePart.negate(), 2);
            o.addProperty("fbalance", money(balancePart));
            o.addProperty("fbalanceTime", State.now());
        }
        return thirdParty(c, user, o, provider, card, rest, balancePart, type);
    }

    private static int typeOf(String provider) {
        switch (provider) {
            case "WX": return 1;
            case "ALI": return 2;
            case "BANK": return 3;
            default: throw new Fail(100001, "不支持的支付方式");
        }
    }

    /** One of the account's bound cards, by its bind id. */
    private JsonObject card(JsonObject user, String bindId) {
        for (JsonObject card : st.where("bankCards", "fbindId", bindId)) {
            String owner = s(card, "fuserId");
            if (owner.equals(s(user, "fid")) || owner.equals(s(st.account(user), "fid"))) return card;
        }
        throw new Fail(110017, "银行卡不存在，请重新选择");
    }

    /**
     * A pending pay order of the third party for amount: answers {result, payOrder:{orderNumber}},
     * result being the Alipay order string, the WeChat prepay JSON, or the card's check code (the
     * bank's SMS code goes to the card's phone).
     */
    private Object thirdParty(Call c, JsonObject user, JsonObject o, String provider, JsonObject card,
                              BigDecimal amount, BigDecimal balancePart, int type) {
        for (JsonObject old : st.where("groupPayOrders", "forderId", s(o, "forderId"))) {
            if (s(old, "fstatus").equals("pending")) old.addProperty("fstatus", "closed");
        }
        String number = st.id("PO");
        JsonObject po = new JsonObject();
        po.addProperty("orderNumber", number);
        po.addProperty("forderId", s(o, "forderId"));
        po.addProperty("fuserId", s(user, "fid"));
        po.addProperty("serviceProvider", provider);
        po.addProperty("fpaytype", type);
        po.addProperty("payAmount", money(amount));
        po.addProperty("fbalance", money(balancePart));
        po.addProperty("description", c.str("description"));
        po.addProperty("fstatus", "pending");
        po.addProperty("fcreateTime", State.now());
        String result;
        if (provider.equals("ALI")) {
            result = ThirdParty.alipayOrder(st.object("thirdPartyPay"), number, money(amount),
                    c.str("description").isEmpty() ? "团购订单" : c.str("description"), State.now());
        } else if (provider.equals("WX")) {
            result = ThirdParty.wechatPrepay(st.object("thirdPartyPay"), number);
        } else {
            result = UUID.randomUUID().toString().replace("-", "");
            po.addProperty("bankCardBindId", s(card, "fbindId"));
            po.addProperty("fphone", s(card, "fphone"));
            po.addProperty("verifyCheckCode", result);
            st.sendCode(s(card, "fphone"), "groupPay");
        }
        st.list("groupPayOrders").add(po);
        o.addProperty("fpayorderid", number);
        o.addProperty("fpayType", type);
        JsonObject payOrder = new JsonObject();
        payOrder.addProperty("orderNumber", number);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        answer.add("payOrder", payOrder);
        return answer;
    }

    /**
     * The card payment's confirmation: the check code of the pay order and the SMS code sent to the
     * card's phone are checked; the bank's service can't complete here, so the order stays pending.
     */
    private Object payBankDeductions(Call c) {
        JsonObject user = c.user();
        JsonObject po = st.find("groupPayOrders", "orderNumber", c.need("orderNumber", "支付单号不能为空"));
        if (po == null || !s(po, "serviceProvider").equals("BANK")) throw new Fail(110017, "支付单不存在");
        JsonObject o = order(user, s(po, "forderId"));
        payable(o);
        if (!s(po, "fstatus").equals("pending")) throw new Fail(110017, "支付单已失效，请重新获取验证码");
        if (!s(po, "verifyCheckCode").equals(c.str("verifyCheckCode"))) throw new Fail(110017, "支付校验码有误，请重新获取验证码");
        if (!s(po, "bankCardBindId").equals(c.str("bankCardBindId"))) throw new Fail(110017, "银行卡与支付单不符");
        if (c.money("payAmount").compareTo(dec(po, "payAmount")) != 0) throw new Fail(110012, "支付金额与订单待付金额不符");
        st.checkCode(s(po, "fphone"), "groupPay", c.str("verifyCode"));
        po.addProperty("fstatus", "submitted");
        return "支付处理中";
    }

    /** success while unpaid; once paid the failure "该订单已支付" carrying the pay result (as the app expects). */
    private Object payState(Call c) {
        JsonObject user = c.user();
        JsonObject o = order(user, c.need("forderId", "订单号不能为空"));
        int status = status(o);
        if (status == CANCELLED) throw new Fail(110011, "失效订单，该订单已取消");
        if (status != UNPAID) throw new Fail(110010, "该订单已支付", payResult(o));
        return payResult(o);
    }

    /** Marks the order paid (children 2) and credits the points its lines give (ftype 1). */
    private void paid(JsonObject user, JsonObject o, int type, BigDecimal third, String payOrder) {
        o.addProperty("fpayType", type);
        o.addProperty("fthirdPay", money(third));
        o.addProperty("fpaymentTime", State.now());
        if (!payOrder.isEmpty()) o.addProperty("fpayorderid", payOrder);
        for (JsonObject kid : children(o)) kid.addProperty("fstatus", PAID);
        long points = 0;
        for (JsonObject kid : children(o)) points += i(kid, "fgiveintegral");
        o.addProperty("totalIntegral", points);
        if (points > 0) st.changePoints(user, points, 1, "团购订单" + s(o, "forderId") + "赠送积分");
    }

    // ---- views ----

    /** The Order as the app's MyOrderBean reads it. */
    static JsonObject orderView(JsonObject o) {
        JsonObject v = orderFields(o);
        v.addProperty("fpayType", payType(o));
        v.addProperty("fthirdPay", money(dec(o, "fthirdPay")));
        JsonArray kids = new JsonArray();
        for (JsonObject kid : children(o)) kids.add(childView(o, kid));
        v.add("orderModels", kids);
        return v;
    }

    /** A child as the app's ChildOrderModel reads it: with its order's pay type and balance part. */
    static JsonObject childView(JsonObject o, JsonObject kid) {
        JsonObject v = kid.deepCopy();
        v.addProperty("forderId", s(o, "forderId"));
        v.addProperty("fpaytype", payType(o));
        v.addProperty("fbalance", money(dec(o, "fbalance")));
        v.addProperty("fordertimeString", s(o, "forderTimeString"));
        return v;
    }

    /** How the order was paid, or for an unpaid one the way last chosen for it; -1 (shown as none) when never tried. */
    static int payType(JsonObject o) {
        return o.has("fpayType") ? i(o, "fpayType") : -1;
    }

    /** The fields that an order's view and its pay result share. */
    private static JsonObject orderFields(JsonObject o) {
        JsonObject v = new JsonObject();
        v.addProperty("forderId", s(o, "forderId"));
        v.addProperty("fid", s(o, "forderId"));
        v.addProperty("fpuserId", s(o, "fpuserId"));
        v.addProperty("fcuserId", s(o, "fcuserId"));
        v.addProperty("faddressId", s(o, "faddressId"));
        v.addProperty("ftotalPrice", dec(o, "ftotalPrice"));
        v.addProperty("fbalance", dec(o, "fbalance"));
        v.addProperty("fpaymentTime", s(o, "fpaymentTime"));
        v.addProperty("forderTimeString", s(o, "forderTimeString"));
        v.addProperty("fkeyarea", i(o, "fkeyarea"));
        v.addProperty("productTotalCount", children(o).size());
        return v;
    }

    /** The pay result (PayResultBean) of an order. */
    private static JsonObject payResult(JsonObject o) {
        JsonObject v = orderFields(o);
        v.addProperty("fpayorderid", s(o, "fpayorderid"));
        v.addProperty("fpayType", i(o, "fpayType"));
        v.addProperty("fthirdPay", dec(o, "fthirdPay"));
        v.addProperty("fpaymentTimeString", s(o, "fpaymentTime"));
        v.addProperty("forderTime", s(o, "forderTimeString"));
        long points = 0;
        for (JsonObject kid : children(o)) points += i(kid, "fgiveintegral");
        v.addProperty("totalIntegral", points);
        return v;
    }

    // ---- small helpers ----

    static String money(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Seeded orders give their date relative to the start (fmonthsAgo, fday, ftime: that day of the
     * month so many months back, never later than now), and their other times as "+minutes" after
     * it, so this month and the months before always have rows whenever the stand-in starts.
     */
    private void placeSeedDates() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        for (JsonElement e : st.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("fmonthsAgo")) continue;
            Calendar at = Calendar.getInstance();
            at.set(Calendar.DAY_OF_MONTH, 1);
            at.add(Calendar.MONTH, -i(o, "fmonthsAgo"));
            at.set(Calendar.DAY_OF_MONTH, Math.min(Math.max(1, i(o, "fday")), at.getActualMaximum(Calendar.DAY_OF_MONTH)));
            String[] hms = (s(o, "ftime").isEmpty() ? "10:00:00" : s(o, "ftime")).split(":");
            at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
            at.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
            at.set(Calendar.SECOND, Integer.parseInt(hms[2]));
            Calendar monthStart = (Calendar) at.clone();
            monthStart.set(Calendar.DAY_OF_MONTH, 1);
            monthStart.set(Calendar.HOUR_OF_DAY, 0);
            monthStart.set(Calendar.MINUTE, 0);
            monthStart.set(Calendar.SECOND, 0);
            Date ordered = at.getTime();
            if (ordered.after(now)) ordered = new Date(Math.max(monthStart.getTimeInMillis(), now.getTime() - 3600_000L));
            o.addProperty("forderTimeString", f.format(ordered));
            for (String field : new String[]{"fpaymentTime", "fbalanceTime", "fcancelTime"}) {
                o.addProperty(field, after(f, ordered, now, s(o, field)));
            }
            for (JsonObject kid : children(o)) {
                kid.addProperty("fordertimeString", f.format(ordered));
                if (kid.has("freceiveTime")) kid.addProperty("freceiveTime", after(f, ordered, now, s(kid, "freceiveTime")));
            }
            o.remove("fmonthsAgo");
            o.remove("fday");
            o.remove("ftime");
        }
    }

    /** "+minutes" after a time (never later than now); anything else as it is. */
    private static String after(SimpleDateFormat f, Date from, Date now, String offset) {
        if (!offset.startsWith("+")) return offset;
        long at = Math.min(now.getTime(), from.getTime() + Long.parseLong(offset.substring(1)) * 60_000L);
        return f.format(new Date(Math.max(at, from.getTime())));
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" (null when blank or malformed). */
    static Date time(String s) {
        try {
            return s.isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (ParseException e) {
            return null;
        }
    }
}
