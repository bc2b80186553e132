/*
 * Runs the phone registration screen: a phone field, a code field, a code button with a 60-second
 * resend countdown, and tappable links built with SpannableString. Two TextWatchers keep the
 * register button clickable only while both fields hold text. Its taps go to the presenter's next,
 * while the code button calls getCode1. The presenter answers through showFailedError, which
 * either shows a linked message for 310006 or 310007 or, for any other value, starts the
 * countdown. The countdown ticks on a Timer thread and posts each remaining second to handle,
 * which updates the button on the activity's thread, and onDestroy stops both.
 */
package com.example.djkg.lifecycle

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.annotation.RequiresApi
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import java.util.Timer
import java.util.TimerTask

class RegisterActivity : BaseActivity<RegisterPresenterImpl>(), BaseContract.RegisterView {
    override fun getCode(): String {
        return findViewById<EditText>(R.id.lr_code).text.toString()
    }

    override fun getPassWord(): String {
        TODO("not implemented")
    }

    override fun getRePassWord(): String {
        TODO("not implemented")
    }

    override fun getPhone(): String {
        return findViewById<EditText>(R.id.ar_phone).text.toString()
    }

    override fun getUsername(): String {
        TODO("not implemented")
    }

    override fun showFailedError(show: Int, faccount: Bundle) {
        // msg_layout1 is hidden first, so a message left from an earlier call disappears; only the
        // two codes below show it again.
        findViewById<LinearLayout>(R.id.msg_layout1).visibility = View.INVISIBLE
        when (show) {
            310006 -> {
                // 已注册
                findViewById<LinearLayout>(R.id.msg_layout1).visibility = View.VISIBLE
                if (findViewById<TextView>(R.id.msgTv) != null)
                    // The link runs from index 11 to the end of the text, and type 1 makes a tap
                    // finish this activity.
                    findViewById<TextView>(R.id.msgTv).text =
                        clickableSpan("该手机号已被注册,马上登录",11,1,Bundle())
            }

            310007 -> {
                //已为子账户
                findViewById<LinearLayout>(R.id.msg_layout1).visibility = View.VISIBLE
                if (findViewById<TextView>(R.id.msgTv) != null)
                    // count 15 and endCount 17 link only characters 15 and 16, and type 17 makes a
                    // tap open CancelActivity with faccount.
                    findViewById<TextView>(R.id.msgTv).text =
                        clickableSpan("该手机号已被添加为子账户,请先注销后在进行注册",15,17,faccount)
            }

            else -> {
                // jishi-- posts the current value and then lowers it, so the messages go 60, 59, …
                // 0, one second apart.
                jishi = 60
                findViewById<TextView>(R.id.code).isEnabled = false
                // Any earlier timer is cancelled first, so two countdowns never tick at once.
                timer?.cancel()
                timer = Timer()
                timer!!.schedule(object : TimerTask() {
                    override fun run() {
                        handle.sendEmptyMessage(jishi--)
                    }
                }, 0, 1000)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_register
    }

    /**
     * Colours the link text blue without the underline a ClickableSpan would otherwise draw;
     * clickableSpan sets it on the same range as Clickable.
     */
    internal inner class NoUnderlineSpan : UnderlineSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.BLUE    //设置文字颜色
            ds.isUnderlineText = false      //不显示下划线
        }
    }

    /**
     * endCount is both the tap type passed to Clickable and, only when it equals 17, the exclusive
     * end index. For any other value the span reaches the end of src. For example, the agreement
     * text with count 10 and endCount 0 links from index 10 to the end and opens
     * UserAgreementActivity.
     */
    fun clickableSpan(src: String, count: Int, endCount: Int, bundle: Bundle):SpannableString {
        val spanableInfo = SpannableString(src)
        val start = count //设置开始位置
        var end = spanableInfo.length //设置结束位置
        if (endCount == 17){
            end = endCount
        }
        spanableInfo.setSpan(Clickable(endCount,bundle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanableInfo.setSpan(NoUnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanableInfo
    }

    /**
     * type picks the action: 0 opens the user agreement, 17 opens CancelActivity with bundle, 1
     * finishes this activity, and any other value does nothing.
     */
    internal inner class Clickable(type:Int,bundle:Bundle) : ClickableSpan(),View.OnClickListener{
        var type=type
        var bundle = bundle
        override fun onClick(widget: View?) {
            when(type){
                0 -> openActivity(UserAgreementActivity::class.java)
                17 -> openActivity(CancelActivity::class.java,bundle)
                1 -> finish()
            }


        }
    }


    override fun initEventAndData() {
        findViewById<EditText>(R.id.ar_phone).addTextChangedListener(object :TextWatcher{
            @RequiresApi(16)
            override fun afterTextChanged(s: Editable?) {
                // Both watchers apply the same rule from opposite fields, so editing either field
                // re-checks the pair.
                if (s.toString().length>0 && findViewById<EditText>(R.id.lr_code).text.toString().length>0){
                    findViewById<Button>(R.id.register_btn).isClickable = true
                    findViewById<Button>(R.id.register_btn).background = resources.getDrawable(R.drawable.login_btn_bg)
                }else{
                    findViewById<Button>(R.id.register_btn).isClickable = false
                    findViewById<Button>(R.id.register_btn).background = resources.getDrawable(R.drawable.login_btn_bg2)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<EditText>(R.id.lr_code).addTextChangedListener(object :TextWatcher{
            @RequiresApi(16)
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length>0 && findViewById<EditText>(R.id.ar_phone).text.toString().length>0){
                    findViewById<Button>(R.id.register_btn).isClickable = true
                    findViewById<Button>(R.id.register_btn).background = resources.getDrawable(R.drawable.login_btn_bg)
                }else{
                    findViewById<Button>(R.id.register_btn).isClickable = false
                    findViewById<Button>(R.id.register_btn).background = resources.getDrawable(R.drawable.login_btn_bg2)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<TextView>(R.id.shlTvTitle).setText(R.string.register)
        config = findViewById<TextView>(R.id.config)
        if (config != null) {
            // 设置TextView可点击
            config!!.setClickable(true)
        }
        if (findViewById<TextView>(R.id.msgTv) != null) {
            // 设置TextView可点击
            findViewById<TextView>(R.id.msgTv).setClickable(true)
        }
        if (findViewById<TextView>(R.id.msgTv) != null) {
            // LinkMovementMethod is what lets the ClickableSpans in msgTv and config react to
            // taps.
            findViewById<TextView>(R.id.msgTv).setMovementMethod(LinkMovementMethod.getInstance())
        }

        if (config != null) {
            config!!.setText(clickableSpan("点击下一步即视为同意用户协议",10,0,Bundle()))
        }
        if (config != null) {
            config!!.setMovementMethod(LinkMovementMethod.getInstance())
        }
        findViewById<Button>(R.id.register_btn).setOnClickListener {
            mPresenter!!.next()
        }
        // setOnClickListener makes a view clickable, so this call must come after it for the
        // button to start disabled until both fields have text.
        findViewById<Button>(R.id.register_btn).isClickable = false
        findViewById<TextView>(R.id.code).setOnClickListener {
            mPresenter!!.getCode1()
        }
    }

    override fun createPresenter() {
        mPresenter = RegisterPresenterImpl()
    }

    private var jishi = 0
    private var timer: Timer? = null
    /**
     * Created on the thread that builds the activity, so messages sent from the Timer thread are
     * handled there and can safely change views.
     */
    val handle: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // what carries the seconds left. At 0 the button is re-enabled with its normal label
            // and the timer is cancelled.
            if (msg != null && msg.what == 0) {
                findViewById<TextView>(R.id.code).isEnabled = true
                findViewById<TextView>(R.id.code).setText(R.string.get_code)
                timer?.cancel()
            } else {
                findViewById<TextView>(R.id.code).isEnabled = false
                findViewById<TextView>(R.id.code).setText("重新发送（" + msg?.what + "秒）")
            }
        }
    }

    internal var config: TextView? = null

    override fun onDestroy() {
        // Stops the Timer and drops any queued ticks, so no message reaches the handler after the
        // activity is destroyed.
        timer?.cancel()
        handle.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
