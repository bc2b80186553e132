/*
 * Collects the password and confirmation for either a new registration or a password reset, chosen
 * by the "tag" extra. If no area is saved under "user"/"keyarea", it sets up a one-shot AMap
 * location client and asks for coarse location permission. When permission is granted, the
 * location starts, and the callback keeps the first four characters of the area code in cityCode.
 * Text watchers on both fields make the button clickable only when both are non-empty. A click
 * hands the intent extras and cityCode to the presenter's register.
 */
package com.example.djkg.lifecycle

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.design.widget.Snackbar
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.me.address.AddressNewActivity
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.permission.PermissionListener
import com.example.djkg.util.permission.PermissionManager
import kotlinx.android.synthetic.main.activity_register2.*

/**
 * @desc：注册页面2:输入登录密码
 */
class RegisterActivity2 : BaseActivity<RegisterPresenterImpl>(), BaseContract.RegisterView,AMapLocationListener{
    override fun getCode(): String {
        TODO("not implemented")
    }

    // Returns the first field's text exactly as typed, with no trimming, so surrounding spaces
    // reach the presenter.
    override fun getPassWord(): String {
        return lr_pwd.text.toString()
    }

    // Returns the confirmation field's text unchanged, like getPassWord.
    override fun getRePassWord(): String {
        return lr_repwd.text.toString()
    }

    override fun getPhone(): String {
        TODO("not implemented")
    }

    override fun getUsername(): String {
        TODO("not implemented")
    }

    override fun showFailedError(show: Int, faccount: Bundle) {
        TODO("not implemented")
    }

    override fun getLayout(): Int =R.layout.activity_register2

    // Holds the launching intent's extras; it is read for the title choice and passed to register
    // on click.
    var bundle:Bundle?=null
    override fun initEventAndData() {
        // An empty result means no area is stored, which is the only case that triggers the
        // location lookup.
        var single = SharedPreferencesManager.getInstance().getData(this, "user", "keyarea")
        if(single.length==0){
            // Must come before getPermission so that mLocationClient exists when onGranted calls
            // startLocation; with the order swapped, an immediate grant would hit a null client
            // and no fix would be requested.
            locationInit()
            getPermission()
        }
        // Each watcher re-checks both fields, so the button follows the latest state: pwd "a" with
        // an empty repwd gives a non-clickable button with the login_btn_bg2 background.
        lr_pwd.addTextChangedListener(object :TextWatcher{
            @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length>0&&lr_repwd.text.toString().length>0){
                    register_btn2.isClickable=true
                    register_btn2.background=resources.getDrawable(R.drawable.login_btn_bg)
                }else{
                    register_btn2.isClickable=false
                    register_btn2.background=resources.getDrawable(R.drawable.login_btn_bg2)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Mirrors the lr_pwd watcher; both are needed because either field can be edited last.
        lr_repwd.addTextChangedListener(object :TextWatcher{
            @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length>0&&lr_pwd.text.toString().length>0){
                    register_btn2.isClickable=true
                    register_btn2.background=resources.getDrawable(R.drawable.login_btn_bg)
                }else{
                    register_btn2.isClickable=false
                    register_btn2.background=resources.getDrawable(R.drawable.login_btn_bg2)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        bundle=intent.extras
        // A present tag means the reset flow, with "forget" getting one title and any other value
        // the other; no tag means a fresh registration.
        if(bundle?.getString("tag")!=null){
            if(bundle?.getString("tag")=="forget"){
                shlTvTitle.text="重置密码"
            }else{
                shlTvTitle.text="重置登录密码"
            }
            register_btn2.text="提交"
            text_content.visibility=View.VISIBLE
            text_content.text="请重新设置您的密码"
        }else{
            register_btn2.setText(R.string.next)
            shlTvTitle.setText(R.string.register)
        }
        // Sends the current extras and whatever cityCode holds at the moment of the click.
        register_btn2.setOnClickListener{
            // cityCode may still be empty here if no area was saved and the location fix has not
            // arrived, failed or had a short area code.
            mPresenter?.register(bundle!!,cityCode)
        }
        // Sets the initial clickability, because the watchers fire only on later edits; the
        // background is left as the layout defines it.
        register_btn2.isClickable=lr_pwd.text.toString().length>0&&lr_repwd.text.toString().length>0


    }



    override fun createPresenter() {
       mPresenter= RegisterPresenterImpl()
    }

    // The client is destroyed and nulled before super, so later ?. calls on it do nothing.
    override fun onDestroy() {
        mLocationClient?.onDestroy()
        mLocationClient=null
        super.onDestroy()
    }

    private var mLocationClient: AMapLocationClient?=null
    private var mLocationOption: AMapLocationClientOption? = null
    // Stays empty until a successful fix returns an adCode of at least four characters.
    var cityCode=""
    // Only builds and configures the client; the fix is requested later from onGranted.
    fun locationInit() {
        mLocationClient= AMapLocationClient(applicationContext)
        mLocationOption= AMapLocationClientOption()
        mLocationClient?.setLocationListener(this)
        //声明mLocationOption对象
        //高级定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果，以及对应的地址描述信息。
        //设置定位参数
        mLocationOption?.locationMode= AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //获取一次定位结果：
        mLocationOption?.isNeedAddress=true
        // Asks for a single fix, so onLocationChanged is expected once per startLocation.
        mLocationOption?.isOnceLocation=true
        mLocationOption?.isMockEnable=false
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption?.interval=  (2000).toLong();
        //设置定位参数
        mLocationClient?.setLocationOption(mLocationOption)
    }
    // A null location is ignored, and a non-zero errorCode only shows a toast, leaving cityCode
    // unchanged.
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        //定位成功回调信息，设置相关消息
        if (amapLocation!= null) {
            if (amapLocation.errorCode == 0) {
//可在其中解析amapLocation获取相应内容。

                if ((amapLocation.adCode?.length ?: 0) >= 4) {
                    cityCode=amapLocation.adCode.substring(0,4)
                }
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                showToast("定位失败！错误码：" + amapLocation.errorCode
                        + "，请检查网络和定位!")
            }
        }
    }
    // Kept as a field so the rationale action and onRequestPermissionsResult use the same manager.
    private var permiss: PermissionManager? = null
    private fun getPermission() {
        // Uses AddressNewActivity's request code while asking only for ACCESS_COARSE_LOCATION.
        permiss = PermissionManager.with(this)
                .addRequestCode(AddressNewActivity.ACCESS_FINE_LOCATION)
                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                .setPermissionsListener(object : PermissionListener {
                    override fun onGranted() {
                        mLocationClient?.startLocation()
                        //做一些权限获取成功的操作
                    }
                    override fun onDenied() {
                        showToast("定位权限被拒绝")
                    }
                    // Shows an indefinite Snackbar on the button; its action marks the request as
                    // positive and asks again.
                    override fun onShowRationale(permissions: Array<String>) {
                        //该权限需要说明,弹窗说明后会重新请求改权限
                        Snackbar.make(register_btn2, "获取定位权限，自动定位", Snackbar.LENGTH_INDEFINITE).setAction("获取权限", object : View.OnClickListener {
                            override fun onClick(v: View) {
                                //返回true则用户想要重点击‘不再提醒’选项按钮，可以弹窗提示用户在设置里面确认该权限
                                permiss?.setIsPositive(true)
                                permiss?.request()
                            }
                        }).show()
                    }
                }).request()
    }
    // Forwards results to the manager from getPermission; if an area was saved, permiss is null
    // and the results are dropped.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permiss?.onPermissionResult(permissions, grantResults)
    }
}
