/*
 * Part of the backend stand-in (see BackendServer): balance and recharges, bank cards and points
 * (djgroupon/balance/*, bankCard/*, integral/*; the statements, statement/*, are in Statements).
 * Money, points and cards belong to the account (a sub-account's main account). Recharges by
 * Alipay, WeChat Pay or bank card stand in for the third-party services, which can't complete
 * here: each creates a pending recharge ("recharges") and answers the hand-over the app expects
 * (an Alipay order string, WeChat prepay parameters, or for a card a check code and an SMS code to
 * the card's phone); it stays pending. Binding a card sends an SMS code to the reserved phone
 * ("cardBindings" until checked, then "bankCards"); banks and card-number prefixes are in "banks"
 * and "cardBins".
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
import java.util.UUID;

import static com.example.djkg.stubs.backend.Routes.GROUP;
import static com.example.djkg.stubs.backend.State.s;

final class Money {
    /** SMS code types: a card recharge's confirmation, and a card binding. */
    static final String SMS_CARD_PAY = "bankPay";
    static final String SMS_BIND_CARD = "bindCard";
    /** Recharge states: 0 pending (no third party can settle it here), 1 paid. */
    static final int PENDING = 0;
    static final int PAID = 1;

    private static final BigDecimal MIN_RECHARGE = new BigDecimal("10");
    private static final BigDecimal MAX_RECHARGE = new BigDecimal("50000");

    private final State st;

    Money(State st) {
        this.st = st;
    }

    void register(Routes r) {
        r.on(GROUP + "balance/getBalance.do", this::getBalance);
        r.on(GROUP + "balance/list.do", this::balanceJournal);
        r.on(GROUP + "balance/save.do", this::recharge);
        r.on(GROUP + "balance/checkPayOrder.do", this::checkPayOrder);
        r.on(GROUP + "bankCard/payBankDeductions.do", this::payBankDeductions);
        r.on(GROUP + "bankCard/list.do", this::cardList);
        r.on(GROUP + "bankCard/allCardType.do", this::allCardType);
        r.on(GROUP + "bankCard/getCardType.do", this::getCardType);
        r.on(GROUP + "bankCard/binding.do", this::binding);
        r.on(GROUP + "bankCard/check.do", this::checkCard);
        r.on(GROUP + "bankCard/unbunding.do", this::unbinding);
        r.on(GROUP + "integral/getUserIntegral.do", this::getPoints);
        r.on(GROUP + "integral/getUserIntegralJournal.do", this::pointsJournal);
    }

    // ---- balance and its journal ----

    private Object getBalance(Call c) {
        JsonObject user = c.user();
        JsonObject out = new JsonObject();
        out.addProperty("famount", st.balance(user).setScale(2, RoundingMode.HALF_UP).toPlainString());
        out.addProperty("bankCardCount", String.valueOf(cards(user).size()));
        return out;
    }

    /** The account's balance journal, newest first, ftype 0 = all, ten rows a page (isPage false: all). */
    private Object balanceJournal(Call c) {
        List<JsonObject> rows = journal("balanceJournal", c.user(), c.num("ftype", 0));
        if (!"false".equals(c.str("isPage"))) rows = State.page(rows, Math.max(1, c.num("pageNo", 1)), 10);
        JsonObject out = new JsonObject();
        out.add("balanceJournal", array(rows));
        return out;
    }

    /** The account's entries of a journal with that ftype (0 = all), newest first. */
    private List<JsonObject> journal(String list, JsonObject user, int ftype) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject j : st.where(list, "fuserId", s(st.account(user), "fid"))) {
            if (ftype == 0 || State.i(j, "ftype") == ftype) rows.add(j);
        }
        // later entries of the same second were written later: reverse first, then a stable sort
        Collections.reverse(rows);
        rows.sort(Comparator.comparing((JsonObject j) -> s(j, "fcreateTime")).reversed());
        return rows;
    }

    // ---- recharges ----

    /**
     * Starts a recharge of payAmount by serviceProvider ALI, WX or BANK (with bankCardBindId): a
     * pending recharge, answered with the hand-over to the provider.
     */
    private Object recharge(Call c) {
        JsonObject user = c.user();
        JsonObject account = st.account(user);
        String payer = c.need("payerId", "付款人不能为空");
        if (!payer.equals(s(user, "fid")) && !payer.equals(s(account, "fid"))) throw new Fail(100001, "付款人不符");
        String provider = c.need("serviceProvider", "请选择支付类型");
        if (!provider.equals("ALI") && !provider.equals("WX") && !provider.equals("BANK")) {
            throw new Fail(100001, "不支持的支付类型: " + provider);
        }
        BigDecimal amount = c.money("payAmount");
        if (amount.compareTo(MIN_RECHARGE) < 0 || amount.compareTo(MAX_RECHARGE) > 0 || amount.scale() > 2) {
            throw new Fail(100001, "充值金额10-50000");
        }
        JsonObject card = null;
        if (provider.equals("BANK")) {
            card = card(user, c.str("bankCardBindId"));
            if (card == null) throw new Fail(100001, "请选择银行卡");
        }
        JsonObject r = new JsonObject();
        r.addProperty("orderNumber", "CZ" + st.id(""));
        r.addProperty("fuserId", s(account, "fid"));
        r.addProperty("payerId", payer);
        r.addProperty("serviceProvider", provider);
        r.addProperty("serviceProviderType", c.str("serviceProviderType"));
        r.addProperty("bankCardBindId", card == null ? "" : s(card, "fbindId"));
        r.addProperty("payAmount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        r.addProperty("fstatus", PENDING);
        r.addProperty("fcreateTime", State.now());
        String result;
        if (provider.equals("ALI")) {
            result = ThirdParty.alipayOrder(st.object("thirdPartyPay"), s(r, "orderNumber"), s(r, "payAmount"),
                    "余额充值", s(r, "fcreateTime"));
        } else if (provider.equals("WX")) {
            result = ThirdParty.wechatPrepay(st.object("thirdPartyPay"), s(r, "orderNumber"));
        } else {
            result = UUID.randomUUID().toString().replace("-", "");
            r.addProperty("verifyCheckCode", result);
            st.sendCode(s(card, "fphone"), SMS_CARD_PAY);
        }
        st.list("recharges").add(r);
        JsonObject order = new JsonObject();
        order.addProperty("orderNumber", s(r, "orderNumber"));
        order.addProperty("payAmount", s(r, "payAmount"));
        order.addProperty("serviceProvider", provider);
        order.addProperty("fstatus", PENDING);
        JsonObject out = new JsonObject();
        out.addProperty("result", result);
        out.add("payOrder", order);
        return out;
    }

    /** A recharge by card: the SMS code sent to the card's phone confirms it; the bank then settles (never, here). */
    private Object payBankDeductions(Call c) {
        JsonObject user = c.user();
        JsonObject r = rechargeOf(user, c.need("orderNumber", "订单号不能为空"));
        if (!s(r, "serviceProvider").equals("BANK")) throw new Fail(100001, "该订单不是银行卡充值");
        if (!c.str("payerId").equals(s(r, "payerId"))) throw new Fail(100001, "付款人不符");
        if (State.i(r, "fstatus") != PENDING || s(r, "verifyCheckCode").isEmpty()) throw new Fail(310043, "该订单已提交支付");
        if (!c.str("verifyCheckCode").equals(s(r, "verifyCheckCode"))) throw new Fail(310005, "校验已失效，请重新验证");
        if (!c.str("bankCardBindId").equals(s(r, "bankCardBindId"))) throw new Fail(100001, "银行卡与订单不符");
        if (c.money("payAmount").compareTo(State.dec(r, "payAmount")) != 0) throw new Fail(100001, "金额与订单不符");
        JsonObject card = card(user, s(r, "bankCardBindId"));
        if (card == null) throw new Fail(100001, "银行卡已解绑");
        st.checkCode(s(card, "fphone"), SMS_CARD_PAY, c.str("verifyCode"));
        r.remove("verifyCheckCode");
        r.addProperty("fsubmitTime", State.now());
        return null;
    }

    /** success once paid; a pending recharge answers 1001, on which the app polls again. */
    private Object checkPayOrder(Call c) {
        JsonObject r = rechargeOf(c.user(), c.need("orderNumber", "订单号不能为空"));
        if (State.i(r, "fstatus") != PAID) throw new Fail(1001, "充值结果确认中");
        return null;
    }

    private JsonObject rechargeOf(JsonObject user, String orderNumber) {
        JsonObject r = st.find("recharges", "orderNumber", orderNumber);
        if (r == null || !s(r, "fuserId").equals(s(st.account(user), "fid"))) throw new Fail(1002, "充值订单不存在");
        return r;
    }

    // ---- bank cards ----

    /** The account's cards as the app lists them (the phone masked, no card number). */
    private Object cardList(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject card : cards(c.user())) {
            JsonObject v = new JsonObject();
            for (String f : new String[]{"fbindId", "fbindPayerId", "fcardType", "ftailCardId", "fbankName", "fcmBankCode"}) {
                v.addProperty(f, s(card, f));
            }
            String phone = s(card, "fphone");
            v.addProperty("fphone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
            v.add("picModel", card.get("picModel") != null ? card.get("picModel").deepCopy() : new JsonObject());
            out.add(v);
        }
        return out;
    }

    private Object allCardType(Call c) {
        c.user();
        JsonArray out = new JsonArray();
        for (JsonElement e : st.list("banks")) {
            JsonObject v = new JsonObject();
            v.addProperty("fbankName", s(e.getAsJsonObject(), "fbankName"));
            v.addProperty("fcmBankCode", s(e.getAsJsonObject(), "fcmBankCode"));
            out.add(v);
        }
        return out;
    }

    /** Bank and card type from the card number's prefix; an unknown prefix is refused. */
    private Object getCardType(Call c) {
        c.user();
        String number = cardNumber(c.need("cardNumber", "银行卡号不能为空"));
        JsonObject bin = bin(number);
        if (bin == null) throw new Fail(310090, "未能识别该银行卡");
        JsonObject bank = st.find("banks", "fcmBankCode", s(bin, "fcmBankCode"));
        JsonObject out = new JsonObject();
        out.addProperty("fbankName", s(bank, "fbankName"));
        out.addProperty("fcmBankCode", s(bank, "fcmBankCode"));
        out.addProperty("fcardType", s(bin, "fcardType"));
        return out;
    }

    /** Starts binding a card: keeps the request and sends an SMS code to the reserved phone. */
    private Object binding(Call c) {
        JsonObject user = c.user();
        JsonObject account = st.account(user);
        JsonObject bank = st.find("banks", "fcmBankCode", c.need("bankID", "请选择银行"));
        if (bank == null) throw new Fail(310091, "不支持该银行");
        String number = cardNumber(c.need("bankCardNumber", "银行卡号不能为空"));
        JsonObject bin = bin(number);
        if (bin != null && !s(bin, "fcmBankCode").equals(s(bank, "fcmBankCode"))) throw new Fail(310092, "卡号与银行不符");
        String phone = c.need("reservedMobileNumber", "预留手机号不能为空");
        if (!phone.matches("1[3-9]\\d{9}")) throw new Fail(100001, "预留手机号格式不正确");
        String name = c.need("bankCardUserName", "持卡人姓名不能为空");
        String idCard = c.need("bankCardUserIDCard", "身份证号码不能为空");
        for (JsonObject card : cards(user)) {
            if (s(card, "cardNumber").equals(number)) throw new Fail(310093, "该银行卡已绑定");
        }
        JsonArray pending = st.list("cardBindings");
        for (JsonObject old : st.where("cardBindings", "cardNumber", number)) {
            if (s(old, "fuserId").equals(s(account, "fid"))) pending.remove(old);
        }
        JsonObject b = new JsonObject();
        b.addProperty("bindPayerId", st.id("bp"));
        b.addProperty("fuserId", s(account, "fid"));
        b.addProperty("cardNumber", number);
        b.addProperty("fcmBankCode", s(bank, "fcmBankCode"));
        b.addProperty("fbankName", s(bank, "fbankName"));
        b.addProperty("fcardType", bin != null ? s(bin, "fcardType") : c.str("bankCardType"));
        b.addProperty("fphone", phone);
        b.addProperty("fname", name);
        b.addProperty("fidNumber", idCard);
        pending.add(b);
        st.sendCode(phone, SMS_BIND_CARD);
        JsonObject out = new JsonObject();
        out.addProperty("bindPayerId", s(b, "bindPayerId"));
        return out;
    }

    /** The SMS code of a binding binds the card. */
    private Object checkCard(Call c) {
        JsonObject account = st.account(c.user());
        JsonObject b = st.find("cardBindings", "bindPayerId", c.need("bindPayerId", "请先获取验证码"));
        if (b == null || !s(b, "fuserId").equals(s(account, "fid"))
                || !s(b, "cardNumber").equals(cardNumber(c.str("bankCardNumber")))) {
            throw new Fail(310094, "绑卡申请不存在，请重新获取验证码");
        }
        st.checkCode(s(b, "fphone"), SMS_BIND_CARD, c.str("verifyCode"));
        st.remove("cardBindings", b);
        String number = s(b, "cardNumber");
        JsonObject card = new JsonObject();
        card.addProperty("fbindId", st.id("bc"));
        card.addProperty("fbindPayerId", s(b, "bindPayerId"));
        card.addProperty("fuserId", s(account, "fid"));
        card.addProperty("fphone", s(b, "fphone"));
        card.addProperty("fcardType", s(b, "fcardType"));
        card.addProperty("ftailCardId", number.substring(number.length() - 4));
        card.addProperty("fbankName", s(b, "fbankName"));
        card.addProperty("fcmBankCode", s(b, "fcmBankCode"));
        card.addProperty("cardNumber", number);
        JsonObject pic = new JsonObject();
        JsonObject bank = st.find("banks", "fcmBankCode", s(b, "fcmBankCode"));
        pic.addProperty("flogoUrl", bank == null ? "" : s(bank, "flogoUrl"));
        pic.addProperty("fnameUrl", bank == null ? "" : s(bank, "fnameUrl"));
        card.add("picModel", pic);
        st.list("bankCards").add(card);
        return null;
    }

    private Object unbinding(Call c) {
        JsonObject card = card(c.user(), c.need("bindId", "请选择银行卡"));
        if (card == null || !s(card, "fbindPayerId").equals(c.str("bindPayerId"))) throw new Fail(310095, "银行卡不存在");
        st.remove("bankCards", card);
        return null;
    }

    private List<JsonObject> cards(JsonObject user) {
        return st.where("bankCards", "fuserId", s(st.account(user), "fid"));
    }

    /** The account's card with that fbindId, or null. */
    private JsonObject card(JsonObject user, String fbindId) {
        for (JsonObject card : cards(user)) {
            if (s(card, "fbindId").equals(fbindId)) return card;
        }
        return null;
    }

    /** The card-number prefix row that fits the number best (the longest), or null. */
    private JsonObject bin(String number) {
        JsonObject best = null;
        for (JsonElement e : st.list("cardBins")) {
            String prefix = s(e.getAsJsonObject(), "fprefix");
            if (number.startsWith(prefix) && (best == null || prefix.length() > s(best, "fprefix").length())) {
                best = e.getAsJsonObject();
            }
        }
        return best;
    }

    private static String cardNumber(String typed) {
        String number = typed.replace(" ", "");
        if (!number.matches("\\d{12,19}")) throw new Fail(100001, "银行卡号不正确");
        return number;
    }

    // ---- points ----

    private Object getPoints(Call c) {
        JsonObject out = new JsonObject();
        out.addProperty("fintegral", String.valueOf(st.points(c.user())));
        return out;
    }

    /** The account's points journal, newest first, type 0 = all, pageSize rows a page. */
    private Object pointsJournal(Call c) {
        List<JsonObject> rows = journal("integralJournal", c.user(), c.num("type", 0));
        int size = Math.min(100, Math.max(1, c.num("pageSize", 10)));
        JsonObject out = new JsonObject();
        out.add("list", array(State.page(rows, Math.max(1, c.num("pageNo", 1)), size)));
        return out;
    }

    // ---- small helpers ----

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(row);
        return out;
    }
}
