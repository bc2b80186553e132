/*
 * Shows the registration-success screen and routes onward. arsToMain opens MainActivity, while any
 * other clicked view opens AuthenticationActivity with num=2 and register=1. Both paths finish
 * this activity.
 */
package com.example.djkg.lifecycle

import android.os.Bundle
import android.view.View

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import com.example.djkg.main.MainActivity
import com.example.djkg.me.authentication.AuthenticationActivity
import kotlinx.android.synthetic.main.activity_register_success.*

/**
 * @desc：注册成功页
 */
class RegisterSuccess : BaseActivity<BasePresenter<BaseView>>(){

    override fun getLayout(): Int =R.layout.activity_register_success

    override fun initEventAndData() {
        shlTvTitle.text="注册成功"
    }

    override fun createPresenter() {

    }
    var bundle: Bundle?=null
    // Any view other than arsToMain takes the authentication branch, so this two-way split holds
    // only while just those two views call this method.
    fun onClick(v: View) {
        if(v.id==R.id.arsToMain){
            this.openActivity(MainActivity::class.java);
          this.finish()
        }else{
            bundle= Bundle()
            bundle?.putInt("num",2)
            bundle?.putInt("register",1)
            openActivity(AuthenticationActivity::class.java,bundle!!)
            this.finish()
        }
    }
}
