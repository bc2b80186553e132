/*
 * Runs the sub-account cancellation screen. It shows the phone and name from the intent extras,
 * asks the presenter for a "subUser" verification code, and after a confirm dialog asks the
 * presenter to cancel. The presenter reads the phone and the typed code back through getPhone and
 * getCode. showFailedError starts a Timer thread that counts down from 60 and posts each second to
 * handle. onDestroy stops both the timer and the handler, so no tick touches a destroyed view.
 */
package com.example.djkg.lifecycle

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import kotlinx.android.synthetic.main.activity_cancel.*
import java.util.Timer
import java.util.TimerTask

class CancelActivity : BaseActivity<RegisterPresenterImpl>(), BaseContract.RegisterView {
    internal var config: TextView? = null
    private var jishi: Int = 0
    private var timer: Timer? = null
    var tag = 0
    var bundle: Bundle = Bundle()
    /**
     * Created with the no-argument Handler constructor while the activity is being built, so it
     * binds to the main looper and its changes to code run on the UI thread even though the
     * messages come from the Timer thread.
     */
    val handle =
        object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                // what carries the seconds left. At 0 the countdown ends: the button is enabled
                // again and the timer is stopped. Any other value is shown in the button label.
                if (msg?.what == 0) {
                    code.isEnabled = true
                    code.text = "获取验证码"
                    if (timer != null) {
                        timer?.cancel()
                    }
                } else {
                    code.text = "重新发送（" + msg?.what + "秒）"
                }
            }
        }

    override fun getLayout(): Int {
        return R.layout.activity_cancel
    }

    fun clickableSpan(src: String, count: Int, endCount: Int): SpannableString {
        var spanableInfo: SpannableString
        spanableInfo = SpannableString(src)
        spanableInfo.setSpan(NoUnderlineSpan(), count, endCount, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanableInfo
    }

    inner class NoUnderlineSpan : UnderlineSpan() {

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.BLUE
            ds.isUnderlineText = false
        }
    }

    override fun initEventAndData() {
        shlTvTitle.text = "子账号注销"
        bundle = intent.extras
        ac_phone.text = "您好！" + bundle.getString("phone")

        ac_phone_text?.isClickable = true
        // The span runs from index 8, the opening quote, up to 10 plus the name length, exclusive.
        // For a 4-character name that is [8, 14), which covers both quotes and the name.
        ac_phone_text?.text = clickableSpan(
                "您正在注销关联在'" + bundle.getString("name") + "'下的子账号\n请确保是本人操作!",
                8,
                10 + bundle.getString("name").length
        )
        ac_phone_text?.movementMethod = LinkMovementMethod.getInstance()
        code.setOnClickListener {
            //getCode
            mPresenter!!.getCode("subUser")
        }
        register_btn1.setOnClickListener {
            var onConfirmListener1 = object : OnConfirmListener {
                override fun confirm() {
                    mPresenter!!.cancel()
                }
            }
            showDialog("你确定要注销此子账号嘛", onConfirmListener1)
        }

    }


    override fun createPresenter() {
        mPresenter = RegisterPresenterImpl()
    }

    override fun getUsername(): String {
        TODO("not implemented")
    }

    override fun getPhone(): String {
        return bundle.getString("phone").toString()

    }
    override fun getCode(): String {
        return lr_code.text.toString()
    }

    override fun getPassWord(): String {
        TODO("not implemented")
    }

    override fun getRePassWord(): String {
        TODO("not implemented")
    }
    override fun showFailedError(show: Int, faccount: Bundle) {
        tag = 1
        jishi = 60
        code.isEnabled = false
        timer?.cancel()
        timer = Timer()
        // The first run fires at once, so the label shows 60 straight away. jishi is
        // post-decremented, so the 0 message arrives about 60 seconds later.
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
}
