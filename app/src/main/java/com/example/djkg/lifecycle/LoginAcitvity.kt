/*
 * Drives a login screen that can switch between password login and SMS-code login, passing user
 * input and the chosen mode to a LoginPresenterImpl. The presenter reads the entered values
 * through userName and password, and calls back into showLoginProgress, which starts a 60-second
 * resend countdown, and showFailedError, which clears the fields and swaps the form to the other
 * mode. The flags type and show, the countdown value jishi, the timer and the handler are shared
 * between the click handlers and those callbacks. A WaveView background is started in onResume and
 * stopped in onPause. readPhone and writePhone keep a JSON list of phone numbers in a file on
 * external storage, using ja as their shared state.
 */
package com.example.djkg.lifecycle

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.main.MainActivity
import com.example.djkg.util.DensityUtil
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.WaveHelper
import com.example.djkg.widget.WaveView

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.login_layout.*

import org.json.JSONArray

class LoginAcitvity : BaseActivity<LoginPresenterImpl>(), BaseContract.LoginView {


    /*
    波浪
     */
    private var mWaveHelper: WaveHelper? = null

    override val userName: String get() {
        return ll_uname.text.toString()
    }

    override val password: String get() {
        return ll_pwd.text.toString()
    }

    /**
     * Sets jishi to 60 and disables the get-code button before the timer starts, so the first tick
     * shows 60. Any earlier timer is cancelled first, so two countdowns never run at once.
     */
    override fun showLoginProgress(isShow: Boolean) {

        jishi = 60;

        llGetCode.setEnabled(false);
        //重新获取计时器
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the timer thread and posts the value before decrementing it, so messages
                // carry 60, 59, down to 0, one per second. The handler then updates the views on
                // the thread it was created on.
                handle.sendEmptyMessage(jishi--)
            }
        }, 0, 1000);
    }

    override fun toMainAct(isShow: Boolean) {
        TODO("not implemented")
    }

    /**
     * Clears both fields and flips the form to the other mode. When type is true (code mode), it
     * switches to password mode: 16-character limit, masked text, get-code button hidden,
     * visibility toggle shown, show reset to false. Otherwise it switches to code mode: 6-digit
     * numeric code, phone keypad, get-code button shown, toggle hidden.
     */
    override fun showFailedError(isError: String) {

        ll_uname.text.clear()
        ll_pwd.text.clear()


        if (type) {
            ll_uname.setHint(resources.getString(R.string.login_phone))
            login_code_btn.setText(resources.getString(R.string.login_btn))
            ll_pwd.setHint(resources.getString(R.string.login_pwd))
            ll_pwd.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(16)))
            ll_title.setText(resources.getString(R.string.login_btn1))
            llGetCode.setVisibility(View.GONE);
            ll_input.setVisibility(View.VISIBLE);
            ll_uname.inputType = InputType.TYPE_CLASS_TEXT
            show = false
            ll_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD;
            type = false
        } else {
            ll_pwd.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(6)))
            ll_pwd.inputType = InputType.TYPE_CLASS_NUMBER;
            ll_uname.inputType = InputType.TYPE_CLASS_PHONE;

            ll_uname.setHint(resources.getString(R.string.login_phone1))
            ll_pwd.setHint(resources.getString(R.string.login_pwd1))
            login_code_btn.setText(resources.getString(R.string.login_btn1))
            ll_title.setText(resources.getString(R.string.login_btn))
            llGetCode.setVisibility(View.VISIBLE)
            ll_input.setVisibility(View.GONE);
            type = true
        }

    }

    override fun getLayout(): Int {
        return R.layout.login_layout
    }

    fun onClick(v: View) {
        when (v.id) {
            // When the launching intent carries a "tag" extra, MainActivity is started in a fresh
            // task instead of just closing this screen. The local intent below shadows the
            // activity's intent.
            R.id.llClose -> if (intent.getStringExtra("tag") != null) {
                val intent = Intent(this, MainActivity::class.java);
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent);

            } else {
                finish();
            }
            R.id.llGetCode -> {
                var phoneNo = ll_uname.text.toString()
                //             判断手机号的合法性
                var p = "1[3-9][0-9]{9}$"
                if (!phoneNo.matches(Regex(p))) {
                    showToast("请输入正确手机号")
                    return
                }
                mPresenter?.getCode();//获取短信验证码
            }
            R.id.ll_input -> {
                // Switching inputType moves the cursor, so setSelection puts it back at the end of
                // the text after each toggle.
                if (show) {
                    show = false
                    ll_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    ll_input.setImageResource(R.mipmap.login_input_s)
                    ll_pwd.setSelection(ll_pwd.text.length)
                } else {
                    show = true
                    ll_pwd.inputType = InputType.TYPE_CLASS_TEXT
                    ll_input.setImageResource(R.mipmap.login_input_o);
                    ll_pwd.setSelection(ll_pwd.text.length)
                }
            }
            R.id.login_btn -> {
                // Passes the current mode so the presenter can tell password login from code
                // login.
                mPresenter!!.login(type)
            }
            R.id.ll_check -> {
                (mPresenter as LoginPresenterImpl).login1()
            }

        }
    }

    /**
     * True while the password is shown as plain text; toggled by the ll_input button.
     */
    var show = false
    override fun initEventAndData() {
        // The title starts invisible and fades in when the form slides up.
        ll_tile_layout.alpha = 0f
        var wave: WaveView = findViewById(R.id.wave)
        //        2.初始化WaveHelper
        mWaveHelper = WaveHelper(wave)

        //        修改样式
        wave.setShapeType(WaveView.ShapeType.SQUARE)
        wave.setWaveColor(
                Color.parseColor("#0C1886e3"),
                Color.parseColor("#1A1886e3"),
                Color.parseColor("#331886e3"))
        wave.setBorder(0, Color.WHITE)

        // Clicking the form slides it up 220 dp and fades the title in over one second.
        // setClickable(false) makes this happen only once, and the focus listeners below check
        // isClickable for the same reason.
        ll_layout.setOnClickListener {
            ll_layout.setClickable(false)
            ObjectAnimator.ofFloat(ll_layout, "TranslationY", 0.0f, -DensityUtil.dip2px(this, 220f).toFloat()).setDuration(1000).start()
            ObjectAnimator.ofFloat(ll_tile_layout, "alpha", 0.0f, 1.0f).setDuration(1000).start()

        }
        to_register.setOnClickListener {
            openActivity(RegisterActivity::class.java)
        }
        forget.setOnClickListener {
            openActivity(ForgetAcitivity::class.java)
        }

        ll_uname.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (ll_layout.isClickable) {
                    ll_layout.setClickable(false)
                    ObjectAnimator.ofFloat(ll_layout, "TranslationY", 0.0f, -DensityUtil.dip2px(this, 220f).toFloat()).setDuration(1000).start()
                    ObjectAnimator.ofFloat(ll_tile_layout, "alpha", 0.0f, 1.0f).setDuration(1000).start()
                }
            }
        }
        ll_uname.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                                   after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                               count: Int) {

                        // Shows the clear button only while the phone field has text.
                        if ("" == s.toString()) {

                            llIbClearPhone.setVisibility(View.GONE);
                        } else {
                            llIbClearPhone.setVisibility(View.VISIBLE);
                        }

                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                })

        ll_pwd.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (ll_layout.isClickable) {
                    ll_layout.setClickable(false)
                    ObjectAnimator.ofFloat(ll_layout, "TranslationY", 0.0f, -DensityUtil.dip2px(this, 220f).toFloat()).setDuration(1000).start()
                    ObjectAnimator.ofFloat(ll_tile_layout, "alpha", 0.0f, 1.0f).setDuration(1000).start()
                }
            }
        }

        // Stores an empty userId under the "user" preferences each time the screen is set up.
        SharedPreferencesManager.getInstance().putData(this, "user", "userId", "")
        llIbClearPhone.setOnClickListener { ll_uname.setText("") }
        // Pre-fills the phone field with the last saved name, if one exists and is not empty.
        var phoneNum = SharedPreferencesManager.getInstance().getData(this, "lastName", "name")
        if (phoneNum != null && "" != phoneNum) {
            ll_uname.setText(phoneNum)
        }
    }

    /**
     * Holds the phone list loaded by readPhone; writePhone saves whatever it contains.
     */
    var ja: JSONArray = JSONArray()
    /**
     * Reads test.txt line by line and joins the lines until the first empty line or the end of the
     * file, since a null from readLine becomes "". It fills the phone field from the first entry
     * whose isUse is true, marks that entry false, then writes the whole array back. Any exception
     * is printed and swallowed.
     */
    fun readPhone() {
        try {
            var f = File(Environment.getExternalStorageDirectory(), "test.txt")
            var br = BufferedReader(FileReader(f))
            var sb: StringBuffer = StringBuffer()
            while (true) {
                var s = br.readLine() ?: ""
                if (s.length == 0) {
                    break
                }
                sb.append(s)
            }
            br.close()
            ja = JSONArray(sb.toString())
            for (i in 0..ja.length() - 1) {
                var jo = ja.getJSONObject(i)
                if (jo.getBoolean("isUse")) {
                    ll_uname.setText(jo.getString("phone"))
                    jo.put("isUse", false)
                    break;
                }
            }
            writePhone()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Overwrites test.txt with ja. If it is called before readPhone has loaded the file, ja is
     * still empty, so the file becomes [].
     */
    fun writePhone() {
        try {
            var f = File(Environment.getExternalStorageDirectory(), "test.txt");    //新建文件
            var bw = BufferedWriter(FileWriter(f))
            bw.write(ja.toString())
            bw.flush()
            bw.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Seconds left in the resend countdown; each value is sent as a message's what.
     */
    private var jishi = 0//计时器
    val handle = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // A message of 0 ends the countdown: it re-enables the button, restores its label and
            // cancels the timer. Any other value shows the remaining seconds on the button.
            if (msg != null && msg.what == 0) {
                llGetCode!!.isEnabled = true
                llGetCode.text = resources.getString(R.string.get_code)
                if (timer != null) {
                    timer!!.cancel()
                }
            } else {
                llGetCode.text = "重新发送（" + msg?.what + "秒）"
            }
        }
    }
    private var timer: Timer? = null

    /*
    0 为密码登录 1.验证码登录
     */
    var type = false

    override fun createPresenter() {
        mPresenter = LoginPresenterImpl()
    }

    override fun onPause() {
        super.onPause()
        //        4.结束动画
        mWaveHelper!!.cancel()
    }

    override fun onResume() {
        super.onResume()
        //        3.启动动画
        mWaveHelper!!.start()
    }

    override fun onDestroy() {
        // Stops the timer and drops queued countdown messages, so no tick touches the views after
        // the activity is destroyed.
        timer?.cancel()
        handle.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
