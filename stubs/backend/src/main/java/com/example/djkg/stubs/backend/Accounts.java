/*
 * Part of the backend stand-in (see BackendServer): accounts, log-in, registration, SMS codes and
 * passwords (djgroupon/outerUser/*) and sub-accounts (djgroupon/subUser/*). Profiles,
 * certification, the app version and the slides are in Profile.
 */
package com.example.djkg.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.example.djkg.stubs.backend.Routes.GROUP;
import static com.example.djkg.stubs.backend.State.s;

final class Accounts {
    private final State st;
    /** Pay-password keys refused for a repeated password: they stay good for the next try. */
    private final Map<String, String> payKeysKept = new HashMap<>();

    Accounts(State st) {
        this.st = st;
    }

    void register(Routes r) {
        r.on(GROUP + "outerUser/usernameLogin.do", this::usernameLogin);
        r.on(GROUP + "outerUser/phoneLogin.do", this::phoneLogin);
        r.on(GROUP + "outerUser/logout.do", this::logout);
        r.on(GROUP + "outerUser/sendCode.do", this::sendCode);
        r.on(GROUP + "outerUser/getUserInfoFromMySQL.do", c -> view(c.user()));
        r.on(GROUP + "outerUser/isUser.do", this::isUser);
        r.on(GROUP + "outerUser/checkCode.do", this::checkCode);
        r.on(GROUP + "outerUser/mainUserRegister.do", this::mainUserRegister);
        r.on(GROUP + "outerUser/resetPassword.do", this::resetPassword);
        r.on(GROUP + "outerUser/checkPassword.do", this::checkPassword);
        r.on(GROUP + "outerUser/checkPayPassword.do", this::checkPayPassword);
        r.on(GROUP + "outerUser/setPayPassword.do", this::setPayPassword);
        r.on(GROUP + "outerUser/changePhone.do", this::changePhone);
        r.on(GROUP + "outerUser/cancelSubUser.do", this::cancelSubUser);
        r.on(GROUP + "subUser/list.do", this::subUserList);
        r.on(GROUP + "subUser/checkPhone.do", this::subUserCheckPhone);
        r.on(GROUP + "subUser/save.do", this::subUserSave);
        r.on(GROUP + "subUser/update.do", this::subUserUpdate);
        r.on(GROUP + "subUser/delete.do", this::subUserDelete);
        new Profile(st).register(r);
    }

    /** The user as the app's bean reads it; the pay password only as set ("******") or not (""). */
    static JsonObject view(JsonObject u) {
        JsonObject v = new JsonObject();
        for (String f : new String[]{"fid", "fname", "fphone", "fcustName", "fparentId", "fkeyarea", "fintegral"}) {
            v.addProperty(f, s(u, f));
        }
        v.addProperty("fcertification", State.i(u, "fcertification"));
        v.addProperty("foldAccount", State.i(u, "foldAccount"));
        v.addProperty("fpayPassword", s(u, "payPassword").isEmpty() ? "" : "******");
        v.add("permissionIds", u.get("permissionIds") != null ? u.get("permissionIds").deepCopy() : new JsonArray());
        return v;
    }

    /** A user by phone (main or sub-account). */
    JsonObject byPhone(String phone) {
        return st.find("users", "fphone", phone);
    }

    private static boolean isSub(JsonObject u) {
        return !s(u, "fparentId").isEmpty();
    }

    // ---- log-in and log-out ----

    private Object usernameLogin(Call c) {
        String name = c.need("username", "用户名不能为空");
        JsonObject u = st.find("users", "fname", name);
        if (u == null) u = byPhone(name);
        if (u == null || !s(u, "password").equals(c.str("password"))) throw new Fail(310002, "用户名或密码错误");
        c.signIn(u);
        return view(u);
    }

    private Object phoneLogin(Call c) {
        String phone = c.need("phone", "手机号不能为空");
        JsonObject u = byPhone(phone);
        if (u == null) throw new Fail(310009, "该手机号未注册");
        st.checkCode(phone, "login", c.str("phoneCode"));
        c.signIn(u);
        return view(u);
    }

    private Object logout(Call c) {
        c.signOut();
        return null;
    }

    // ---- phones, SMS codes and one-time keys ----

    /** Refuses a phone that is taken: 310006 by a main account, 310007 by a sub-account (data = its main account's name). */
    private void needFree(String phone) {
        JsonObject u = byPhone(phone);
        if (u == null) return;
        if (!isSub(u)) throw new Fail(310006, "该手机号已被注册");
        JsonObject main = st.user(s(u, "fparentId"));
        throw new Fail(310007, "该手机号已被添加为子账户", main != null ? s(main, "fname") : "");
    }

    /** The main account registered with this phone: 310009 when none, 310008 when it is a sub-account's. */
    private JsonObject mainByPhone(String phone) {
        JsonObject u = byPhone(phone);
        if (u == null) throw new Fail(310009, "该手机号未注册");
        if (isSub(u)) throw new Fail(310008, "子账号不能修改密码");
        return u;
    }

    /** The signed-in user, whose own phone this must be. */
    private JsonObject ownPhone(Call c, String phone) {
        JsonObject u = c.user();
        if (!s(u, "fphone").equals(phone)) throw new Fail(310011, "手机号与当前账号不一致");
        return u;
    }

    /** A signed-in main account (sub-accounts manage nothing). */
    private JsonObject mainUser(Call c) {
        JsonObject u = c.user();
        if (isSub(u)) throw new Fail(100007, "没有权限，请到主账号修改");
        return u;
    }

    private Object isUser(Call c) {
        needFree(c.need("phone", "手机号不能为空"));
        return null;
    }

    /** Sends a code once the phone suits the flow (type) that asks for it. */
    private Object sendCode(Call c) {
        String phone = c.need("phone", "手机号不能为空");
        String type = c.need("type", "类型不能为空");
        switch (type) {
            case "login":
                if (byPhone(phone) == null) throw new Fail(310009, "该手机号未注册");
                break;
            case "register":
                needFree(phone);
                break;
            case "lgPassword":
                mainByPhone(phone);
                break;
            case "payPassword":
                if (byPhone(phone) == null) throw new Fail(310009, "该手机号未注册");
                break;
            case "subUser":
                subByPhone(phone);
                break;
            case "subUserList":
                if (isSub(ownPhone(c, phone))) throw new Fail(100007, "没有权限，请到主账号修改");
                break;
            case "checkUser":
                ownPhone(c, phone);
                break;
            case "addSubUser":
                mainUser(c);
                needFree(phone);
                break;
            case "changeUserPhone":
                c.user();
                needFree(phone);
                break;
            default:
                throw new Fail(100001, "验证码类型错误");
        }
        st.sendCode(phone, type);
        return null;
    }

    /** Checks a code and answers the one-time key the flow's next step sends (none for subUserList). */
    private Object checkCode(Call c) {
        String phone = c.need("phone", "手机号不能为空");
        String type = c.need("type", "类型不能为空");
        String code = c.need("phoneCode", "验证码不能为空");
        switch (type) {
            case "register":
                needFree(phone);
                st.checkCode(phone, type, code);
                return st.issueKey("register", phone);
            case "lgPassword": {
                JsonObject u = mainByPhone(phone);
                st.checkCode(phone, type, code);
                return st.issueKey("lgPassword", s(u, "fid"));
            }
            case "payPassword": {
                JsonObject u = byPhone(phone);
                if (u == null) throw new Fail(310009, "该手机号未注册");
                st.checkCode(phone, type, code);
                return st.issueKey("payPassword", s(u, "fid"));
            }
            case "subUserList":
                ownPhone(c, phone);
                st.checkCode(phone, type, code);
                return null;
            case "checkUser": {
                JsonObject u = ownPhone(c, phone);
                st.checkCode(phone, type, code);
                return st.issueKey("checkUser", s(u, "fid"));
            }
            case "changeUserPhone": {
                JsonObject u = c.user();
                needFree(phone);
                st.checkCode(phone, type, code);
                return st.issueKey("changeUserPhone", s(u, "fid") + "|" + phone);
            }
            default:
                throw new Fail(100001, "验证码类型错误");
        }
    }

    // ---- registration and passwords ----

    /** A new main account for the phone the register key vouches for; signs it in. */
    private Object mainUserRegister(Call c) {
        String phone = st.takeKey(c.need("key", "请先验证手机号"), "register");
        JsonObject in = c.obj("outerUserJson");
        if (!phone.equals(s(in, "fphone"))) throw new Fail(310005, "校验已失效，请重新验证");
        String password = s(in, "fpassword");
        if (password.isEmpty()) throw new Fail(100001, "密码不能为空");
        needFree(phone);
        JsonObject u = newUser(phone, phone, password, "", s(in, "fkeyarea").isEmpty() ? "1000" : s(in, "fkeyarea"),
                new JsonArray());
        c.signIn(u);
        return view(u);
    }

    /** Sets the log-in password with a key from checkCode (lgPassword) or checkPassword; ends the user's sessions. */
    private Object resetPassword(Call c) {
        JsonObject u = st.user(st.takeKey(c.need("key", "请先验证身份"), "lgPassword"));
        if (u == null || !s(u, "fphone").equals(c.str("phone"))) throw new Fail(310005, "校验已失效，请重新验证");
        String password = c.need("newPassword", "密码不能为空");
        u.addProperty("password", password);
        st.closeSessionsOf(s(u, "fid"));
        return null;
    }

    /** Checks the signed-in user's log-in password; answers a key for the reset. */
    private Object checkPassword(Call c) {
        JsonObject u = c.user();
        if (!s(u, "password").equals(c.str("oldPassword"))) throw new Fail(310001, "登录密码错误");
        return st.issueKey("lgPassword", s(u, "fid"));
    }

    private Object checkPayPassword(Call c) {
        JsonObject u = c.user();
        if (s(u, "payPassword").isEmpty()) throw new Fail(310032, "您还未设置支付密码");
        if (!s(u, "payPassword").equals(c.str("oldPayPassword"))) throw new Fail(310031, "原支付密码错误");
        JsonObject data = new JsonObject();
        data.addProperty("key", st.issueKey("payPassword", s(u, "fid")));
        return data;
    }

    /** Sets the pay password; the same one as before is refused and the key stays good for another try. */
    private Object setPayPassword(Call c) {
        String key = c.need("key", "请先验证身份");
        String fid = payKeysKept.containsKey(key) ? payKeysKept.remove(key) : st.takeKey(key, "payPassword");
        JsonObject u = st.user(fid);
        if (u == null || !s(u, "fphone").equals(c.str("phone"))) throw new Fail(310005, "校验已失效，请重新验证");
        String password = c.need("newPayPassword", "支付密码不能为空");
        if (password.equals(s(u, "payPassword"))) {
            payKeysKept.put(key, fid);
            throw new Fail(310030, "支付密码与之前相同,请重新输入");
        }
        u.addProperty("payPassword", password);
        return null;
    }

    /** Moves the signed-in user to a new phone: the old phone's key (foldKey) and the new one's (fkey). */
    private Object changePhone(Call c) {
        JsonObject u = c.user();
        String phone = c.need("fphone", "手机号不能为空");
        String old = st.takeKey(c.need("foldKey", "老手机号校验有误"), "checkUser");
        String fresh = st.takeKey(c.need("fkey", "新手机号校验有误"), "changeUserPhone");
        if (!old.equals(s(u, "fid")) || !fresh.equals(s(u, "fid") + "|" + phone)) {
            throw new Fail(310005, "校验已失效，请重新验证");
        }
        if (byPhone(phone) != null) throw new Fail(310006, "该手机号已被注册");
        u.addProperty("fphone", phone);
        return null;
    }

    // ---- sub-accounts ----

    private JsonObject subByPhone(String phone) {
        JsonObject u = byPhone(phone);
        if (u == null || !isSub(u)) throw new Fail(310010, "该手机号不是子账号");
        return u;
    }

    /** A sub-account of the signed-in main account. */
    private JsonObject ownSub(JsonObject main, String fid) {
        JsonObject u = st.user(fid);
        if (u == null || !s(u, "fparentId").equals(s(main, "fid"))) throw new Fail(310012, "子账号不存在");
        return u;
    }

    /** Deletes a sub-account: its phone is free again and its sessions end. */
    private void dropSub(JsonObject u) {
        st.remove("users", u);
        st.closeSessionsOf(s(u, "fid"));
    }

    /** Deregisters the sub-account of this phone (SMS type subUser), so the phone can register. */
    private Object cancelSubUser(Call c) {
        String phone = c.need("phone", "手机号不能为空");
        JsonObject u = subByPhone(phone);
        st.checkCode(phone, "subUser", c.need("phoneCode", "验证码不能为空"));
        dropSub(u);
        return null;
    }

    private Object subUserList(Call c) {
        JsonObject main = mainUser(c);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : st.where("users", "fparentId", s(main, "fid"))) out.add(view(u));
        return out;
    }

    private Object subUserCheckPhone(Call c) {
        mainUser(c);
        needFree(c.need("phone", "手机号不能为空"));
        return null;
    }

    /** Permissions as sent, kept to 1 (group-buy ordering) and 2 (mall ordering and signing). */
    private static JsonArray permissions(JsonArray in) {
        JsonArray out = new JsonArray();
        for (int p = 1; p <= 2; p++) {
            for (JsonElement e : in) {
                if (e.isJsonPrimitive() && e.getAsString().trim().equals(String.valueOf(p))) {
                    out.add(p);
                    break;
                }
            }
        }
        return out;
    }

    private Object subUserSave(Call c) {
        JsonObject main = mainUser(c);
        JsonObject in = c.obj("subUser");
        String name = s(in, "fname").trim();
        String phone = s(in, "fphone").trim();
        String password = s(in, "fpassword");
        if (name.isEmpty() || phone.isEmpty() || password.isEmpty()) throw new Fail(100001, "子账号信息不完整");
        JsonArray perms = permissions(c.arr("permissionIds"));
        if (perms.size() == 0) throw new Fail(100001, "请选择权限");
        needFree(phone);
        if (st.find("users", "fname", name) != null) throw new Fail(310013, "该用户名已存在");
        st.checkCode(phone, "addSubUser", c.need("phoneCode", "验证码不能为空"));
        newUser(name, phone, password, s(main, "fid"), s(main, "fkeyarea"), perms);
        return null;
    }

    /** A new account (a sub-account when parentId is a main account's fid), uncertified, with nothing on it. */
    private JsonObject newUser(String name, String phone, String password, String parentId, String keyarea,
                               JsonArray permissionIds) {
        JsonObject u = new JsonObject();
        u.addProperty("fid", st.id("u"));
        u.addProperty("fname", name);
        u.addProperty("fphone", phone);
        u.addProperty("password", password);
        u.addProperty("payPassword", "");
        u.addProperty("fcustName", "");
        u.addProperty("fcertification", 0);
        u.addProperty("fparentId", parentId);
        u.addProperty("foldAccount", 0);
        u.addProperty("fkeyarea", keyarea);
        u.addProperty("fintegral", "0");
        u.addProperty("balance", "0.00");
        u.add("permissionIds", permissionIds);
        u.addProperty("fcreateTime", State.now());
        st.list("users").add(u);
        return u;
    }

    /** A new password (blank = unchanged) and/or new permissions (empty = unchanged). */
    private Object subUserUpdate(Call c) {
        JsonObject u = ownSub(mainUser(c), c.need("subUserId", "子账号不能为空"));
        String password = c.str("password");
        JsonArray perms = permissions(c.arr("permissionIds"));
        if (password.isEmpty() && perms.size() == 0) throw new Fail(100001, "请选择权限");
        if (!password.isEmpty()) {
            u.addProperty("password", password);
            st.closeSessionsOf(s(u, "fid"));
        }
        if (perms.size() > 0) u.add("permissionIds", perms);
        return null;
    }

    private Object subUserDelete(Call c) {
        JsonObject main = mainUser(c);
        JsonArray ids = c.arr("subUserId");
        if (ids.size() == 0 && !c.str("subUserId").isEmpty()) ids.add(c.str("subUserId"));
        if (ids.size() == 0) throw new Fail(100001, "子账号不能为空");
        List<JsonObject> subs = new ArrayList<>();
        for (JsonElement e : ids) subs.add(ownSub(main, e.getAsString()));
        for (JsonObject u : subs) dropSub(u);
        return null;
    }
}
