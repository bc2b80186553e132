/*
 * Part of the backend stand-in (see BackendServer): accounts, log-in and SMS codes
 * (djgroupon/outerUser/*), sub-accounts, profile and certification, the app version and slides.
 */
package com.example.djkg.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.example.djkg.stubs.backend.Routes.GROUP;
import static com.example.djkg.stubs.backend.State.s;

final class Accounts {
    private final State st;

    Accounts(State st) {
        this.st = st;
    }

    void register(Routes r) {
        r.on(GROUP + "outerUser/usernameLogin.do", this::usernameLogin);
        r.on(GROUP + "outerUser/phoneLogin.do", this::phoneLogin);
        r.on(GROUP + "outerUser/logout.do", this::logout);
        r.on(GROUP + "outerUser/sendCode.do", this::sendCode);
        r.on(GROUP + "outerUser/getUserInfoFromMySQL.do", c -> view(c.user()));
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

    private Object sendCode(Call c) {
        String phone = c.need("phone", "手机号不能为空");
        String type = c.need("type", "类型不能为空");
        if (type.equals("login") && byPhone(phone) == null) throw new Fail(310009, "该手机号未注册");
        if (type.equals("register") && byPhone(phone) != null) throw new Fail(310006, "该手机号已被注册");
        st.sendCode(phone, type);
        return null;
    }
}
