/*
 * Password-reset screen: the button is enabled only while the phone field has text, and a tap
 * checks the number locally before asking ForgetPresenterImpl to look it up. getPhone lets the
 * presenter read the field.
 */
package com.example.djkg.lifecycle

import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.Editable
import android.text.TextWatcher

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract

import kotlinx.android.synthetic.main.activity_forget.*

//忘记密码页面
class ForgetAcitivity : BaseActivity<ForgetPresenterImpl>(),BaseContract.ForgetView{
    var bundle=Bundle()
    // The presenter reads this for the lookup request and again for the next screen's bundle, so
    // both get the field's text at that moment.
    override fun getPhone(): String {
        return af_phone.text.toString()
    }

    override fun getLayout(): Int {
        return R.layout.activity_forget
    }

    override fun initEventAndData() {
        shlTvTitle.text="重置密码"
        af_btn.setOnClickListener {
            val mobile  = af_phone.text.toString()
            // matches() needs the whole string to fit: 11 digits starting with 1, then 3–9, so
            // 13812345678 passes while 12812345678 shows the toast.
            val regex = Regex("1[3-9][0-9]{9}$") //正则表达式
            if(!regex.matches(mobile)){
                showToast("请输入正确的手机号码")
            }else{
                mPresenter?.checkPhone()
            }
        }
        af_phone.addTextChangedListener(object : TextWatcher{
            @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
            override fun afterTextChanged(s: Editable?) {

                // Even one character makes the button clickable with the normal background; an
                // empty field switches it to the second background.
                if(s.toString().length>0){
                    af_btn.isClickable=true
                    af_btn.background=resources.getDrawable(R.drawable.login_btn_bg)
                }else{
                    af_btn.isClickable=false
                    af_btn.background=resources.getDrawable(R.drawable.login_btn_bg2)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }


        })
    }

    override fun createPresenter() {
        mPresenter = ForgetPresenterImpl()
    }

}
