/*
 * Presenter for the phone-number sign-up, code-verification, password-reset, payment-password and
 * account-cancel screens, backed by RetrofitAPIManager. Each public method checks the view's
 * input, then starts a request whose ProgressSubscriber carries a number from 0 to 5 that lines up
 * with the requestCode branches of subscriberOnNextListener1. Results are routed back through that
 * one listener, which reads state saved by earlier calls: mType from getCode, bundle1 from
 * validateCode and tagBundle from register. The view must be attached first and must be an
 * Activity, since most paths cast mView to Activity.
 */
package com.example.djkg.lifecycle

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.User
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.util.MD5helper
import com.example.djkg.util.SharedPreferencesManager

import kotlin.text.Regex

import org.json.JSONObject

/**
 * 注册p层
 */
class RegisterPresenterImpl : BaseContract.RegisterPresenter {

    private var mView: BaseContract.RegisterView? = null
    /**
     * Set by validateCode and read in branch 2; a "tag" entry picks the next screen and a "name"
     * entry can suppress navigation.
     */
    var bundle1: Bundle? = null
    /**
     * Set by register so branch 3 knows whether the finished call was a reset ("tag" present) or a
     * new registration.
     */
    var tagBundle: Bundle = Bundle()
    /**
     * The code type used for the last getCode call, reused by validateCode so the check matches
     * the sent code.
     */
    var mType: String = ""
    var bundle: Bundle? = null
    val subscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<out Any>, requestCode: Int) {
            // Responses that arrive after detachView are dropped here.
            if (mView == null) return
            when (requestCode) {
                0 -> {
                    // Branch 0 follows the isUser check from getCode1; success leads straight to
                    // sending a "register" code.
                    getCode("register")
                }
                1 -> {
                    // Branch 1 is the getCode reply and reports to the view with code 0 and an
                    // empty Bundle.
                    mView?.showFailedError(0, Bundle())
                }
                2 -> {
                    // The response data is stored under "key" so the next screen can pass it back
                    // to register or resetPwd.
                    bundle1?.putString("key", baseResponse.data.toString())
                    if (bundle1?.getString("tag") != null) {
                        if (bundle1?.getString("tag").equals("setPay") || bundle1?.getString("tag").equals("rePay1") || bundle1?.getString(
                                "tag"
                            ).equals("setPay2")
                        ) {
                            // Tags "setPay", "rePay1" and "setPay2" go to SetPayPwd; any other tag
                            // goes to RegisterActivity2.
                            mView!!.openActivity(SetPayPwd::class.java, bundle1!!)
                        } else
                            mView!!.openActivity(RegisterActivity2::class.java, bundle1!!)
                    } else if (bundle1?.getString("name") == null) {
                        // With no tag, navigation happens only when no "name" is present; a bundle
                        // with a name but no tag opens nothing.
                        mView!!.openActivity(RegisterActivity2::class.java, bundle1!!)
                    }
                }
                3 ->// 注册 或者忘记密码
                {
                    if (tagBundle.getString("tag") != null) {
                        // A "forget" reset logs out and returns to an existing login screen with
                        // CLEAR_TOP, keeping the task.
                        if (tagBundle.getString("tag").equals("forget")) {
                            //清空数据库退出
                            SharedPreferencesManager.getInstance().out(mView as Activity, "user")

                            //跳转登陆页面 销毁该页面
                            var intent = Intent(mView as Activity, LoginAcitvity::class.java)
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            (mView as Activity).startActivity(intent)

                            mView?.showToast("忘记密码重置成功")
                        } else {
                            SharedPreferencesManager.getInstance().out(mView as Activity, "user")

                            //跳转登陆页面 销毁该页面
                            var intent = Intent(mView as Activity, LoginAcitvity::class.java)
                            // Other resets clear the whole task so login becomes the only screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            (mView as Activity).startActivity(intent)
                            mView?.showToast("密码重置成功,请重新登录")
                        }
                    } else {
                        //先将用户信息存在数据库
                        SharedPreferencesManager.getInstance().savaUser(
                            mView as Activity, baseResponse.data as User
                        )

                        //跳转销毁该页面，并跳转注册成功页面
                        var intent = Intent(mView as Activity, RegisterSuccess::class.java)
                        // New registration: the returned User is saved first, then RegisterSuccess
                        // opens in a cleared task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        (mView as Activity).startActivity(intent)
                        mView?.showToast("注册成功")
                    }
                    (mView as Activity).finish()

                }
                4 -> {
                    // Branch 4 is the cancel reply.
                    mView?.showToast("注销成功")
                    (mView as Activity).finish()
                }
                5 -> {
                    // Branch 5 follows next(): a fresh bundle with phone and key is built instead
                    // of reusing bundle1.
                    bundle = Bundle()
                    bundle?.putString("phone", mView?.getPhone())
                    bundle?.putString("key", baseResponse.data.toString())
                    mView!!.openActivity(RegisterActivity2::class.java, bundle!!)
                }
            }
        }


        override fun err(baseResponse: BaseResponse<out Any>, requestCode: Int) {
            if (mView == null) return
            if (requestCode == 0) {
                // On the isUser call, code 310007 is passed to the view with the returned data as
                // "name" and the phone, every other code with an empty Bundle.
                if (baseResponse.code == 310007) {
                    var bundle = Bundle()
                    bundle.putString("name", baseResponse.data.toString())
                    bundle.putString("phone", mView!!.getPhone())
                    mView!!.showFailedError(baseResponse.code, bundle)

                } else {
                    mView!!.showFailedError(baseResponse.code, Bundle())
                }
            } else {
                // Errors from every other request only show the server message.
                mView!!.showToast(baseResponse.msg)
            }
        }

    }

    override fun register(bundle: Bundle, code: String) {
        // The lookaheads reject all-lowercase, all-uppercase, all-digit or all-underscore/symbol
        // strings; the rest needs an alphanumeric first character and 8 to 16 characters in all.
        // "abcdefgh" fails, "abc12345" passes.
        var reg = "(?!^[a-z]*\$)(?!^[A-Z]*\$)(?!^[0-9]*\$)(?!^[_\\W]*\$)^[a-zA-Z0-9].{7,15}\$"
        var regex = Regex(reg)
        val passWord = mView?.getPassWord()!!
        val rePassWord = mView?.getRePassWord()!!
        tagBundle = bundle
        // Only the lower bound is checked here; a 20-character password passes this test and is
        // then rejected by the regex with the format toast.
        if (passWord.length < 8) {
            mView?.showToast("密码需要8~16位不能为空")
        } else if (rePassWord.length < 8) {
            mView?.showToast("确认密码需要8~16位不能为空")
        } else if (!regex.matches(passWord)) {
            mView?.showToast("密码格式错误")
        } else if (!regex.matches(rePassWord)) {
            mView?.showToast("确认密码格式错误")
        } else if (!passWord.equals(rePassWord)) {
            mView?.showToast("两次密码需要统一")
        } else {
            // A "tag" in the bundle means a reset, which calls resetPwd and receives result code 3
            // like registration.
            if (bundle.getString("tag") != null) {
                // "forget" takes the phone from the bundle; any other tag takes it from the stored
                // "user" preferences.
                if (bundle.getString("tag").equals("forget"))
                    RetrofitAPIManager.getInstance().resetPwd(
                        ProgressSubscriber<BaseResponse<String>>(subscriberOnNextListener1, mView as Activity, 1, 3),
                        bundle.getString("key"),
                        bundle.getString("phone"),
                        mView?.getPassWord()
                    )
                else
                    RetrofitAPIManager.getInstance().resetPwd(
                        ProgressSubscriber<BaseResponse<String>>(subscriberOnNextListener1, mView as Activity, 1, 3),
                        bundle.getString("key"),
                        SharedPreferencesManager.getInstance().getData(mView as Activity, "user", "phone"),
                        mView?.getPassWord()
                    )
            } else {
                var json = JSONObject()
                json.put("fphone", bundle.getString("phone"))
                // The password is MD5-hashed before it goes into the registration JSON.
                json.put("fpassword", MD5helper.MD5(mView?.getPassWord()))
                if (code.length == 0) {
                    // An empty area code falls back to 1000; otherwise code.toInt() throws
                    // NumberFormatException on non-digit text, for example "86a".
                    json.put("fkeyarea", 1000)
                } else {
                    json.put("fkeyarea", code.toInt())
                }
                RetrofitAPIManager.getInstance().register(
                    ProgressSubscriber<BaseResponse<User>>(
                        subscriberOnNextListener1, mView as Activity, 1, 3
                    ), bundle.getString("key"), json, "APP"
                )
            }


        }
    }

    override fun getCode(type: String) {
        // Saved before the request so a later validateCode checks against the same type.
        mType = type
        RetrofitAPIManager.getInstance().getCode(
            ProgressSubscriber<BaseResponse<String>>(subscriberOnNextListener1, mView as Activity, 1, 1),
            mView?.getPhone(),
            type
        )
    }

    override fun validateCode(bundle: Bundle) {
        // The !! throws if the view is detached or returns null.
        if (mView?.getCode()!!.equals("")) {
            mView?.showToast("验证码不能为空")
        } else {
            // Kept for branch 2, which adds "key" to this same bundle and opens the next screen
            // with it.
            bundle1 = bundle
            RetrofitAPIManager.getInstance().checkPhoneCode(
                ProgressSubscriber<BaseResponse<String>>(subscriberOnNextListener1, mView as Activity, 1, 2),
                mView?.getPhone(),
                mView?.getCode(),
                mType
            )

        }
    }


    override fun getCode1() {

        val phone2 = mView?.getPhone()!!
        // matches() needs the whole string, so this is 11 digits starting with 1 then 3–9;
        // "13812345678" passes, "12812345678" fails.
        var reg2 = "1[3-9][0-9]{9}\$"
        if (!Regex(reg2).matches(phone2)) {
            mView?.showToast("请输入正确手机号")
        } else {
            RetrofitAPIManager.getInstance().isUser(
                ProgressSubscriber<BaseResponse<String>>(subscriberOnNextListener1, mView as Activity, 1, 0),
                mView?.getPhone()
            )
        }

    }

    /**
     * Unlike validateCode, the code type here is always "register" and the reply goes to branch 5.
     */
    override fun next() {

        val phone2 = mView?.getPhone()!!
        var reg2 = "1[3-9][0-9]{9}\$"
        if (!Regex(reg2).matches(phone2)) {
            mView?.showToast("请输入正确手机号")
        } else if (mView?.getCode()!!.equals("")) {
            mView?.showToast("验证码不能为空")
        } else {
            RetrofitAPIManager.getInstance().checkPhoneCode(
                ProgressSubscriber<BaseResponse<String>>(subscriberOnNextListener1, mView as Activity, 1, 5),
                mView?.getPhone(),
                mView?.getCode(),
                "register"
            )
        }

    }

    override fun cancel() {
        // Only an empty code is rejected; the phone is sent unchecked.
        if (mView?.getCode()!!.equals("")) {
            mView?.showToast("验证码不能为空")
        } else {
            RetrofitAPIManager.getInstance().cancel(
                ProgressSubscriber<BaseResponse<String>>(
                    subscriberOnNextListener1,
                    mView as Activity,
                    1,
                    4
                ),
                mView?.getPhone(),
                mView?.getCode()
            )
        }
    }

    override fun attachView(view: BaseView) {
        // Throws ClassCastException if the view is not a RegisterView.
        mView = view as BaseContract.RegisterView
    }

    override fun detachView() {
        // After this the listener ignores replies, but methods that use mView!! or cast it will
        // throw.
        mView = null
    }
}
