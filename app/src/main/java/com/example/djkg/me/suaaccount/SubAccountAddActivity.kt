/*
 * Screen for creating a sub-account. The save listener checks the phone, code, name, both
 * passwords and at least one permission toggle, then passes the code, a permission array and a
 * JSON body to the presenter's save. Each permission button keeps its on/off state in its view tag
 * (0 or 1): onClick flips it and the save listener reads it. setTimer runs a 60-second resend
 * countdown, with a background Timer posting to a Handler, and onDestroy stops both.
 */
package com.example.djkg.me.suaaccount

import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.util.MD5helper

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_subaccount_add.*

import org.json.JSONArray
import org.json.JSONObject

class SubAccountAddActivity : BaseActivity<SActAddPresenterImpl>(), BaseContract.SubAccountAddView {
    override fun getLayout(): Int {
        return R.layout.activity_subaccount_add
    }

    override fun getPhone(): String {
        return asaPhone.text.toString()
    }

    override fun createPresenter() {
        this.setMPresenter(SActAddPresenterImpl())
    }

    private var mLayoutManager: RecyclerView.LayoutManager? = null

    override fun initEventAndData() {
        // The password must match as a whole. The lookaheads reject text made only of lowercase
        // letters, only uppercase letters, only digits, or only underscores and non-word
        // characters. The first character must be a letter or digit, followed by 7–15 more, so the
        // length is 8–16. For example, "abcdefgh" fails and "abcd1234" passes.
        val TPassword = Regex("(?!^[a-z]*$)(?!^[A-Z]*$)(?!^[0-9]*$)(?!^[_\\W]*$)^[a-zA-Z0-9].{7,15}\$")

        mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)

        shlTvTitle.text = "新增子账号"
        shlBtnAdd.text = "保存"
        // Both toggles start off, so the user has to select at least one.
        asaOrderBtn.tag = 0
        asaExchangeBtn.tag = 0
        shlBtnAdd.setOnClickListener {
                    // matches needs the whole text to fit: 11 digits, starting with 1 and then
                    // 3–9. For example, 13812345678 passes and 12812345678 fails.
                    if (!Regex("1[3-9][0-9]{9}$").matches(asaPhone.text.toString())) {
                        showToast("请输入正确的手机号码")
                        return@setOnClickListener
                    }

                    if (asaCode.text.trim().isEmpty()) {
                        showToast("请输入验证码")
                        return@setOnClickListener
                    }

                    if (asaActName.text.trim().isEmpty()) {
                        showToast("请输入子账号名称")
                        return@setOnClickListener
                    }

                    // The two length checks only give a clearer message; TPassword below enforces
                    // the full 8–16 rule.
                    if (asaActPwd.text.length < 8) {
                        showToast("密码需要8~16位不能为空")
                        return@setOnClickListener
                    }

                    if (asaActRePwd.text.length < 8) {
                        showToast("确认密码需要8~16位不能为空")
                        return@setOnClickListener
                    }


                    // The checks stop at the first failure, so a mismatch is reported only once
                    // both passwords pass the format rule.
                    if (!TPassword.matches(asaActPwd.text)) showToast("密码格式错误")
                    else if (!TPassword.matches(asaActRePwd.text)) showToast("确认密码格式错误")
                    else if (asaActPwd.text.toString() != asaActRePwd.text.toString()) showToast("两次密码需要统一")
                    else {
                        if (asaOrderBtn.tag == 0 && asaExchangeBtn.tag == 0) {
                            showToast("请选择权限")
                            return@setOnClickListener
                        }
                        val obj = JSONObject()
                        val base = JSONArray()
                        // Codes are added in a fixed order, so selecting both toggles gives [1,2].
                        if (asaOrderBtn.tag == 1) base.put(1)
                        if (asaExchangeBtn.tag == 1) base.put(2)

                        obj.put("fname", asaActName.text.toString())
                        obj.put("fphone", asaPhone.text.toString())
                        // The MD5 hash is sent, not the typed text; the re-entered copy is used,
                        // which equals the first after the check above.
                        obj.put("fpassword", MD5helper.MD5(asaActRePwd.text.toString()))

                        mPresenter?.save(asaCode.text.toString(), base, obj)
                    }
                }
    }


    /**
     * The code button calls the presenter's isUser; each permission button flips its tag and swaps
     * its image between selected and unselected.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.asaGetCode -> mPresenter?.isUser()
            R.id.asaOrderBtn -> if (asaOrderBtn.tag == 0) {
                asaOrderBtn.tag = 1
                asaOrderBtn.setImageResource(R.mipmap.cart_btn_selected_s)
            } else {
                asaOrderBtn.tag = 0
                asaOrderBtn.setImageResource(R.mipmap.cart_btn_selected_n)
            }
            R.id.asaExchangeBtn -> if (asaExchangeBtn.tag == 0) {
                asaExchangeBtn.tag = 1
                asaExchangeBtn.setImageResource(R.mipmap.cart_btn_selected_s)
            } else {
                asaExchangeBtn.tag = 0
                asaExchangeBtn.setImageResource(R.mipmap.cart_btn_selected_n)
            }
        }
    }

    private var timer: Timer? = null
    private var jishi: Int = 0
    /**
     * Cancelling any earlier timer keeps two countdowns from running at once. The task runs at
     * once and then every second, and the post-decrement sends 60, 59, … 0.
     */
    override fun setTimer() {
        jishi = 60
        asaGetCode.setEnabled(false)
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                handle.sendEmptyMessage(jishi--)
            }

        }, 0, 1000)
    }

    override fun onDestroy() {
        timer?.cancel()
        handle.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * The Handler is created with the activity, so handleMessage runs on that thread and can
     * update views. A value of 0 re-enables the button, restores its label and stops the timer;
     * any other value shows the seconds left.
     */
    val handle = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 0) {
                asaGetCode.setEnabled(true)
                asaGetCode.setText(R.string.get_code)
                if (timer != null)
                    timer?.cancel()
            } else {
                asaGetCode.setText("重新发送（${msg?.what}秒）")
            }
        }
    }
}
