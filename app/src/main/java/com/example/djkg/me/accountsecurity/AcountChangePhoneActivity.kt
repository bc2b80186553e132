/*
 * Verifies the user's current phone with an SMS code before the phone-change flow continues. The
 * get-code link asks the presenter for a "checkUser" code for the phone stored under key phone.
 * The presenter answers through codeSend, which starts a 60-second countdown. The countdown runs
 * on a Timer thread and posts each remaining second to a Handler, which updates the link on the
 * main thread. A checked code returns a key through checkCodeSuccess, which forwards it to the
 * new-phone screen. The service link asks for the call permission before showing a dialog, and
 * onDestroy stops the timer and clears pending messages.
 */
package com.example.djkg.me.accountsecurity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.util.GetResourcesUtil
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.permission.PermissionListener
import com.example.djkg.util.permission.PermissionManager
import com.example.djkg.widget.contactServerDialog.ContactServerDialog
import com.example.djkg.widget.contactServerDialog.OnCallListener

import java.util.Timer
import java.util.TimerTask

class AcountChangePhoneActivity : BaseActivity<AccountChangePhoneAcPresenterImpl>(), BaseContract.AccountChangePhoneAcView {

    /**
     * Held so that a new countdown and onDestroy can cancel the running one.
     */
    private var timer: Timer? = null

    /**
     * Seconds left in the countdown. It is read and decremented on the Timer thread.
     */
    private var jishi = 0

    override fun getLayout(): Int {
        return R.layout.activity_account_change_phone
    }

    override fun initEventAndData() {
        findViewById<TextView>(R.id.shlTvTitle).text = "身份验证"
        findViewById<TextView>(R.id.aacpTvPhone).text = SharedPreferencesManager.getInstance().getData(this,"user","phoneEpt")
        findViewById<TextView>(R.id.aacpTvGetCode).setOnClickListener{
            val phone = SharedPreferencesManager.getInstance().getData(this@AcountChangePhoneActivity,"user","phone")
            mPresenter?.getCode(phone,"checkUser")
        }
        findViewById<Button>(R.id.aacpBtnCheckCode).setOnClickListener{
            val phone = SharedPreferencesManager.getInstance().getData(this@AcountChangePhoneActivity,"user","phone")
            val code = findViewById<EditText>(R.id.aacpEtCode).text.toString()
            // Input shorter than 6 characters is rejected locally without a request; longer input
            // is passed through.
            if(code.length < 6){
                showCustomToast("验证码输入有误")
            }else{
                mPresenter?.checkCode(phone,code,"checkUser")
            }
        }

        findViewById<TextView>(R.id.aacpTvCallService).setOnClickListener {
            phoneCall()
        }
    }

    override fun createPresenter() {
        mPresenter = AccountChangePhoneAcPresenterImpl()
    }

    override fun getCode() {
    }

    override fun codeSend() {
        showCustomToast("验证码已发送")
        showGetCodeProgress()
    }

    override fun checkCodeSuccess(fkey : String){
        // An empty key is treated as a failed check of the old number, so the flow does not
        // continue.
        if("" == fkey){
            showCustomToast("老手机号校验有误！请返回校验")
        }else{
            val bundle = Bundle()
            bundle.putString("foldKey",fkey)//来自验证码验证返回的值
            // The key goes on as extra foldKey, and the screen is started with request code 1.
            openActivity(AccountChangeNewPhoneActivity::class.java,bundle,1)
        }
    }

    override fun changePhone(fkey: String) {
    }

    override fun changePhoneSuccess() {
    }

    fun showGetCodeProgress(){
        jishi = 60
        findViewById<TextView>(R.id.aacpTvGetCode).isEnabled = false
        // Cancelling first keeps two countdowns from decrementing the same counter if a code is
        // sent again.
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // Post-decrement sends the value before lowering it. Starting at 60 with no delay,
                // messages 60, 59 … 1 arrive once a second, and 0 arrives at about 60 seconds.
                handle.sendEmptyMessage(jishi--)
            }
        }, 0, 1000)
    }

    /**
     * Runs on the thread that built the activity, so view updates from the timer happen there, not
     * on the Timer thread.
     */
    val handle: Handler =  object: Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            // what == 0 ends the countdown: it re-enables the link, restores its text and colour,
            // and stops the timer. Any other value shows the seconds left in grey.
            if(null != msg && msg.what == 0){
                findViewById<TextView>(R.id.aacpTvGetCode).isEnabled = true
                findViewById<TextView>(R.id.aacpTvGetCode).setTextColor(GetResourcesUtil.getColor(this@AcountChangePhoneActivity, R.color.appBg))
                findViewById<TextView>(R.id.aacpTvGetCode).text = "获取验证码"
                timer?.cancel()
            }else{
                findViewById<TextView>(R.id.aacpTvGetCode).text = "${msg?.what}秒后重新发送"
                findViewById<TextView>(R.id.aacpTvGetCode).setTextColor(GetResourcesUtil.getColor(this@AcountChangePhoneActivity, R.color.text_gray))
            }
        }
    }

    //拨打电话
    companion object {
        /**
         * Request code passed to PermissionManager; the private setter keeps it fixed outside the
         * companion.
         */
        var CALL_PHONE:Int=1
            private set
    }

    /**
     * Kept in a field so that the rationale action and onRequestPermissionsResult reach the same
     * manager.
     */
    var permiss : PermissionManager? = null
    fun phoneCall(){
        permiss = PermissionManager.with(this)
                .addRequestCode(CALL_PHONE)
                .permissions(Manifest.permission.CALL_PHONE)
                .setPermissionsListener(object : PermissionListener {
                    override fun onGranted() {
                        val dialog = ContactServerDialog(this@AcountChangePhoneActivity)
                        dialog.setPhoneNumber("400-000-0000")
                        dialog.setOnCallListener(object :OnCallListener{
                            override fun call() {
                                // The permission can be revoked between grant and tap; the
                                // SecurityException is only logged, and the dialog is dismissed
                                // either way.
                                try {
                                    startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000")))
                                } catch (e: SecurityException) {
                                    e.printStackTrace()
                                }
                                dialog.dismiss()
                            }
                        })
                        dialog.show()

                    }

                    override fun onDenied() {
                        showToast("电话权限被拒绝")
                    }

                    override fun onShowRationale(permissions : Array<out String>) {
                        // The Snackbar stays until acted on; its action marks the request as
                        // positive and asks again.
                        Snackbar.make(findViewById<TextView>(R.id.aacpTvCallService),"获取电话权限，可为您自动拨打电话",Snackbar.LENGTH_INDEFINITE).setAction("获取权限",object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                permiss?.setIsPositive(true)
                                permiss?.request()
                            }
                        }).show()
                    }
                }).request()
    }



    override fun onDestroy() {
        timer?.cancel()
        // Drops countdown messages still queued so that none updates views after destruction.
        handle.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Every result is handed to the manager, whatever the request code, and the manager calls
        // back into the listener above.
        permiss?.onPermissionResult(permissions, grantResults)
    }
}
