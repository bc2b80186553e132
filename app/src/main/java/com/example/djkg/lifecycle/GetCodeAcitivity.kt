/*
 * Drives the SMS verification-code screen. It reads the starting intent's extras and uses the
 * "tag" extra to pick a title and a code scope ("payPassword", "lgPassword" or "register"), then
 * asks the presenter for a code. Resending and submitting also go through the presenter. The
 * countdown runs on a background Timer whose ticks reach the UI through the handler, which
 * rewrites the resend button's label. The submit button only becomes clickable once the code field
 * holds text, and the timer, handler messages and activity registration are released in onDestroy.
 */
package com.example.djkg.lifecycle

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.annotation.RequiresApi
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.application.CRMApplication
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.util.SharedPreferencesManager
import kotlinx.android.synthetic.main.get_code.*
import java.util.Timer
import java.util.TimerTask

/**
 * 获取验证码页面
 * 进入这个页面一般有以下四种
 * 1.注册页面
 * 2.忘记登录密码
 * 3.设置支付密码
 * 4.重置支付密码
 */

class GetCodeAcitivity:BaseActivity<RegisterPresenterImpl>() ,BaseContract.RegisterView{
    /**
     * Restarts the resend countdown: it disables the code button, cancels any running timer and
     * schedules a new one that fires at once and then every second, posting the current count
     * before lowering it, so messages carry 60, 59, … 0.
     */
    override fun showFailedError(show: Int, faccount: Bundle) {
        jishi = 60
        code.isEnabled = false
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                handle.sendEmptyMessage(jishi--)
            }
        }, 0, 1000)
    }

    private var timer: Timer? = null
    /**
     * Seconds left on the countdown; read and decremented on the timer thread, not the main
     * thread.
     */
    private var jishi = 0
    /**
     * Intent extras, set in initEventAndData; read for "tag" and "phone" and passed whole to
     * validateCode.
     */
    var bundle:Bundle?=null
    internal var config: TextView? = null
    /**
     * Runs on the main thread, so the timer's counts touch views only here; a count of 0
     * re-enables the button, restores its label and stops the timer, and any other count is shown
     * as seconds remaining.
     */
    val handle = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == 0) {
                code.isEnabled = true
                code.text = "获取验证码"
                timer?.cancel()
            } else
                code.text = "已发送（" + msg?.what + "秒）"
        }

    }
    var context: Context? = null
    override fun getLayout(): Int  =R.layout.get_code

    override fun getCode(): String  =lr_code.text.toString()


    /**
     * Returns the "phone" extra; when the bundle or key is absent, toString on the null result
     * yields the text "null".
     */
    override fun getPhone(): String  =bundle?.getString("phone").toString()

    /**
     * Wraps src so that characters from count up to, but not including, endCount are drawn by
     * NoUnderlineSpan.
     */
    fun clickableSpan(src:String,count:Int,endCount:Int): SpannableString {
        var spanableInfo = SpannableString(src)
        val start = count
        val end = endCount
        spanableInfo.setSpan(NoUnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanableInfo
    }

    override fun getRePassWord(): String {
        TODO("not implemented")
    }

    override fun getPassWord(): String {
        TODO("not implemented")
    }

    override fun getUsername(): String {
        TODO("not implemented")
    }

    override fun initEventAndData() {
        var application = CRMApplication.getInstance()
        // Registers this activity with the application; onDestroy removes it again.
        application?.addActivity(this)

        //输入验证码后，改变按钮的颜色
        lr_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 0) {
                    //用户输入了验证码，启用按钮
                    register_btn1.isClickable = true
                    register_btn1.setBackground(getResources().getDrawable(R.drawable.login_btn_bg))
                } else {
                    register_btn1.isClickable = false
                    //用户没有输入验证码，禁用按钮
                    register_btn1.setBackground(getResources().getDrawable(R.drawable.login_btn_bg2))
                }
            }

        })

        // Must be read before the tag checks below, which all go through bundle.
        bundle = intent.extras
        //配置短信提示内容
        text_content.text =
            clickableSpan("我们将发送一条短信至+86 ${SharedPreferencesManager.getInstance().getData(this@GetCodeAcitivity,"user","phoneEpt")}\n请输入短信中的验证码",10,25)
        // With no tag, only the register title is set and no code is requested here; the code
        // button later asks for a "register" code.
        if (bundle?.getString("tag") != null) {   //不为空说明不是通过注册进入的
            if ((bundle?.getString("tag") == "setPay") or (bundle?.getString("tag") == "setPay2")) {
                shlTvTitle.text = "设置支付密码"
                mPresenter?.getCode("payPassword")
            } else if ((bundle?.getString("tag") == "rePay1") or (bundle?.getString("tag") == "rePay1")) {
                shlTvTitle.text = "重置支付密码"
                mPresenter?.getCode("payPassword")

            } else if (bundle?.getString("tag") == "forget") {
                // This branch shows the "phone" extra instead of the stored preference value.
                text_content.text =clickableSpan("我们将发送一条短信至+86 ${bundle?.get("phone")}\n请输入短信中的验证码",10,25)
                shlTvTitle.text = "安全验证"
                mPresenter?.getCode("lgPassword")
            } else {
                mPresenter?.getCode("lgPassword")
                shlTvTitle.text = "重置登录密码"
            }
        } else {
            shlTvTitle.setText(R.string.register)
        }

        register_btn1.setOnClickListener(object :OnClickListener{
            override fun onClick(it: View?) {
                // Hands the whole extras bundle to the presenter; a null bundle throws here
                // because of the non-null assertion.
                mPresenter!!.validateCode(bundle!!)

            }

        })
        // Comes after setOnClickListener because registering a listener makes a view clickable;
        // this keeps submit off until text is entered.
        register_btn1.isClickable = false
        // Repeats the tag routing of initEventAndData so a resend asks for the same scope as the
        // first request.
        code.setOnClickListener(object : OnClickListener {
            override fun onClick(it: View?) {
                if (bundle?.getString("tag") != null) {   //不为空说明不是通过注册进入的
                    if ((bundle?.getString("tag") == "setPay") or (bundle?.getString("tag") == "setPay2")) {
                        mPresenter?.getCode("payPassword")
                    } else if ((bundle?.getString("tag") == "rePay1") or (bundle?.getString("tag") == "rePay1")) {
                        mPresenter?.getCode("payPassword")

                    } else if (bundle?.getString("tag") == "forget") {
                        mPresenter?.getCode("lgPassword")
                    } else {
                        mPresenter?.getCode("lgPassword")
                    }
                } else {
                    mPresenter?.getCode("register")
                }
            }
        })
        context = this
    }

    override fun createPresenter() {
        mPresenter = RegisterPresenterImpl()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Acts only on the key-down of back; when the intent's "from" extra is 10086, result code
        // 10086 is set before finishing, and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (intent.getIntExtra("from", -1) == 10086) {
                setResult(10086)
            }
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Stopping the timer and clearing queued messages keeps late ticks from updating views after
     * the activity is gone.
     */
    override fun onDestroy() {
        timer?.cancel()
        timer = null
        handle.removeCallbacksAndMessages(null)
        CRMApplication.getInstance()?.removeActivity(this)
        super.onDestroy()
    }

    inner class NoUnderlineSpan : UnderlineSpan() {

        override fun updateDrawState(ds: TextPaint) {

            // Colours the spanned text opaque RGB(255,103,0) and turns underlining off, so the
            // span highlights without underlining.
            ds.setColor(Color.argb(255, 255, 103, 0))
            ds.isUnderlineText = false

        }

    }

    /**
     * Mirrors onKeyDown for the on-screen back button, then defers to the base class.
     */
    override fun backbtn(v: View) {
        if (intent.getIntExtra("from", -1) == 10086) {
            setResult(10086)
        }
        super.backbtn(v)
    }

}
