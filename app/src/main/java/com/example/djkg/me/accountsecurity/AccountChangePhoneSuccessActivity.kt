/*
 * Shows the confirmation after a phone change, with the new number taken from the intent's phone
 * extra. It returns to MainActivity with a state value in the bundle: 0 from the go-to-index link,
 * and 3 from the title back button or the hardware back key.
 */
package com.example.djkg.me.accountsecurity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import com.example.djkg.bean.AddressBean
import com.example.djkg.main.MainActivity

/**
 * 更换手机号成功的界面
 */
class AccountChangePhoneSuccessActivity : BaseActivity<BasePresenter<BaseView>>() {

    var address: AddressBean = AddressBean()

    override fun getLayout(): Int {
        return R.layout.activity_account_change_phone_success
    }

    override fun createPresenter() {

    }

    override fun initEventAndData() {
        val mShlTvTitle = findViewById<TextView>(R.id.shlTvTitle)
        mShlTvTitle.text = "完成"
        // If the extra is absent this is null, and the string template then prints the text null.
        val newPhone = intent.getStringExtra("phone")
        val mAacpsTvNewPhone = findViewById<TextView>(R.id.aacpsTvNewPhone)
        mAacpsTvNewPhone.text = "恭喜您，您的手机号码已经更换为$newPhone"
        //回到首页
        val mAacpsTvGoToIndex = findViewById<TextView>(R.id.aacpsTvGoToIndex)
        mAacpsTvGoToIndex.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle =  Bundle()
                bundle.putInt("state",0)
                openActivity(MainActivity::class.java, bundle)
            }
        })

    }

    override fun backbtn(v: View) {
        val bundle =  Bundle()
        bundle.putInt("state",3)
        openActivity(MainActivity::class.java, bundle)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key's down event is taken over. Returning true consumes it, so the default
        // back handling does not also run, and every other key goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            val bundle =  Bundle()
            bundle.putInt("state",3)
            openActivity(MainActivity::class.java, bundle)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
