/*
 * Shows the account security screen: the title, the value stored under key phoneEpt in the "user"
 * preferences, and a note on changing the phone. Clicks go to password-editing screens or to the
 * code-verification screen, and the identity entry goes through the presenter. When started with
 * extra "from" equal to 10086, it records 10086 under payChangePwd and at once opens the code
 * screen for a result. Either that flag seen in onNewIntent or a result code of 10086 then closes
 * this screen.
 */
package com.example.djkg.me.accountsecurity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.lifecycle.EditPwdChoose
import com.example.djkg.lifecycle.GetCodeAcitivity
import com.example.djkg.util.SharedPreferencesManager

class AccountSecurityActivity : BaseActivity<AccountSecurityAcPresenterImpl>() , BaseContract.AccountSecurityAcView {
    override fun getLayout(): Int {
        return R.layout.activity_account_security
    }

    override fun initEventAndData() {
       findViewById<TextView>(R.id.shlTvTitle).text = "账户安全"

        findViewById<TextView>(R.id.acsUserPhone).text = SharedPreferencesManager.getInstance().getData(this,"user","phoneEpt")
        findViewById<TextView>(R.id.acsUserPhoneDown).text = "暂不支持手机号修改，若手机号更换，请联系我们"

        // A missing "from" extra yields -1, so a normal launch skips the automatic redirect below.
        val from = intent.getIntExtra("from",-1)
        if(from == 10086){
            // Must be written before the child starts, because onNewIntent reads it to decide
            // whether to finish.
            SharedPreferencesManager.getInstance().putIntData(this,"user","payChangePwd",10086)
            val bundle = Bundle()
            bundle.putString("tag","setPay")
            bundle.putInt("from",10086)
            bundle.putString("phone",  SharedPreferencesManager.getInstance().getData(this,"user","phone"))
            val intent = Intent(this, GetCodeAcitivity::class.java)
            intent.putExtras(bundle)
            startActivityForResult(intent,1)
        }
    }

    override fun createPresenter() {
        mPresenter = AccountSecurityAcPresenterImpl()
    }

    fun onClick(v: View){
        when(v.id){
            R.id.editLoginpwd -> {
                val intent = Bundle()
                intent.putString("name", "登录")
                openActivity(EditPwdChoose::class.java, intent)
            }
            R.id.editPaypwd -> {
                val pwd = SharedPreferencesManager.getInstance().getData(this, "user", "isPay")
                // An empty isPay value means no payment password exists yet. The user is sent to
                // set one through the code screen, started without a result or a "from" extra.
                if (pwd == ""){
                    val bundle = Bundle()
                    bundle.putString("tag","setPay")
                    bundle.putString("phone",  SharedPreferencesManager.getInstance().getData(this,"user","phone"))
                    val intent = Intent(this, GetCodeAcitivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }else{
                    val intent = Bundle()
                    intent.putString("name", "支付")
                    openActivity(EditPwdChoose::class.java, intent)
                }
            }
            R.id.llAuthentication -> {
                // Uses !! and throws if createPresenter has not assigned mPresenter.
                mPresenter!!.getUserAuthMsgClick()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val isFrom =  SharedPreferencesManager.getInstance().getIntData(this,"user","payChangePwd")
        if(10086 == isFrom){
            // Reset to 0 before finishing so that a later new intent does not close the screen
            // again.
            SharedPreferencesManager.getInstance().putIntData(this,"user","payChangePwd",0)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, so any child that returns 10086 closes this screen, whatever
        // the request code.
        if(resultCode == 10086){
            finish()
        }
    }
}
