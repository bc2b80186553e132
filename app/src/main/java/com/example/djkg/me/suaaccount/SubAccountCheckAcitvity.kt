/*
 * Sub-account check screen that checks the user either by password or by a code, through a
 * SubAccountCheckImpl presenter. userName comes from the stored "phone" preference and password
 * from the input field. The type flag holds the current mode: showFailedError flips it and
 * reconfigures the field, and the login button passes it to the presenter. showLoginProgress runs
 * the same 60-second countdown as the add screen, with a Timer and Handler that onDestroy cleans
 * up.
 */
package com.example.djkg.me.suaaccount

import android.os.Handler
import android.os.Message
import android.text.InputFilter
import android.text.InputType
import android.view.View

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.lifecycle.SubAccountCheckImpl
import com.example.djkg.util.SharedPreferencesManager

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_subaccount_check.*

class SubAccountCheckAcitvity : BaseActivity<SubAccountCheckImpl>(), BaseContract.LoginView {
    override fun toMainAct(show: Boolean) {
        TODO("not implemented")
    }

    /**
     * 获取 用户名
     */
    override val userName: String get() {
        return SharedPreferencesManager.getInstance().getData(this, "user", "phone")
    }

    /**
     * 获取用户密码
     */
    override val password: String get() {
        return ascPwd.text.toString()
    }

    override fun getLayout(): Int {
        return R.layout.activity_subaccount_check
    }

    private var timer: Timer? = null
    private var jishi: Int = 0
    // Starts the resend countdown: the code button is disabled and the timer posts 60 down to 0,
    // one value per second.
    override fun showLoginProgress(show: Boolean) {
        jishi = 60
        ascGetCode.setEnabled(false)
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                handle.sendEmptyMessage(jishi--)
            }

        }, 0, 1000)
    }

    // A value of 0 restores the button and stops the timer; any other value shows the seconds
    // left.
    val handle = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 0) {
                ascGetCode.setEnabled(true)
                ascGetCode.setText(R.string.get_code)
                if (timer != null)
                    timer?.cancel()
            } else {
                ascGetCode.setText("重新发送（${msg?.what}秒）")
            }
        }
    }

    var type: Boolean = false
    // Clears the field and toggles the mode. When type is true, it switches to password mode:
    // 16-character limit, masked input, code button hidden, type false. When type is false, it
    // switches to code mode: 6-character limit, visible text, code button shown, type true.
    override fun showFailedError(show1: String) {
        ascPwd.text.clear()
        if (type == true) {
            ascPwd.setHint("请输入密码")
            ascPwd.filters = arrayOf(InputFilter.LengthFilter(16))//最大输入长度
            shlTvTitle.text = "登录密码验证"
            ascGetCode.visibility = View.GONE
            show = false
            ascPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD//隐藏文字
            type = false
        } else {
            ascPwd.filters = arrayOf(InputFilter.LengthFilter(6))//最大输入长度
            ascPwd.inputType = InputType.TYPE_CLASS_TEXT//显示文字
            ascPwd.setHint(resources.getString(R.string.login_pwd1))
            shlTvTitle.text = resources.getString(R.string.login_btn)
            ascGetCode.visibility = View.VISIBLE
            type = true
        }
    }

    var show: Boolean = false
    override fun initEventAndData() {
        shlTvTitle.text = "登录密码验证"
    }

    override fun createPresenter() {
        this.setMPresenter(SubAccountCheckImpl())
    }

    fun onClick(v: View) {
        when (v.id) {
            R.id.ascGetCode -> mPresenter?.getCode()
            // Switching mode reuses showFailedError with an empty message, whose only effect is
            // the toggle.
            R.id.ascChange -> {
                showFailedError("")
            }
            R.id.ascBtn -> {
                // The current mode flag goes to the presenter along with the login request.
                mPresenter!!.login(type)
            }
        }

    }

    override fun onDestroy() {
        timer?.cancel()
        handle.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
