/*
 * Asks for the current login password. The button's clickable state and background follow whether
 * the field is empty, and a click calls the presenter's login, which reads the password through
 * getCode. Intent extras are kept in bundle.
 */
package com.example.djkg.lifecycle

import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.Editable
import android.text.TextWatcher
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import kotlinx.android.synthetic.main.re_login_pwd.*

class CheckLoginPwd : BaseActivity<CheckLoginPwdPresenterImpl>(), BaseContract.checkLoginPwdView {

    override fun getLayout(): Int {
        return R.layout.re_login_pwd
    }

    override fun createPresenter() {
        mPresenter = CheckLoginPwdPresenterImpl()
    }

    override fun getCode(): String {
        return rlp_pwd.text.toString()
    }

    override fun initEventAndData() {
        rlp_pwd.addTextChangedListener(object : TextWatcher {
            @RequiresApi(16)
            override fun afterTextChanged(s: Editable?) {
                // Any character makes the button clickable with login_btn_bg, and clearing the
                // field makes it unclickable with login_btn_bg2.
                if (s.toString().length > 0) {
                    rlp_btn.isClickable = true
                    rlp_btn.background = resources.getDrawable(R.drawable.login_btn_bg)
                } else {
                    rlp_btn.isClickable = false
                    rlp_btn.background = resources.getDrawable(R.drawable.login_btn_bg2)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })
        shlTvTitle.text = "重置登录密码"
        bundle = intent.extras
        rlp_btn.setOnClickListener {
            mPresenter!!.login()
        }
        // Must come after setOnClickListener, which makes the view clickable, so that the button
        // starts unclickable until text is typed.
        rlp_btn.isClickable = false

    }

    var bundle: Bundle? = null
}
