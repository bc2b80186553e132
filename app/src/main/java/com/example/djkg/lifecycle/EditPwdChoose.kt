/*
 * Lets the user choose how to reset either a payment or a login password, based on the "name"
 * extra. The title and a prompt built from the stored phoneEpt value are set from the extras.
 * onClick adds a "tag" and forwards the same bundle to the next screen: the noChoose view leads to
 * GetCodeAcitivity with the stored phone, and any other view leads to SetPayPwd or CheckLoginPwd.
 * No presenter is created.
 */
package com.example.djkg.lifecycle

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.View
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import com.example.djkg.util.SharedPreferencesManager
import kotlinx.android.synthetic.main.reset_pwd_choose.*

class EditPwdChoose : BaseActivity<BasePresenter<BaseView>>() {
    override fun initEventAndData() {
        bundle=intent.extras
        // equals on a nullable String returns false for null, so a missing name falls into the
        // login-password branch, both here and in onClick.
        if(bundle?.getString("name").equals("支付")){
            shlTvTitle.text = "重置支付密码"
        }else{
            shlTvTitle.text = "重置登录密码"
        }
        //验证是否是本人操作逻辑
        rpc_text_content?.text = clickableSpan(
                "您是否记得账号" + SharedPreferencesManager.getInstance()
                        .getData(this, "user", "phoneEpt")
                        + "\n当前使用的"+bundle?.getString("name")+"密码",
                7,
                7 + 11
        )
        rpc_text_content?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun getLayout(): Int {
        return R.layout.reset_pwd_choose
    }

    override fun createPresenter() {
    }

    fun clickableSpan(src: String, count: Int, endCount: Int): SpannableString {
        val spanableInfo = SpannableString(src)
        spanableInfo.setSpan(NoUnderlineSpan(), count, endCount, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanableInfo
    }

    inner class NoUnderlineSpan : UnderlineSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.BLUE
            ds.isUnderlineText = false
        }
    }

    var bundle: Bundle? = null
    // Branches only on the noChoose id, so every other view takes the else path. Tags rePay1 and
    // rePwd go to the code screen; rePay and rePwd1 go to the password screens.
    fun onClick(v: View) {
        if (v.id == R.id.noChoose) {
            if(bundle?.getString("name").equals("支付")){
                bundle?.putString("tag", "rePay1")
                bundle?.putString(
                        "phone", SharedPreferencesManager.getInstance()
                        .getData(this, "user", "phone")
                )
                var intent = Intent(this, GetCodeAcitivity::class.java)
                // The forwarded bundle still holds name, so the next screen can tell which
                // password is being reset.
                intent.putExtras(bundle)
                startActivity(intent)
            }else{
                bundle?.putString("tag", "rePwd")
                bundle?.putString(
                        "phone", SharedPreferencesManager.getInstance()
                        .getData(this, "user", "phone")
                )
                var intent = Intent(this, GetCodeAcitivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        } else {
            if(bundle?.getString("name").equals("支付")){
                bundle?.putString("tag", "rePay")
                var intent = Intent(this, SetPayPwd::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }else{
                bundle?.putString("tag", "rePwd1")
                var intent = Intent(this, CheckLoginPwd::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }
}
