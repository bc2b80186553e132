/*
 * Handles the second step of changing the account phone number: entering and verifying a new
 * number. The key from checking the old phone arrives in the launching intent as foldKey. The
 * button clicks validate the input and call the presenter, which answers through the view
 * callbacks. changePhone sends both keys, and changePhoneSuccess saves the new number and opens
 * the success screen. Sending a code starts a 60-second countdown, in which a Timer thread posts
 * the remaining seconds to a main-thread Handler that updates the code button.
 */
package com.example.djkg.me.accountsecurity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.util.GetResourcesUtil
import com.example.djkg.util.SharedPreferencesManager

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_account_change_phone_new.*

class AccountChangeNewPhoneActivity : BaseActivity<AccountChangePhoneAcPresenterImpl>(), BaseContract.AccountChangePhoneAcView {
    override fun getLayout(): Int {
        return R.layout.activity_account_change_phone_new
    }

    override fun createPresenter() {
        setMPresenter(AccountChangePhoneAcPresenterImpl())
    }

    override fun initEventAndData() {

        shlTvTitle.text = "绑定新手机号"
        // An empty value means the old phone was not verified, and changePhone refuses to
        // continue.
        foldKey  = intent.getStringExtra("foldKey")
        aacpnGetCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                phone = aacpnEtPhone.text.toString()
                // Only the length is checked, so any input of 11 or more characters is passed on.
                if (phone.length < 11) {
                    showCustomToast("手机号输入有误")
                } else {
                    mPresenter?.isUser(phone)
                }
            }
        })
        aacpnBtnBind.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                phone = aacpnEtPhone.text.toString()
                val code = aacpnEtCode.text.toString()
                if (phone.length < 11) {
                    showCustomToast("手机号输入有误")
                } else if (code.length < 6) {
                    showCustomToast("验证码输入有误")
                } else {
                    mPresenter?.checkNewPhoneCode(phone,code,"changeUserPhone")
                }
            }
        })
    }


    
    override fun getCode() {
        mPresenter?.getCode(phone,"changeUserPhone")
    }

    override fun codeSend() {
        showCustomToast("验证码已发送")
        showGetCodeProgress()
    }

    // fkey comes from the new-phone check and foldKey from the old one. The presenter needs both.
    override fun changePhone(fkey: String) {
        if ("" == foldKey) {
            showCustomToast("老手机号校验有误！请返回校验")
            return
        }
        mPresenter?.changePhone(phone,fkey, foldKey)
    }

    override fun changePhoneSuccess() {
        SharedPreferencesManager.getInstance().putData(this,"user","phone",phone)
        // Saves a masked copy, so "13812345678" becomes "138****5678". This relies on the earlier
        // length check of at least 11.
        SharedPreferencesManager.getInstance().putData(this,"user","phoneEpt", StringBuilder().append(phone.substring(0, 3)).append("****").append(phone.substring(7, 11)).toString())
        val bundle = Bundle()
        bundle.putString("phone", phone)
        openActivity(AccountChangePhoneSuccessActivity::class.java,bundle,1)
    }

    override fun checkCodeSuccess(fkey: String) {
     
    }
    
    // Read again from the input on each click and shared with the later callbacks.
    var phone: String ="" 
    var foldKey:String = ""
    private var jishi: Int=0
    private var timer: Timer? = null

    // counts down from 60, posting the remaining seconds to the handler once per second
    fun showGetCodeProgress() {
        // Cancelling any earlier timer first keeps a second send from running two countdowns at
        // once.
        jishi = 60
        aacpnGetCode.isEnabled = false
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object :TimerTask(){
            override fun run() {
                // Runs on the timer thread and sends 60, 59 and so on down to 0, one value per
                // second with no initial delay.
                handle.sendEmptyMessage(jishi--);
            }
        },0,1000)
    }
    // Created during construction on the main thread, so its messages are handled there and may
    // touch views.
    val handle = object : Handler(){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // A value of 0 marks the end of the countdown: the button comes back and the timer
            // stops, so no value below 0 is sent.
            if (msg?.what == 0) {
                aacpnGetCode.isEnabled = true
                aacpnGetCode.setTextColor(GetResourcesUtil.getColor(this@AccountChangeNewPhoneActivity,R.color.appBg))
                aacpnGetCode.text = "获取验证码"
                timer?.cancel()
            } else {
                aacpnGetCode.text = StringBuilder().append(msg?.what.toString()).append("秒后重新发送").toString()
                aacpnGetCode.setTextColor(GetResourcesUtil.getColor(this@AccountChangeNewPhoneActivity, R.color.text_gray))
            }
        }
    }

    // Stopping the timer and clearing queued messages keeps the handler from updating views after
    // the activity is destroyed.
    override fun onDestroy() {
        timer?.cancel()
        timer = null
        handle.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


}
